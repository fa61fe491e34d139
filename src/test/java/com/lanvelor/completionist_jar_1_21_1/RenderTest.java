/*
 * Renders jars into a RecordingBufferSource and checks the quads and sprites recorded for each
 * render type. Cutout holds the marbles or fill, the rim and the lid; translucent holds the glass.
 * Jars are either placed by a player, then given progress by an advancement, or set directly with
 * their contents restored. They are drawn through the block-entity dispatcher, and stacks through
 * their item's custom renderer. The model-view matrix is shared render state that the block
 * renderer reads, so tearDown resets it after each test. The last test checks how MarbleLayouts
 * resolves an unknown layout and how a reload handles a file that is not a JSON object.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import example.Example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PathResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jar's block and item renderers and the marble layouts they draw. */
class RenderTest extends ServerTest {
    private static final RenderType CUTOUT = Sheets.cutoutBlockSheet();
    private static final RenderType GLASS = Sheets.translucentCullBlockSheet();
    /**
     * An owner id for jars whose contents are restored directly; no player with this id joins the
     * server.
     */
    private static final UUID ALEX = UUID.randomUUID();

    @AfterEach
    void tearDown() {
        // Resets the model-view matrix that a test may have set, so later renders start from the
        // identity matrix.
        RenderSystem.setModelViewMatrix(new Matrix4f());
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(Example.MODID, "block/" + name);
    }

    /**
     * Collects the rim band, lid side and lid top sprites for one lid kind (empty for plain, or a
     * suffix such as "_quest" or "_completed") and adds any extra sprite names.
     */
    private static Set<ResourceLocation> shell(String kind, String... others) {
        Set<ResourceLocation> set = new HashSet<>(List.of(tex("jar_rim_band" + kind),
                tex("jar_lid_side" + kind), tex("jar_lid_top" + kind)));
        List.of(others).forEach(other -> set.add(tex(other)));
        return set;
    }

    /**
     * Sets the block directly instead of placing it, then restores the contents. The jar therefore
     * holds exactly the given type and counts, with no placement logic involved.
     */
    private AdvancementJarBlockEntity jar(BlockPos pos, Block block, JarType type, int completed, int total) {
        server.overworld().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        AdvancementJarBlockEntity be = (AdvancementJarBlockEntity) server.overworld().getBlockEntity(pos);
        be.restore(new JarContents(ALEX, "Alex", type, completed, total, List.of()));
        return be;
    }

    /**
     * A stack is drawn in the GUI context through its item's custom renderer. Anything else is
     * cast to the jar block entity and drawn through the dispatcher, so any other object fails the
     * cast.
     */
    private static RecordingBufferSource render(Object jarOrStack) {
        RecordingBufferSource drawn = new RecordingBufferSource(Minecraft.getInstance().getBlockAtlas());
        if (jarOrStack instanceof ItemStack stack) {
            IClientItemExtensions.of(stack.getItem()).getCustomRenderer()
                    .renderByItem(stack, ItemDisplayContext.GUI, new PoseStack(), drawn, 0xF000F0, 0);
        } else {
            Minecraft.getInstance().getBlockEntityRenderDispatcher()
                    .render((AdvancementJarBlockEntity) jarOrStack, 0, new PoseStack(), drawn, 0xF000F0);
        }
        return drawn;
    }

    @Test
    void placedJarDrawsCameraFacingMarblesThenRimLidAndOpenGlass() {
        ServerPlayer steve = Example.join(server, "Steve");
        server.overworld().setBlock(BlockPos.ZERO, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        steve.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        Example.use(steve, BlockPos.ZERO, Direction.UP);
        steve.getAdvancements().award(server.getAdvancements().get(
                ResourceLocation.withDefaultNamespace("story/mine_stone")), "get_stone");
        // The camera is rotated about two axes, so a quad aligned only to world axes would put its
        // corners at different view depths.
        Matrix4f camera = new Matrix4f().rotateX(0.4F).rotateY(0.9F);
        RenderSystem.setModelViewMatrix(camera);

        // The jar was placed on top of the stone, so its block entity is at BlockPos.ZERO.above().
        RecordingBufferSource drawn = render(server.overworld().getBlockEntity(BlockPos.ZERO.above()));

        // 1 of 3 is 33%: 33 marbles, then rim and lid, 6 faces each; glass without a bottom.
        assertEquals(33 + 12, drawn.quadCount(CUTOUT));
        assertEquals(shell("", "marble"), drawn.sprites(CUTOUT));
        assertEquals(5, drawn.quadCount(GLASS));
        assertEquals(Set.of(tex("jar_glass")), drawn.sprites(GLASS));
        // A marble's corners share one depth in view space: it faces the camera.
        List<Float> depths = drawn.vertices(CUTOUT).subList(0, 4).stream()
                .map(v -> camera.transformPosition(v.x(), v.y(), v.z(), new Vector3f()).z()).toList();
        depths.forEach(depth -> assertEquals(depths.get(0), depth, 1e-4));
    }

    @Test
    void lidIsQuestOrCompletedByTypeAndProgress() {
        Block quest = QuestJar.block.get();
        RecordingBufferSource none = render(jar(BlockPos.ZERO, ModBlocks.ADVANCEMENT_JAR.get(), JarType.ADVANCEMENT, 0, 0));
        RecordingBufferSource part = render(jar(new BlockPos(2, 64, 0), quest, JarType.QUEST, 2, 3));
        RecordingBufferSource full = render(jar(new BlockPos(4, 64, 0), quest, JarType.QUEST, 3, 3));

        // 0 of 0 is not completed; 2 of 3 is 66%, so 66 marbles.
        assertEquals(shell(""), none.sprites(CUTOUT));
        assertEquals(66 + 12, part.quadCount(CUTOUT));
        assertEquals(shell("_quest", "marble"), part.sprites(CUTOUT));
        // At 3 of 3 the lid switches to the completed sprites, even on a quest jar.
        assertEquals(shell("_completed", "marble"), full.sprites(CUTOUT));
    }

    @Test
    void masterDrawsTheWholeStructureAndItsPartsNothing() {
        BlockPos origin = new BlockPos(10, 64, 10);
        // Every cell of a 3 by 4 by 3 box gets an advancement jar holding 100 of 300.
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(2, 3, 2))) {
            jar(pos.immutable(), ModBlocks.ADVANCEMENT_JAR.get(), JarType.ADVANCEMENT, 100, 300);
        }
        // Calls the planner as a placement in the far corner would, so the box becomes one
        // structure with its master at origin.
        JarStructurePlanner.onPlaced(server.overworld(), origin.offset(2, 3, 2));
        AdvancementJarBlockEntity master = (AdvancementJarBlockEntity) server.overworld().getBlockEntity(origin);

        RecordingBufferSource drawn = render(master);

        // 33% of the medium layout's 300 marbles.
        assertEquals(99 + 12, drawn.quadCount(CUTOUT));
        // The master's render box must cover all twelve cells of the structure, not just its own
        // block.
        assertEquals(AABB.encapsulatingFullBlocks(origin, origin.offset(2, 3, 2)),
                Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(master).getRenderBoundingBox(master));
        // A part cell draws no vertices at all, so the structure is drawn only once, by the
        // master.
        assertTrue(render(server.overworld().getBlockEntity(origin.offset(2, 3, 1))).vertices().isEmpty());

        // A master whose size is not known draws, like it culls, as a single small jar.
        CompoundTag tag = master.saveWithFullMetadata(server.overworld().registryAccess());
        tag.remove("StructureSize");
        master.loadWithComponents(tag, server.overworld().registryAccess());
        assertEquals(33 + 12, render(master).quadCount(CUTOUT));
    }

    @Test
    void itemFillRisesWithItsPercentAndIsAbsentWhenEmpty() {
        ItemStack half = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        half.set(ModComponents.JAR_CONTENTS, new JarContents(ALEX, "Alex", 1, 2));
        ItemStack full = new ItemStack(QuestJar.item.get());
        full.set(ModComponents.JAR_CONTENTS, new JarContents(ALEX, "Alex", JarType.QUEST, 4, 4, List.of()));

        // 5 faces of fill; the small layout's glass bottom is at 0 and its rim bottom at 12 pixels.
        assertEquals(5 + 12, render(half).quadCount(CUTOUT));
        // The fill's top edge sits at 6/16 of a block: half of the 12 pixels between the glass
        // bottom at 0 and the rim bottom at 12.
        assertEquals(6 / 16F, render(half).vertices(CUTOUT).stream().filter(v -> tex("marble_fill").equals(v.sprite()))
                .mapToDouble(RecordingBufferSource.Vertex::y).max().orElseThrow(), 1e-4);
        assertEquals(shell("_completed", "marble_fill"), render(full).sprites(CUTOUT));
        // A quest jar stack with no contents draws the quest lid and no fill at all.
        assertEquals(shell("_quest"), render(new ItemStack(QuestJar.item.get())).sprites(CUTOUT));
    }

    @Test
    void unknownLayoutIsEmptyAndAReloadSkipsNonObjects(@TempDir Path pack) throws Exception {
        // An id with no layout loaded resolves to the shared EMPTY layout, not null.
        assertSame(MarbleLayout.EMPTY, MarbleLayouts.get(ResourceLocation.fromNamespaceAndPath(Example.MODID, "huge")));

        // Finds the mod's own resource root from its code source, so the finally block can reload
        // the real layouts.
        Path resources = Path.of(AdvancementJar.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String layouts = "assets/" + Example.MODID + "/marble_layout/";
        Files.createDirectories(pack.resolve(layouts));
        // small.json holds a JSON array, not an object, so the reload skips it and the small
        // layout falls back to EMPTY.
        Files.writeString(pack.resolve(layouts + "small.json"), "[1, 2]");
        try {
            new MarbleLayouts().reload(new PathResourceManager(PackType.CLIENT_RESOURCES, pack));
            assertSame(MarbleLayout.EMPTY, MarbleLayouts.small());
        } finally {
            // The layouts are read through static getters, so the real files are reloaded even if
            // the check fails; otherwise later tests would see EMPTY.
            new MarbleLayouts().reload(new PathResourceManager(PackType.CLIENT_RESOURCES, resources));
        }
    }
}
