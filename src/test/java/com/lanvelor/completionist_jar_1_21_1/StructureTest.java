/*
 * Builds jar structures the way a player would, by clicking with stacks, on a stone floor laid
 * under O for each test. The cells helper lists a box's cells, solid or shell only. place chooses
 * a face to click and asserts that a jar appeared. The tests cover several behaviours. Merges need
 * one owner, one type and a clear interior. A merge picks a snapshot. Orphaned parts heal when
 * clicked or when their chunk reloads. Whole layers are filled from the inventory, all or nothing.
 * Clicks on a column's side build on its top. Breaking a large shell cell regroups what can still
 * form a medium.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Example;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Structures and layer building, with jars placed as players place them. */
class StructureTest extends ServerTest {
    /**
     * O is the lowest corner of every box; the floor below it spans x and z from -1 to 6, which
     * fits boxes up to 6 wide.
     */
    private static final BlockPos O = new BlockPos(2, 64, 2);
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void setUp() {
        level = server.overworld();
        steve = Example.join(server, "Steve");
        // The floor lies one block under O, so the first layer of jars can be placed by clicking
        // the top face of stone.
        BlockPos.betweenClosed(O.offset(-1, -1, -1), O.offset(6, -1, 6))
                .forEach(p -> level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
    }

    /** The cells of a w×w×h box at O, x by y by z: all of them, or the shell only. */
    private static List<BlockPos> cells(int w, int h, boolean solid) {
        List<BlockPos> cells = new ArrayList<>();
        // The loops ascend, so the last cell listed is always the far top corner O.offset(w - 1, h
        // - 1, w - 1).
        for (BlockPos p : BlockPos.betweenClosed(O, O.offset(w - 1, h - 1, w - 1))) {
            int x = p.getX() - O.getX();
            int y = p.getY() - O.getY();
            int z = p.getZ() - O.getZ();
            // x % (w - 1) == 0 keeps only the two outer columns. For cells(3, 4, false), the inner
            // cells at x 1 and z 1 on layers 1 and 2 are dropped, which leaves 34 of 36.
            if (solid || y == 0 || y == h - 1 || x % (w - 1) == 0 || z % (w - 1) == 0) {
                cells.add(p);
            }
        }
        return cells;
    }

    /** With the stack in hand, the player clicks the top of the block below pos (over air, its west neighbour's side). */
    private static void place(ServerPlayer player, BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        if (player.level().getBlockState(pos.below()).isAir()) {
            // The east face of the west neighbour is clicked, so that neighbour must already hold
            // a block.
            Example.use(player, pos.relative(Direction.WEST), Direction.EAST);
        } else {
            Example.use(player, pos.below(), Direction.UP);
        }
        // Fails the test with the position if the click did not leave a jar block at pos.
        assertTrue(player.level().getBlockState(pos).getBlock() instanceof AdvancementJarBlock, "placed at " + pos);
    }

    private static ItemStack jars(int count) {
        return new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get(), count);
    }

    private AdvancementJarBlockEntity jar(int x, int y, int z) {
        return level.getBlockEntity(O.offset(x, y, z)) instanceof AdvancementJarBlockEntity be ? be : null;
    }

    /**
     * Counts the cells of the 3 by 3 layer at height y that hold any block entity; a full ring
     * gives 8 and a full layer 9.
     */
    private long jarsInLayer(int y) {
        return cells(3, 1, true).stream().filter(p -> level.getBlockEntity(p.above(y)) != null).count();
    }

    private String lastMessage() {
        Component message = steve.getReceivedMessages().get(steve.getReceivedMessages().size() - 1);
        // Error messages are expected to be red, so a plain chat line here fails the test.
        assertTrue(message.getStyle().hasFormat(ChatFormatting.RED));
        return message.getString();
    }

    @Test
    void aMediumBoxMergesJarByJarOnlyForOneOwnerAndTypeAroundAClearInterior() {
        steve.setShiftKeyDown(true);
        List<BlockPos> shell = cells(3, 4, false);
        BlockPos last = shell.get(shell.size() - 1);
        // Steve places every shell cell but the last, sneaking, so each click places exactly one
        // jar.
        shell.subList(0, shell.size() - 1).forEach(p -> place(steve, p, jars(1)));
        ServerPlayer alex = Example.join(server, "Alex");
        alex.setShiftKeyDown(true);
        // A jar of another owner in the last cell keeps the box from merging.
        place(alex, last, jars(1));
        assertFalse(jar(0, 0, 0).isPart(), "another owner's jar");
        level.destroyBlock(last, false);
        place(steve, last, new ItemStack(QuestJar.item.get()));
        assertFalse(jar(0, 0, 0).isPart(), "a quest jar");
        level.destroyBlock(last, false);
        BlockPos inside = O.offset(1, 2, 1);
        // Stone at (1, 2, 1) fills an interior cell, and the box then does not merge.
        level.setBlock(inside, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        place(steve, last, jars(1));
        assertFalse(jar(0, 0, 0).isPart(), "a block inside");
        level.destroyBlock(last, false);
        level.setBlock(inside, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        place(steve, last, jars(1));

        AdvancementJarBlockEntity master = jar(0, 0, 0);
        assertTrue(master.isMaster());
        assertEquals(JarSize.MEDIUM, master.getStructureSize());
        for (BlockPos p : shell) {
            BlockState state = level.getBlockState(p);
            assertEquals(O, ((AdvancementJarBlockEntity) level.getBlockEntity(p)).getMasterPos());
            assertTrue(state.getValue(AdvancementJarBlock.PART));
            // Each part has the PART state and a full-block shape.
            assertEquals(Shapes.block().bounds(), state.getShape(level, p).bounds());
        }
        steve.getAdvancements().award(server.getAdvancements().get(ResourceLocation.withDefaultNamespace("story/mine_stone")), "get_stone");
        assertEquals(1, master.getProgress().completed());
        // The part holds the very same snapshot object as the master, not a copy.
        assertSame(master.getProgress(), jar(2, 3, 2).getProgress());
    }

    @Test
    void aMergeTakesTheBestOrTheLiveSnapshotAndOrphanedPartsHealKeepingTheirs() {
        // Notch never joins before the end, so the merge must choose among stored snapshots.
        UUID notch = UUID.nameUUIDFromBytes("Notch".getBytes()); // offline until the end
        steve.setShiftKeyDown(true);
        for (BlockPos p : cells(3, 5, true)) {
            ItemStack stack = jars(1);
            boolean best = p.equals(O.offset(2, 2, 2));
            // The snapshots are 2 of 5 at (2, 2, 2), 2 of 3 at (1, 1, 1) and 1 of 3 everywhere
            // else.
            int completed = best || p.equals(O.offset(1, 1, 1)) ? 2 : 1;
            stack.set(ModComponents.JAR_CONTENTS, new JarContents(notch, "Notch", completed, best ? 5 : 3));
            place(steve, p, stack);
        }
        AdvancementJarBlockEntity part = jar(1, 3, 1);
        assertEquals(O, part.getMasterPos());
        // The merged structure carries 2 of 5.
        assertEquals(List.of(2, 5), List.of(part.getProgress().completed(), part.getProgress().total()));

        // Removing only the master's block entity leaves the parts pointing at a master that is
        // gone.
        level.removeBlockEntity(O);
        steve.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Example.use(steve, O.offset(1, 3, 1), Direction.UP);
        // Clicking an orphaned part reports its kept 2 of 5 as 40%, and the part heals: it is no
        // longer part, its PART state is off and its owner is kept.
        assertEquals("Advancement Jar (Notch): 2 / 5 (40%)",
                steve.getReceivedMessages().get(steve.getReceivedMessages().size() - 1).getString());
        assertFalse(part.isPart());
        assertFalse(level.getBlockState(O.offset(1, 3, 1)).getValue(AdvancementJarBlock.PART));
        assertEquals(notch, part.getOwner());

        // The other parts heal as their chunk loads, and the survivors re-form one layer up.
        level.unloadChunk(0, 0);
        level.loadChunk(0, 0);
        assertTrue(jar(0, 1, 0).isMaster());
        assertEquals(O.above(), jar(2, 4, 2).getMasterPos());
        assertEquals(2, jar(2, 4, 2).getProgress().completed());

        // With the owner online (joined while the chunk was away), a merge takes the master's live progress.
        level.unloadChunk(0, 0);
        Example.join(server, "Notch");
        level.loadChunk(0, 0);
        level.destroyBlock(O.offset(2, 4, 2), false);
        ItemStack stack = jars(1);
        stack.set(ModComponents.JAR_CONTENTS, new JarContents(notch, "Notch", 1, 3));
        place(steve, O.offset(2, 4, 2), stack);
        assertEquals(O.above(), jar(2, 4, 2).getMasterPos());
        // Notch has been awarded nothing in this test, so the master's live count of 0 replaces
        // the stored counts.
        assertEquals(0, jar(1, 2, 1).getProgress().completed());
    }

    @Test
    void placingOnCompleteRingsFillsTheLayerFromTheInventoryAllOrNothing() {
        // Not sneaking, each click on the floor places one jar, since no complete rings lie below
        // yet.
        cells(3, 1, true).forEach(p -> place(steve, p, jars(1)));
        ItemStack other = jars(7);
        steve.getInventory().setItem(5, other);
        ItemStack held = jars(3);
        // Clicking on the complete ring fills the ring of layer 1. It takes 8 jars: the 7 from
        // slot 5 and 1 of the 3 in hand, which leaves 2.
        place(steve, O.above(), held);
        assertEquals(8, jarsInLayer(1), "ring only");
        assertEquals(0, other.getCount());
        assertEquals(2, held.getCount());

        place(steve, O.offset(0, 2, 0), held); // one jar to spare, seven needed
        // Only the clicked jar is placed, because the 7 more needed for the ring are not there.
        assertEquals(1, jarsInLayer(2));
        steve.setShiftKeyDown(true);
        place(steve, O.offset(1, 2, 0), jars(64));
        assertEquals(2, jarsInLayer(2));
        steve.setShiftKeyDown(false);

        level.setBlock(O.offset(2, 2, 2), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        place(steve, O.offset(2, 2, 0), jars(64));
        // The stone at O plus (2, 2, 2), which is 4, 66, 4, blocks the layer, and the clicked jar
        // is still placed alone.
        assertEquals(Blocks.STONE.getName().getString() + " at 4, 66, 4 blocks the layer", lastMessage());
        level.setBlock(O.offset(2, 2, 2), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        steve.setPos(4.5, 66, 4.5);
        place(steve, O.offset(0, 2, 1), jars(64));
        // Steve now stands in that cell, so the layer is obstructed at the same position.
        assertEquals("The layer is obstructed at 4, 66, 4", lastMessage());
        // The four single jars clicked into layer 2 are all placed, even though each fill failed.
        assertEquals(4, jarsInLayer(2));

        steve.setPos(0.5, 100, 0.5);
        steve.getAbilities().instabuild = true;
        held = jars(1);
        // In creative mode the fill completes the ring without using up the held jar, so held
        // keeps its count of 1.
        place(steve, O.offset(0, 2, 2), held);
        place(steve, O.offset(0, 3, 0), held);
        assertEquals(8, jarsInLayer(2));
        // The fourth layer is filled with its middle, which completes the 3 by 4 by 3 box as a
        // MEDIUM.
        assertEquals(9, jarsInLayer(3), "the last layer with its middle");
        assertEquals(1, held.getCount());
        assertEquals(JarSize.MEDIUM, jar(0, 0, 0).getStructureSize());
    }

    @Test
    void clickingAColumnsSideBuildsOnItsTopOnceTwoRingsLieBelow() {
        steve.getAbilities().instabuild = true;
        cells(3, 1, true).forEach(p -> place(steve, p, jars(1)));
        steve.setItemInHand(InteractionHand.MAIN_HAND, jars(1));
        Example.use(steve, O, Direction.NORTH);
        // With only one ring below, a side click places the jar beside O, as for any block.
        assertNotNull(level.getBlockEntity(O.relative(Direction.NORTH)), "one ring: placed beside");

        place(steve, O.above(), jars(1));
        level.setBlock(O.above(2), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Example.use(steve, O, Direction.WEST);
        // With two rings below, a side click builds on the column's top at O.above(2), which is 2,
        // 66, 2, and stone there blocks it.
        assertEquals(Blocks.STONE.getName().getString() + " at 2, 66, 2 blocks the layer", lastMessage());
        level.setBlock(O.above(2), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        Example.use(steve, O, Direction.WEST);
        assertNotNull(level.getBlockEntity(O.above(2)));
        // Once the top is clear, the jar goes on top and nothing is placed beside O.
        assertTrue(level.getBlockState(O.relative(Direction.WEST)).isAir());
    }

    @Test
    void aBrokenLargeShellCellFreesTheRestAndRegroupsAsAMediumWhereItCan() {
        steve.getAbilities().instabuild = true;
        steve.setShiftKeyDown(true);
        BlockPos last = O.offset(1, 0, 1);
        // Sneaking, the 6 by 6 floor is placed except its cell at (1, 0, 1), which is placed last.
        cells(6, 1, true).stream().filter(p -> !p.equals(last)).forEach(p -> place(steve, p, jars(1)));
        steve.setShiftKeyDown(false);
        for (int y = 1; y < 8; y++) {
            // Not sneaking, each click on the column above O fills its layer's ring, so the box
            // grows to eight layers with a jar at (5, 7, 5).
            place(steve, O.above(y), jars(1));
        }
        steve.setShiftKeyDown(true);
        // Filling x and z 1 to 2 on layers 1 to 3 leaves the corner 3 by 4 by 3 box fully jarred
        // except (1, 0, 1).
        BlockPos.betweenClosed(O.offset(1, 1, 1), O.offset(2, 3, 2)).forEach(p -> place(steve, p, jars(1)));
        // The last jar completes a LARGE and a MEDIUM in its corner at once.
        place(steve, last, jars(1));
        // When both fit, the LARGE is formed, and its far top corner takes O as master.
        assertEquals(JarSize.LARGE, jar(0, 0, 0).getStructureSize());
        assertEquals(O, jar(5, 7, 5).getMasterPos());

        level.destroyBlock(O.offset(5, 7, 5), true);
        // Breaking one shell cell frees the large structure; the corner regroups as a MEDIUM and
        // the far corner jar is left unmerged.
        assertTrue(jar(0, 0, 0).isMaster());
        assertEquals(JarSize.MEDIUM, jar(0, 0, 0).getStructureSize());
        assertEquals(O, jar(2, 3, 2).getMasterPos());
        assertFalse(jar(5, 0, 5).isPart());
        assertFalse(level.getBlockState(O.offset(5, 0, 5)).getValue(AdvancementJarBlock.PART));
    }
}
