/*
 * Renders jar item stacks through the block renderer's drawItemJar. Every display context uses the
 * small layout at 1/16 scale. The fill percentage, lid type and completed state are read from the
 * stack's JAR_CONTENTS component. One shared instance is handed out by instance() to the client
 * item extension.
 */
package com.lanvelor.completionist_jar_1_21_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * In-hand / inventory / ground rendering for the jar items. The fill level
 * follows the stored {@link JarContents}; the lid uses the quest textures for
 * the quest jar and the completed textures once all entries are done.
 */
public class AdvancementJarItemRenderer extends BlockEntityWithoutLevelRenderer {

	/**
	 * Created when the class loads; the constructor reads the client's block entity dispatcher and
	 * entity models, so the class must load only after the client exists.
	 */
	private static final AdvancementJarItemRenderer INSTANCE = new AdvancementJarItemRenderer();

	public static AdvancementJarItemRenderer instance() {
		return INSTANCE;
	}

	private AdvancementJarItemRenderer() {
		super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
				Minecraft.getInstance().getEntityModels());
	}

	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		poseStack.pushPose();
		// displayContext is ignored, so hand, inventory and ground views all draw the same
		// geometry in model units.
		poseStack.scale(0.0625F, 0.0625F, 0.0625F);
		AdvancementJarBlockEntityRenderer.drawItemJar(poseStack, bufferSource, MarbleLayouts.small(),
				percent(stack), packedLight,
				AdvancementJarBlockEntityRenderer.LidTextures.forJar(type(stack), completed(stack)));
		poseStack.popPose();
	}

	private static int percent(ItemStack stack) {
		JarContents contents = stack.get(ModComponents.JAR_CONTENTS);
		// A stack without contents renders as an empty jar (0 percent).
		return contents == null ? 0 : ProgressSnapshot.percent(contents.completed(), contents.total());
	}

	private static JarType type(ItemStack stack) {
		return QuestJar.item != null && stack.is(QuestJar.item.get()) ? JarType.QUEST : JarType.ADVANCEMENT;
	}

	private static boolean completed(ItemStack stack) {
		JarContents contents = stack.get(ModComponents.JAR_CONTENTS);
		// Same rule as the block: a 0-of-0 jar does not count as completed.
		return contents != null && contents.total() > 0 && contents.completed() == contents.total();
	}
}
