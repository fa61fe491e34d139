// Stand-in for Minecraft 1.21.1's InteractionHand, written for this build from the mod's calls; not the real game.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
