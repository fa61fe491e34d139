/*
 * Tests the tooltip lines the Jade plugin builds for a jar being looked at, using the Jade
 * registration kept in the shared Game. Each test sets jar blocks directly in the overworld, gives
 * them contents through restore, and reads the tooltip back as plain strings through lines().
 * Steve joins before every test, and he is the player doing the looking.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import example.Example;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import snownee.jade.api.BlockAccessor;
import snownee.jade.impl.config.PluginConfig;

/** The lines the Jade plugin adds to a looked-at jar's tooltip. */
class JadeTest extends ServerTest {
    /**
     * A random UUID that no player ever has, so the server never knows a name for it.
     */
    private static final UUID ALEX = UUID.randomUUID();
    private ServerPlayer steve;

    @BeforeEach
    void setUp() {
        steve = Example.join(server, "Steve");
    }

    private List<String> lines(BlockPos pos) {
        return game.jade().buildTooltip(new BlockAccessor(server.overworld(), steve, pos), new PluginConfig())
                .getLines().stream().map(Component::getString).toList();
    }

    /**
     * Sets the block with full updates and returns the block entity that placing it created; the
     * cast assumes the block makes a jar block entity.
     */
    private AdvancementJarBlockEntity jar(BlockPos pos, Block block) {
        server.overworld().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return (AdvancementJarBlockEntity) server.overworld().getBlockEntity(pos);
    }

    @Test
    void jarShowsOwnerAndProgressOrUnowned() {
        server.overworld().setBlock(BlockPos.ZERO, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        steve.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        Example.use(steve, BlockPos.ZERO, Direction.UP);
        steve.getAdvancements().award(server.getAdvancements().get(
                ResourceLocation.withDefaultNamespace("story/mine_stone")), "get_stone");
        // A quest jar whose owner's name is unknown: the UUID, and a rounded percent of quests.
        jar(new BlockPos(2, 64, 0), QuestJar.block.get())
                .restore(new JarContents(ALEX, null, JarType.QUEST, 2, 3, List.of()));
        jar(new BlockPos(4, 64, 0), ModBlocks.ADVANCEMENT_JAR.get());
        jar(new BlockPos(6, 64, 0), ModBlocks.ADVANCEMENT_JAR.get());
        server.overworld().removeBlockEntity(new BlockPos(6, 64, 0));

        // Steve has earned one of the three displayed advancements: 1 / 3 = 0.3333, shown with one
        // decimal as 33.3%.
        assertEquals(List.of("Owner: Steve", "1 / 3 advancements (33.3%)"), lines(BlockPos.ZERO.above()));
        // The null name falls back to the owner's UUID, and 2 / 3 prints as 66.7%.
        assertEquals(List.of("Owner: " + ALEX, "2 / 3 quests (66.7%)"), lines(new BlockPos(2, 64, 0)));
        assertEquals("Unowned", lines(new BlockPos(4, 64, 0)).get(0));
        // A jar block without a jar block entity adds nothing.
        assertEquals(List.of(), lines(new BlockPos(6, 64, 0)));
    }

    @Test
    void partShowsItsMastersProgress() {
        BlockPos origin = new BlockPos(10, 64, 10);
        // Fills a 3×4×3 box, 36 jars in all, each owned by Alex at 1 of 3, before the planner
        // runs.
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(2, 3, 2))) {
            jar(pos.immutable(), ModBlocks.ADVANCEMENT_JAR.get()).restore(new JarContents(ALEX, "Alex", 1, 3));
        }
        // The planner is run once, from the far corner, as if that were the last jar placed.
        JarStructurePlanner.onPlaced(server.overworld(), origin.offset(2, 3, 2));
        // Only the master's copy changes, as when the part's own copy is stale.
        ((AdvancementJarBlockEntity) server.overworld().getBlockEntity(origin))
                .restore(new JarContents(ALEX, "Alex", 2, 3));

        // The looked-at jar is a part, not the master, yet it shows 2 / 3, so the lines come from
        // the master's copy at origin.
        assertEquals(List.of("Owner: Alex", "2 / 3 advancements (66.7%)"), lines(origin.offset(2, 3, 1)));
    }
}
