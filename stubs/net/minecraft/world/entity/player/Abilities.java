// Stand-in for Minecraft 1.21.1's Abilities, written for this build from the mod's calls; not the real game.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: blocks are placed without using up items. */
    public boolean instabuild;
}
