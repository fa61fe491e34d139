// Stand-in for NeoForge 21.1's IClientItemExtensions, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

/** Client-side behaviour an item can have: here, the renderer for built-in item models. */
public interface IClientItemExtensions {
    /** What an item without registered extensions gets. */
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The extensions registered for {@code item}, or {@link #DEFAULT}. */
    static IClientItemExtensions of(Item item) {
        return RegisterClientExtensionsEvent.ITEMS.getOrDefault(item, DEFAULT);
    }

    /** The renderer for the item's built-in model; by default a plain one that draws nothing. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        Minecraft minecraft = Minecraft.getInstance();
        return new BlockEntityWithoutLevelRenderer(minecraft.getBlockEntityRenderDispatcher(), minecraft.getEntityModels());
    }
}
