// Stand-in for Minecraft 1.21.1's Mth, written for this build from the mod's calls; not the real game.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    private Mth() {
    }

    /** {@code value} limited to min..max. */
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** {@code value} limited to min..max. */
    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
