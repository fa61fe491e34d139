// Stand-in for Minecraft 1.21.1's EntityModelSet, written for this build from the mod's calls; not the real game.
package net.minecraft.client.model.geom;

/** The game's baked entity models; the mod uses none, so this holds none. */
public class EntityModelSet {
    public EntityModelSet() {
    }
}
