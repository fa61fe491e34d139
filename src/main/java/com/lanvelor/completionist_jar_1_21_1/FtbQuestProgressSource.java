/*
 * Computes a player's quest progress from the server quest file and the player's team. Each
 * chapter visible to that team becomes a tab with completed and total counts of its visible
 * non-optional quests, and the tabs are summed into overall totals. chapterTitle turns the tab ids
 * built by chapterId back into chapter titles.
 */
package com.lanvelor.completionist_jar_1_21_1;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * {@link QuestProgressSource} backed by FTB Quests + FTB Teams. Each visible chapter becomes one
 * {@link ProgressSnapshot.Tab}; each visible non-optional quest counts as one task (optional
 * quests are excluded).
 */
final class FtbQuestProgressSource implements QuestProgressSource {

    static final FtbQuestProgressSource INSTANCE = new FtbQuestProgressSource();

    private FtbQuestProgressSource() {
    }

    @Override
    public ProgressSnapshot compute(ServerLevel level, UUID player) {
        // Returns EMPTY when no server quest file is loaded or the player has no team, since
        // progress is read from team data.
        Optional<ServerQuestFile> file = ServerQuestFile.getInstance();
        if (file.isEmpty()) {
            return ProgressSnapshot.EMPTY;
        }
        Optional<Team> team = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player);
        if (team.isEmpty()) {
            return ProgressSnapshot.EMPTY;
        }
        TeamData data = file.get().getOrCreateTeamData(team.get());

        // Counts grouped by chapter id, keeping the order the chapters were visited in.
        Map<ResourceLocation, int[]> groups = new LinkedHashMap<>();
        for (Chapter chapter : file.get().getVisibleChapters(data)) {
            // The int[2] holds {completed, total}; computeIfAbsent merges chapters that map to the
            // same id into one entry.
            int[] counts = groups.computeIfAbsent(chapterId(chapter), k -> new int[2]);
            for (Quest quest : chapter.getQuests()) {
                // A quest counts toward total only when it is required and visible to the team, so
                // 3 such quests with 2 completed give {2, 3}.
                if (!quest.isOptional() && quest.isVisible(data)) {
                    counts[1]++;
                    if (data.isCompleted(quest)) {
                        counts[0]++;
                    }
                }
            }
        }

        List<ProgressSnapshot.Tab> tabs = new ArrayList<>(groups.size());
        // A two-slot array lets the lambda add into the totals, because captured locals can't be
        // reassigned.
        int[] totals = new int[2];
        groups.forEach((id, c) -> {
            totals[0] += c[0];
            totals[1] += c[1];
            tabs.add(new ProgressSnapshot.Tab(id, c[0], c[1]));
        });
        return ProgressSnapshot.withCache(totals[0], totals[1], tabs);
    }

    @Override
    public Component chapterTitle(ResourceLocation tabId) {
        // Only ids of the form ftbquests:chapter/<unsigned id> are parsed back; a malformed number
        // or unknown chapter falls through to showing the raw id as text.
        if ("ftbquests".equals(tabId.getNamespace())
            && tabId.getPath().startsWith("chapter/")) {
            try {
                long id = Long.parseUnsignedLong(tabId.getPath().substring("chapter/".length()));
                Optional<ServerQuestFile> file = ServerQuestFile.getInstance();
                if (file.isPresent()) {
                    Chapter chapter = file.get().getChapter(id);
                    if (chapter != null) {
                        return chapter.getTitle();
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return Component.literal(tabId.toString());
    }

    private static ResourceLocation chapterId(Chapter chapter) {
        return ResourceLocation.fromNamespaceAndPath("ftbquests",
            "chapter/" + Long.toUnsignedString(chapter.getId()));
    }
}
