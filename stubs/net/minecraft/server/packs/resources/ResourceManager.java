// Stand-in for Minecraft 1.21.1's ResourceManager, written for this build from the mod's calls; not the real game.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** The loaded packs' files, by id {@code namespace:path}. */
public interface ResourceManager {
    /**
     * Every file under {@code <namespace>/<directory>/} in any namespace whose id passes
     * {@code filter}, keyed {@code namespace:directory/name}.
     */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);

    Optional<Resource> getResource(ResourceLocation location);
}
