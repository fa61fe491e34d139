// Stand-in for Minecraft 1.21.1's TextureAtlas, written for this build from the mod's calls; not the real game.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A texture atlas laid out as a grid of 16x16 cells. Each texture id gets the next free cell the
 * first time it is asked for; its sprite covers the cell less a one-pixel border, so no two sprites
 * touch and a u/v point names at most one sprite.
 */
public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private static final int GRID = 16;
    private static final int CELL_PIXELS = 18;
    private static final int SPRITE_PIXELS = 16;
    private static final float ATLAS_PIXELS = GRID * CELL_PIXELS;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> byName = new HashMap<>();
    private final List<TextureAtlasSprite> cells = new ArrayList<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    /** The sprite of texture {@code name}, placed in the next free cell on first use. */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return byName.computeIfAbsent(name, this::allocate);
    }

    private TextureAtlasSprite allocate(ResourceLocation name) {
        int index = cells.size();
        if (index == GRID * GRID) {
            throw new IllegalStateException("Atlas " + location + " has no free cell for " + name);
        }
        int x = index % GRID * CELL_PIXELS + 1;
        int y = index / GRID * CELL_PIXELS + 1;
        TextureAtlasSprite sprite = new TextureAtlasSprite(name, x / ATLAS_PIXELS, (x + SPRITE_PIXELS) / ATLAS_PIXELS,
                y / ATLAS_PIXELS, (y + SPRITE_PIXELS) / ATLAS_PIXELS);
        cells.add(sprite);
        return sprite;
    }

    /** Host side: the sprite covering atlas point (u, v), or {@code null} if none does. */
    public TextureAtlasSprite spriteAt(float u, float v) {
        if (u < 0 || v < 0 || u >= 1 || v >= 1) {
            return null;
        }
        int index = (int) (v * GRID) * GRID + (int) (u * GRID);
        if (index >= cells.size()) {
            return null;
        }
        TextureAtlasSprite sprite = cells.get(index);
        // Half a pixel of slack for rounding at the sprite's edges; the border is a pixel wide.
        float slack = 0.5F / ATLAS_PIXELS;
        boolean inside = u >= sprite.getU0() - slack && u <= sprite.getU1() + slack
                && v >= sprite.getV0() - slack && v <= sprite.getV1() + slack;
        return inside ? sprite : null;
    }
}
