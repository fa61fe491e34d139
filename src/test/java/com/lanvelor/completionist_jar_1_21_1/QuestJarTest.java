/*
 * Checks quest jars against a quest file rebuilt for each test, with Steve and Alex joined to the
 * server from ServerTest and put in one team where a test needs it. A jar is placed by using a
 * stack on stone, exactly as a player would. The test then reads the jar's type and progress
 * snapshot, or the chat report it sends when clicked with an empty hand. The quest file and the
 * team manager are static, so both are cleared after each test. Together the tests cover counting,
 * refresh on quest events, fallbacks with no team or file, drops and merging.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import example.Example;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The quest jar with FTB Quests loaded. */
class QuestJarTest extends ServerTest {
    /**
     * Jars go at y 64; place puts stone under any position whose block below is air, so each spot
     * has a top face to click.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    private ServerPlayer steve;
    private ServerPlayer alex;
    private ServerQuestFile file;
    private TeamManager teams;
    private Chapter start;
    private Quest first;

    @BeforeEach
    void setUp() {
        steve = Example.join(server, "Steve");
        alex = Example.join(server, "Alex");
        teams = FTBTeamsAPI.api().loadManager();
        file = ServerQuestFile.create();
        // Chapter -1 (unsigned 18446744073709551615): two counted quests, one optional, one hidden.
        start = file.addChapter(-1, Component.literal("Getting Started"));
        first = start.addQuest(1);
        start.addQuest(2);
        start.addQuest(3).setOptional(true);
        start.addQuest(4).setHidden(true);
        // The hidden chapter 7 and its quest 5 are left out of every count, and chapter 2 adds one
        // counted quest. That makes three counted quests in all: two in chapter -1 and one in
        // chapter 2.
        file.addChapter(7, Component.literal("Secret")).setHidden(true).addQuest(5);
        file.addChapter(2, Component.literal("Nether")).addQuest(6);
    }

    @AfterEach
    void tearDown() {
        ServerQuestFile.clear();
        FTBTeamsAPI.api().unloadManager();
    }

    /**
     * Puts both players in one team, so quest progress comes from a single TeamData and their jars
     * report the same counts.
     */
    private Team crew() {
        Team team = teams.createTeam("crew");
        teams.addMember(team, steve.getUUID());
        teams.addMember(team, alex.getUUID());
        return team;
    }

    /**
     * With a null owner the stack carries no JAR_CONTENTS, and placing it starts a jar that
     * computes its own progress. With an owner, the given counts and tabs are stored on the item
     * as quest-type contents.
     */
    private static ItemStack questJar(ServerPlayer owner, int completed, int total, List<ProgressSnapshot.Tab> tabs) {
        ItemStack stack = new ItemStack(QuestJar.item.get());
        if (owner != null) {
            stack.set(ModComponents.JAR_CONTENTS, new JarContents(owner.getUUID(),
                    owner.getGameProfile().getName(), JarType.QUEST, completed, total, tabs));
        }
        return stack;
    }

    /**
     * Clicks the top face of the block below pos, which places the held jar at pos. The result is
     * then cast to the jar block entity; it is null if nothing with a block entity ended up there.
     */
    private AdvancementJarBlockEntity place(ServerPlayer player, ItemStack stack, BlockPos pos) {
        if (server.overworld().getBlockState(pos.below()).isAir()) {
            server.overworld().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Example.use(player, pos.below(), Direction.UP);
        return (AdvancementJarBlockEntity) server.overworld().getBlockEntity(pos);
    }

    /**
     * Clicks the jar with an empty main hand, which sends its report to chat, and returns the text
     * of the newest message.
     */
    private static String report(ServerPlayer player, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Example.use(player, pos, Direction.NORTH);
        List<Component> chat = player.getReceivedMessages();
        return chat.get(chat.size() - 1).getString();
    }

    private static ProgressSnapshot.Tab tab(String id, int completed, int total) {
        return new ProgressSnapshot.Tab(ResourceLocation.parse(id), completed, total);
    }

    @Test
    void aPlacedQuestJarCountsTheTeamsVisibleQuestsPerVisibleChapter() {
        // Only the team's first quest is done, so chapter -1 counts 1 of its 2 and chapter 2
        // counts 0 of 1.
        file.getOrCreateTeamData(crew()).complete(first);
        AdvancementJarBlockEntity jar = place(steve, questJar(null, 0, 0, List.of()), POS);

        assertEquals(JarType.QUEST, jar.getJarType());
        // The tab list is compared in order, so chapter -1's tab, named by its unsigned id, must
        // come before chapter 2's.
        assertEquals(List.of(tab("ftbquests:chapter/18446744073709551615", 1, 2), tab("ftbquests:chapter/2", 0, 1)),
                jar.getProgress().tabs());
        // Alex's jar, two blocks over, reads the same team data and so must equal Steve's
        // snapshot.
        assertEquals(jar.getProgress(), place(alex, questJar(null, 0, 0, List.of()), POS.offset(2, 0, 0)).getProgress());
        // The header shows the total over the visible chapters, 1 of 3 as 33%, followed by one
        // line per chapter under its title.
        assertEquals("Quest Jar (Steve): 1 / 3 (33%)\nGetting Started: 1 / 2\nNether: 0 / 1", report(steve, POS));
    }

    @Test
    void aCompletedQuestRefreshesTheTeamsQuestJarsAndCarriedJarsButAnAdvancementRefreshesNone() {
        TeamData data = file.getOrCreateTeamData(crew());
        AdvancementJarBlockEntity steveJar = place(steve, questJar(null, 0, 0, List.of()), POS);
        AdvancementJarBlockEntity alexJar = place(alex, questJar(null, 0, 0, List.of()), POS.offset(2, 0, 0));
        // An advancement jar sits beside the two quest jars, so the test can show that each event
        // type refreshes only its own jars.
        AdvancementJarBlockEntity advancementJar = place(steve, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()), POS.offset(4, 0, 0));
        ItemStack carried = questJar(steve, 0, 0, List.of());
        // A quest jar with Steve as owner is put in inventory slot 9, to check that carried items
        // are refreshed too.
        steve.getInventory().setItem(9, carried);
        // Alex is logged out before the quest completes, yet his placed jar must still refresh,
        // since it follows the team.
        server.getPlayerList().remove(alex);
        AdvancementHolder stone = server.getAdvancements().get(ResourceLocation.withDefaultNamespace("story/mine_stone"));

        start.addQuest(8); // a fourth counted quest, which no event announces
        // The advancement refreshes the advancement jar to 1 of 3 under story/root. The quest jar
        // keeps the total of 3 it counted at placement, though a fourth quest now exists.
        steve.getAdvancements().award(stone, "get_stone");
        assertEquals(ProgressSnapshot.withCache(1, 3, List.of(tab("minecraft:story/root", 1, 3))), advancementJar.getProgress());
        assertEquals(3, steveJar.getProgress().total());

        steve.getAdvancements().revoke(stone, "get_stone");
        data.complete(first);
        // Completing a quest recounts the whole file, so the added quest is counted as well: 1 of
        // 4.
        assertEquals(List.of(1, 4), List.of(steveJar.getProgress().completed(), steveJar.getProgress().total()));
        assertEquals(steveJar.getProgress(), alexJar.getProgress());
        // The carried item's stored contents are rewritten with the new completed count.
        assertEquals(1, carried.get(ModComponents.JAR_CONTENTS).completed());
        // The advancement jar still shows 1 after the revoke and the quest completion; neither
        // event changed its snapshot.
        assertEquals(1, advancementJar.getProgress().completed());
    }

    @Test
    void withoutTeamOrQuestFileAJarKeepsItsValuesAndTitlesFallBackToTheIds() {
        // Steve is in no team; "minecraft:chapter/2" must not take the title of chapter 2.
        place(steve, questJar(steve, 3, 4, List.of(tab("minecraft:chapter/2", 1, 1),
                tab("ftbquests:chapter/two", 1, 2), tab("ftbquests:chapter/99", 1, 1))), POS);
        // With no title to look up, each tab line shows its raw id, and the header shows the
        // stored 3 of 4 as 75%.
        String kept = "Quest Jar (Steve): 3 / 4 (75%)\nminecraft:chapter/2: 1 / 1\n"
                + "ftbquests:chapter/two: 1 / 2\nftbquests:chapter/99: 1 / 1";
        assertEquals(kept, report(steve, POS));

        // Steve now has a team, but with the quest file cleared there is still nothing to recount
        // from, so the report is unchanged.
        crew();
        ServerQuestFile.clear();
        assertEquals(kept, report(steve, POS));
    }

    @Test
    void aBrokenQuestJarDropsAsAQuestJarAndComesBackWithTypeAndProgress() {
        file.getOrCreateTeamData(crew()).complete(first);
        ProgressSnapshot progress = place(steve, questJar(null, 0, 0, List.of()), POS).getProgress();
        // Passing true makes the broken block drop its item, and the first item entity in the
        // level is taken as that drop.
        server.overworld().destroyBlock(POS, true);
        ItemStack drop = server.overworld().getEntities().stream().filter(ItemEntity.class::isInstance)
                .map(e -> ((ItemEntity) e).getItem()).findFirst().orElseThrow();
        assertSame(QuestJar.item.get(), drop.getItem());

        ServerQuestFile.clear(); // nothing to recompute from: what the jar shows comes from the item
        AdvancementJarBlockEntity jar = place(steve, drop, POS);
        assertEquals(JarType.QUEST, jar.getJarType());
        // Equality with the snapshot taken before breaking shows that the drop carried the counts
        // and tabs in its JAR_CONTENTS.
        assertEquals(progress, jar.getProgress());
    }

    @Test
    void questAndAdvancementJarsNeverMergeButQuestJarsFormAMedium() {
        BlockPos corner = new BlockPos(4, 64, 4);
        // The box runs from corner to last over 3 by 4 by 3 cells, and last is its far top corner.
        BlockPos last = corner.offset(2, 3, 2);
        // Sneaking keeps each click to one jar, so the loop alone decides what fills each cell.
        steve.setShiftKeyDown(true);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    BlockPos p = corner.offset(x, y, z);
                    place(steve, p.equals(last) ? new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get())
                            : questJar(null, 0, 0, List.of()), p);
                }
            }
        }
        // With an advancement jar in one cell, the quest jars do not merge: the corner is not a
        // part.
        assertFalse(((AdvancementJarBlockEntity) server.overworld().getBlockEntity(corner)).isPart());

        server.overworld().destroyBlock(last, false);
        // Replacing that cell with a quest jar completes a box of quest jars. The new jar's master
        // is the corner, and the structure is MEDIUM.
        assertEquals(corner, place(steve, questJar(null, 0, 0, List.of()), last).getMasterPos());
        assertEquals(JarSize.MEDIUM, ((AdvancementJarBlockEntity) server.overworld().getBlockEntity(corner)).getStructureSize());
    }
}
