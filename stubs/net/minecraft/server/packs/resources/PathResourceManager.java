// Stand-in for Minecraft 1.21.1's resource manager over packs on disk, written for this build from the mod's calls; not the real game.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Host side: a resource manager over pack root folders on disk, each holding
 * {@code <root>/<assets|data>/<namespace>/<path>}. Where roots hold the same id, the later root wins.
 */
public class PathResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Path> roots;

    public PathResourceManager(PackType type, Path... roots) {
        this.type = type;
        this.roots = List.of(roots);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path root : roots) {
            Path typeDir = root.resolve(type.getDirectory());
            if (!Files.isDirectory(typeDir)) {
                continue;
            }
            for (Path namespaceDir : list(typeDir)) {
                Path start = namespaceDir.resolve(directory);
                if (!Files.isDirectory(start)) {
                    continue;
                }
                String namespace = namespaceDir.getFileName().toString();
                for (Path file : walk(start)) {
                    String path = namespaceDir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                    ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + path);
                    // Files whose names are not valid ids are not resources.
                    if (id != null && filter.test(id)) {
                        found.put(id, new Resource(file));
                    }
                }
            }
        }
        return found;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path file = roots.get(i).resolve(type.getDirectory()).resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) {
                return Optional.of(new Resource(file));
            }
        }
        return Optional.empty();
    }

    private static List<Path> list(Path dir) {
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Path> walk(Path dir) {
        try (Stream<Path> entries = Files.walk(dir)) {
            return entries.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
