// Stand-in for Minecraft 1.21.1's OverlayTexture, written for this build from the mod's calls; not the real game.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates. */
public final class OverlayTexture {
    /** The packed overlay that leaves a vertex untinted (u 0 in the low 16 bits, v 10 in the high). */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
