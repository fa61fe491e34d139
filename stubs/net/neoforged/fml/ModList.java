// Stand-in for NeoForge 21.1's ModList, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.fml;

import java.util.Set;

/** The loaded mods, as the loader (here the host) declares them before constructing any. */
public final class ModList {
    private static ModList instance = new ModList(Set.of());

    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = loaded;
    }

    public static ModList get() {
        return instance;
    }

    /** Host side: declares the mod ids that are loaded. */
    public static void declareLoaded(String... modIds) {
        instance = new ModList(Set.of(modIds));
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
