// Stand-in for Minecraft 1.21.1's BlockEntityRendererProvider, written for this build from the mod's calls; not the real game.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes a block entity type's renderer. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer is made with; the mod's renderer takes nothing from it, so it carries nothing. */
    class Context {
        public Context() {
        }
    }
}
