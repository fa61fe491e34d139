// Stand-in for Minecraft 1.21.1's ChatFormatting, written for this build from the mod's calls; not the real game.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, GOLD, RED
}
