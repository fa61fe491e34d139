// Stand-in for Minecraft 1.21.1's RenderType, written for this build from the mod's calls; not the real game.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named drawing layer and the texture it draws from. */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    public RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public String name() {
        return name;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
