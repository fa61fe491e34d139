// Stand-in for Minecraft 1.21.1's BlockEntityRenderer, written for this build from the mod's calls; not the real game.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/** Draws one kind of block entity; the pose stack arrives translated to the block's corner. */
public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay);

    /** Whether to draw even when the block itself is out of view. */
    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    /** The box culled against the view; by default the block's own cell. */
    default AABB getRenderBoundingBox(T blockEntity) {
        return new AABB(blockEntity.getBlockPos());
    }
}
