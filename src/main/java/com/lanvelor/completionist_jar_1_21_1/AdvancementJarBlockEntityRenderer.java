/*
 * Draws an advancement jar entirely from hand-built quads: camera-facing, tinted marble sprites
 * for the filled slots, then rim, lid and glass boxes around them. render picks a MarbleLayout
 * (from the structure size for a master, otherwise the small one), scales model units of 16 per
 * block down to block space and calls drawJar. The item renderer calls drawItemJar instead, which
 * draws one solid fill rather than discrete marbles. Both paths end in drawShell, and every face
 * goes through box or fillBox, then quad, then put, which writes position, tint, atlas UV, light
 * and normal for each vertex. LidTextures chooses the lid set, and completion takes priority over
 * jar type.
 */
package com.lanvelor.completionist_jar_1_21_1;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class AdvancementJarBlockEntityRenderer implements BlockEntityRenderer<AdvancementJarBlockEntity> {

	private static final ResourceLocation MARBLE = texture("block/marble");
	private static final ResourceLocation MARBLE_FILL = texture("block/marble_fill");
	private static final ResourceLocation GLASS = texture("block/jar_glass");
	private static final ResourceLocation LID_SIDE = texture("block/jar_lid_side");
	private static final ResourceLocation LID_TOP = texture("block/jar_lid_top");
	private static final ResourceLocation RIM = texture("block/jar_rim_band");
	private static final ResourceLocation LID_SIDE_QUEST = texture("block/jar_lid_side_quest");
	private static final ResourceLocation LID_TOP_QUEST = texture("block/jar_lid_top_quest");
	private static final ResourceLocation RIM_QUEST = texture("block/jar_rim_band_quest");
	private static final ResourceLocation LID_SIDE_COMPLETED = texture("block/jar_lid_side_completed");
	private static final ResourceLocation LID_TOP_COMPLETED = texture("block/jar_lid_top_completed");
	private static final ResourceLocation RIM_COMPLETED = texture("block/jar_rim_band_completed");

	/**
	 * Marbles, fill, rim and lid share the cutout block sheet; only the glass goes to the
	 * translucent layer, so it blends over whatever was drawn inside it.
	 */
	private static final RenderType MARBLE_LAYER = Sheets.cutoutBlockSheet();
	private static final RenderType GLASS_LAYER = Sheets.translucentCullBlockSheet();

	/** Lid textures per {@link JarType}, or the completed set once the jar is full. */
	record LidTextures(ResourceLocation side, ResourceLocation top, ResourceLocation rim) {
		static final LidTextures BASE = new LidTextures(LID_SIDE, LID_TOP, RIM);
		static final LidTextures QUEST = new LidTextures(LID_SIDE_QUEST, LID_TOP_QUEST, RIM_QUEST);
		static final LidTextures COMPLETED = new LidTextures(LID_SIDE_COMPLETED, LID_TOP_COMPLETED, RIM_COMPLETED);

		/**
		 * Completion is checked first, so a completed quest jar gets COMPLETED, not QUEST; any
		 * type other than QUEST falls back to BASE.
		 */
		static LidTextures forJar(JarType type, boolean completed) {
			if (completed) {
				return COMPLETED;
			}
			return type == JarType.QUEST ? QUEST : BASE;
		}
	}

	public AdvancementJarBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
		// No shared model parts; the jar is drawn entirely from quads / marble vertices.
	}

	// The master draws the whole structure, which can reach beyond its own block.
	@Override
	public boolean shouldRenderOffScreen(AdvancementJarBlockEntity blockEntity) {
		// Any block entity that is not a master returns false and keeps the default culling.
		return blockEntity.isMaster();
	}

	// A jar frame can be larger than one cell; cull against the whole structure, not just its origin.
	@Override
	public AABB getRenderBoundingBox(AdvancementJarBlockEntity blockEntity) {
		JarSize size = blockEntity.getStructureSize();
		if (!blockEntity.isMaster() || size == null) {
			// Non-masters, and masters whose size is not known, cull against their own single
			// block.
			return new AABB(blockEntity.getBlockPos());
		}
		BlockPos origin = blockEntity.getBlockPos();
		// Example: a 2×3×2 structure with its origin at (0,64,0) offsets to (1,66,1), so the box
		// spans from (0,64,0) to (2,67,2) and covers both far blocks in full.
		return AABB.encapsulatingFullBlocks(origin, origin.offset(size.width() - 1, size.height() - 1, size.depth() - 1));
	}

	@Override
	public void render(AdvancementJarBlockEntity be, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		// A standalone jar is not a part, so it passes this check and draws with the small layout,
		// as does a master whose size is not known.
		if (be.isPart() && !be.isMaster()) {
			return; // only master renders; slaves bail here
		}
		JarSize size = be.getStructureSize();
		// A standalone jar, or a master with no known size, falls back to the small layout.
		MarbleLayout layout = be.isMaster() && size != null
				? MarbleLayouts.get(size.layoutId())
				: MarbleLayouts.small();
		// An EMPTY layout draws nothing at all, not even the shell.
		if (layout == MarbleLayout.EMPTY) {
			return;
		}

		poseStack.pushPose();
		poseStack.scale(0.0625F, 0.0625F, 0.0625F); // model space (0..16) → block space (0..1) relative to the origin
		ProgressSnapshot progress = be.getProgress();
		// Requiring total > 0 keeps a jar with nothing to track (0 of 0) on its base or quest lid
		// instead of showing the completed one.
		boolean completed = progress.total() > 0 && progress.completed() == progress.total();
		// The layout's marble count is passed so that progress can be turned into a marble count
		// for this layout size; drawJar clamps the result again.
		drawJar(poseStack, bufferSource, layout, be.getProgress().filledMarbles(layout.count()), packedLight,
				LidTextures.forJar(be.getJarType(), completed));
		poseStack.popPose();
	}

	/**
	 * Draws the filled marbles as camera-facing sprites, then the rim/lid/glass
	 * shell around them.
	 */
	static void drawJar(PoseStack poseStack, MultiBufferSource bufferSource, MarbleLayout layout, int filled,
			int packedLight, LidTextures lids) {
		if (layout == MarbleLayout.EMPTY) {
			return;
		}
		TextureAtlasSprite marble = sprite(MARBLE);
		// Clamping keeps the loop in range: with 40 filled on a 30-marble layout, 30 are drawn,
		// and a negative value draws none.
		filled = Mth.clamp(filled, 0, layout.count());

		VertexConsumer cutout = bufferSource.getBuffer(MARBLE_LAYER);
		PoseStack.Pose pose = poseStack.last();
		// Camera right/up mapped back to model space so each sprite faces the camera.
		Matrix3f toModel = new Matrix3f(new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose.pose())).invert();
		Vector3f right = toModel.transform(new Vector3f(1, 0, 0)).normalize();
		Vector3f up = toModel.transform(new Vector3f(0, 1, 0)).normalize();

		List<MarbleLayout.Marble> marbles = layout.marbles();
		// Marbles are drawn in list order, so the layout's first entries fill first; the second
		// bound also stops at the list's end.
		for (int i = 0; i < filled && i < marbles.size(); i++) {
			MarbleLayout.Marble m = marbles.get(i);
			sprite(cutout, pose, m, right, up, marble, packedLight);
		}
		// The shell is drawn after the marbles, on top of them.
		drawShell(pose, bufferSource, layout, packedLight, lids);
	}

	/**
	 * Item-form variant: instead of discrete camera-facing marbles, renders a
	 * solid fill rising to {@code percent} of the height up to the rim, then the
	 * shared shell. Used by {@link AdvancementJarItemRenderer}.
	 */
	static void drawItemJar(PoseStack poseStack, MultiBufferSource bufferSource, MarbleLayout layout, int percent,
			int packedLight, LidTextures lids) {
		if (layout == MarbleLayout.EMPTY) {
			return;
		}
		PoseStack.Pose pose = poseStack.last();
		MarbleLayout.Box3 glass = layout.jar().glass();
		// The fill is inset by 2% of the glass width on every side so its faces sit just inside
		// the glass faces instead of lying on them.
		float inset = 0.02F * (glass.x1() - glass.x0());
		// Example: glass y0 = 1, rim y0 = 11, percent 50 gives top = 1 + 10 × 50 / 100 = 6.
		// percent is clamped to 0..100, so at most the fill reaches the bottom of the rim.
		float top = glass.y0() + (layout.jar().rim().y0() - glass.y0()) * Mth.clamp(percent, 0, 100) / 100F;
		// At 0 percent the top equals the glass bottom, and no fill box is drawn.
		if (top > glass.y0()) {
			fillBox(bufferSource.getBuffer(MARBLE_LAYER), pose, sprite(MARBLE_FILL), packedLight,
					glass.x0() + inset, glass.y0(), glass.z0() + inset,
					glass.x1() - inset, top, glass.z1() - inset);
		}
		drawShell(pose, bufferSource, layout, packedLight, lids);
	}

	/** Rim, lid, and glass shell over whatever {@link #drawJar} or {@link #drawItemJar} put inside. */
	private static void drawShell(PoseStack.Pose pose, MultiBufferSource bufferSource, MarbleLayout layout,
			int packedLight, LidTextures lids) {
		TextureAtlasSprite glass = sprite(GLASS);
		TextureAtlasSprite lidSide = sprite(lids.side());
		TextureAtlasSprite lidTop = sprite(lids.top());
		TextureAtlasSprite rim = sprite(lids.rim());

		VertexConsumer cutout = bufferSource.getBuffer(MARBLE_LAYER);
		VertexConsumer translucent = bufferSource.getBuffer(GLASS_LAYER);
		MarbleLayout.Box3 rimBox = layout.jar().rim();
		// The rim uses one sprite on all six faces, while the lid uses its top sprite for both the
		// top and the bottom.
		box(cutout, pose, rimBox.x0(), rimBox.y0(), rimBox.z0(), rimBox.x1(), rimBox.y1(), rimBox.z1(),
				rim, rim, rim, packedLight, 255, 255, 255);
		MarbleLayout.Box3 lidBox = layout.jar().lid();
		box(cutout, pose, lidBox.x0(), lidBox.y0(), lidBox.z0(), lidBox.x1(), lidBox.y1(), lidBox.z1(),
				lidSide, lidTop, lidSide, packedLight, 255, 255, 255);
		MarbleLayout.Box3 glassBox = layout.jar().glass();
		// Passing null as the bottom sprite leaves the glass box without a bottom face; the rim
		// and lid get all six faces.
		box(translucent, pose, glassBox.x0(), glassBox.y0(), glassBox.z0(), glassBox.x1(), glassBox.y1(), glassBox.z1(),
				glass, glass, null, packedLight, 255, 255, 255);
	}

	private static TextureAtlasSprite sprite(ResourceLocation texture) {
		// Each call looks the sprite up again in the block atlas, so every texture above has to be
		// stitched into that atlas.
		return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(texture);
	}

	private static ResourceLocation texture(String path) {
		return ResourceLocation.fromNamespaceAndPath("completionist_jar_1_21_1", path);
	}

	// --- geometry ------------------------------------------------------------

	private record V(float x, float y, float z, float u, float v) {}

	/**
	 * Axis-aligned box with one sprite on five faces (no bottom); the side faces'
	 * v coordinate is scaled to the box height.
	 */
	private static void fillBox(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite, int light,
			float x0, float y0, float z0, float x1, float y1, float z1) {
		// The side faces' v range is scaled by height over width, capped at 1, so a short fill
		// shows only part of the sprite instead of stretching it. Example: width 8 and height 4
		// give v = 0.5. The top face always uses the full 0..1 range.
		float v = Math.min(1F, (y1 - y0) / (x1 - x0));
		quad(vc, pose, sprite, light, 255, 255, 255, 1, 0, 0,      // east
				new V(x1, y0, z0, 0, 0), new V(x1, y1, z0, 0, v), new V(x1, y1, z1, 1, v), new V(x1, y0, z1, 1, 0));
		quad(vc, pose, sprite, light, 255, 255, 255, -1, 0, 0,     // west
				new V(x0, y0, z1, 1, 0), new V(x0, y1, z1, 1, v), new V(x0, y1, z0, 0, v), new V(x0, y0, z0, 0, 0));
		quad(vc, pose, sprite, light, 255, 255, 255, 0, 1, 0,      // top
				new V(x0, y1, z0, 0, 0), new V(x0, y1, z1, 0, 1), new V(x1, y1, z1, 1, 1), new V(x1, y1, z0, 1, 0));
		quad(vc, pose, sprite, light, 255, 255, 255, 0, 0, 1,      // south
				new V(x1, y0, z1, 1, 0), new V(x1, y1, z1, 1, v), new V(x0, y1, z1, 0, v), new V(x0, y0, z1, 0, 0));
		quad(vc, pose, sprite, light, 255, 255, 255, 0, 0, -1,     // north
				new V(x0, y0, z0, 0, 0), new V(x0, y1, z0, 0, v), new V(x1, y1, z0, 1, v), new V(x1, y0, z0, 1, 0));
	}

	/** Camera-facing quad with the marble sprite, tinted with the marble's color. */
	private static void sprite(VertexConsumer vc, PoseStack.Pose pose, MarbleLayout.Marble m, Vector3f right, Vector3f up,
			TextureAtlasSprite sprite, int light) {
		// Corners sit at the center ± right·h ± up·h, so a marble of size 2 spans one unit each
		// way; u = 1 lies on the +right edge and v = 0 on the +up edge.
		float h = m.size() / 2F;
		float rx = right.x() * h;
		float ry = right.y() * h;
		float rz = right.z() * h;
		float ux = up.x() * h;
		float uy = up.y() * h;
		float uz = up.z() * h;
		// Only the RGB bytes of argb are used; put always writes alpha 255, so the marble's alpha
		// bits have no effect.
		int r = (m.argb() >> 16) & 0xFF;
		int g = (m.argb() >> 8) & 0xFF;
		int b = m.argb() & 0xFF;
		// The normal is fixed to model-up for every marble, whichever way the sprite faces.
		quad(vc, pose, sprite, light, r, g, b, 0, 1, 0,
				new V(m.x() + rx - ux, m.y() + ry - uy, m.z() + rz - uz, 1, 1),
				new V(m.x() + rx + ux, m.y() + ry + uy, m.z() + rz + uz, 1, 0),
				new V(m.x() - rx + ux, m.y() - ry + uy, m.z() - rz + uz, 0, 0),
				new V(m.x() - rx - ux, m.y() - ry - uy, m.z() - rz - uz, 0, 1));
	}

	/**
	 * Each face maps the whole sprite (0..1 in u and v), whatever the box's size; the bottom face
	 * is drawn only when bottom is not null.
	 */
	private static void box(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1,
			float z1, TextureAtlasSprite side, TextureAtlasSprite top, TextureAtlasSprite bottom, int light,
			int r, int g, int b) {
		quad(vc, pose, side, light, r, g, b, 1, 0, 0,
				new V(x1, y0, z0, 0, 0), new V(x1, y1, z0, 0, 1), new V(x1, y1, z1, 1, 1), new V(x1, y0, z1, 1, 0));
		quad(vc, pose, side, light, r, g, b, -1, 0, 0,
				new V(x0, y0, z1, 1, 0), new V(x0, y1, z1, 1, 1), new V(x0, y1, z0, 0, 1), new V(x0, y0, z0, 0, 0));
		quad(vc, pose, top, light, r, g, b, 0, 1, 0,
				new V(x0, y1, z0, 0, 0), new V(x0, y1, z1, 0, 1), new V(x1, y1, z1, 1, 1), new V(x1, y1, z0, 1, 0));
		if (bottom != null) {
			quad(vc, pose, bottom, light, r, g, b, 0, -1, 0,
					new V(x0, y0, z1, 0, 0), new V(x0, y0, z0, 0, 1), new V(x1, y0, z0, 1, 1), new V(x1, y0, z1, 1, 0));
		}
		quad(vc, pose, side, light, r, g, b, 0, 0, 1,
				new V(x1, y0, z1, 1, 0), new V(x1, y1, z1, 1, 1), new V(x0, y1, z1, 0, 1), new V(x0, y0, z1, 0, 0));
		quad(vc, pose, side, light, r, g, b, 0, 0, -1,
				new V(x0, y0, z0, 0, 0), new V(x0, y1, z0, 0, 1), new V(x1, y1, z0, 1, 1), new V(x1, y0, z0, 1, 0));
	}

	/**
	 * Vertices are emitted in the order given, and that order sets each face's winding, which
	 * matters on the culling translucent layer.
	 */
	private static void quad(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite, int light,
			int r, int g, int b, float nx, float ny, float nz, V v0, V v1, V v2, V v3) {
		put(vc, pose, sprite, light, r, g, b, nx, ny, nz, v0);
		put(vc, pose, sprite, light, r, g, b, nx, ny, nz, v1);
		put(vc, pose, sprite, light, r, g, b, nx, ny, nz, v2);
		put(vc, pose, sprite, light, r, g, b, nx, ny, nz, v3);
	}

	private static void put(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite, int light,
			int r, int g, int b, float nx, float ny, float nz, V v) {
		// getU/getV map the 0..1 face coordinates into this sprite's region of the atlas; color
		// alpha is always 255 and no damage overlay is applied.
		vc.addVertex(pose, v.x(), v.y(), v.z())
				.setColor(r, g, b, 255)
				.setUv(sprite.getU(v.u()), sprite.getV(v.v()))
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(nx, ny, nz);
	}
}
