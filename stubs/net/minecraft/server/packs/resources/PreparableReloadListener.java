// Stand-in for Minecraft 1.21.1's PreparableReloadListener, written for this build from the mod's calls; not the real game.
package net.minecraft.server.packs.resources;

/** Something that reloads from the resources; here a reload runs at once on the calling thread. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
