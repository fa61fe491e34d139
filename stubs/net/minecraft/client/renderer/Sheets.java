// Stand-in for Minecraft 1.21.1's Sheets, written for this build from the mod's calls; not the real game.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

/** The block-atlas render types; each call returns the same instance. */
public final class Sheets {
    private static final RenderType CUTOUT_BLOCK_SHEET = new RenderType("cutout", TextureAtlas.LOCATION_BLOCKS);
    private static final RenderType TRANSLUCENT_CULL_BLOCK_SHEET = new RenderType("translucent", TextureAtlas.LOCATION_BLOCKS);

    private Sheets() {
    }

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }

    public static RenderType translucentCullBlockSheet() {
        return TRANSLUCENT_CULL_BLOCK_SHEET;
    }
}
