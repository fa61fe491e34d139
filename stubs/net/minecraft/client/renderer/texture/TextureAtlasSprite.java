// Stand-in for Minecraft 1.21.1's TextureAtlasSprite, written for this build from the mod's calls; not the real game.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One texture's rectangle in an atlas, in atlas u/v coordinates. */
public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    TextureAtlasSprite(ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** The texture id this sprite was made for. */
    public ResourceLocation getName() {
        return name;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** Maps {@code u} from 0..1 across the sprite to the atlas. */
    public float getU(float u) {
        return u0 + (u1 - u0) * u;
    }

    /** Maps {@code v} from 0..1 down the sprite to the atlas. */
    public float getV(float v) {
        return v0 + (v1 - v0) * v;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + name + "]";
    }
}
