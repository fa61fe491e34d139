// Stand-in for FTB Quests' ServerQuestFile, written for this build from the mod's calls; not the real mod.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.network.chat.Component;

/** The server's quest file: chapters in the order added, and each team's progress. */
public final class ServerQuestFile {
    private static volatile ServerQuestFile instance;

    private final Map<Long, Chapter> chapters = new LinkedHashMap<>();
    private final Map<UUID, TeamData> teamData = new HashMap<>();

    private ServerQuestFile() {
    }

    /** The current quest file; empty until the host {@linkplain #create() creates} one. */
    public static Optional<ServerQuestFile> getInstance() {
        return Optional.ofNullable(instance);
    }

    /** Creates a new, empty quest file and makes it the current one. */
    public static ServerQuestFile create() {
        ServerQuestFile file = new ServerQuestFile();
        instance = file;
        return file;
    }

    /** Removes the current quest file, as when the server stops. */
    public static void clear() {
        instance = null;
    }

    public TeamData getOrCreateTeamData(Team team) {
        return teamData.computeIfAbsent(team.getId(), TeamData::new);
    }

    /** The chapters visible to the team, in the order they were added. */
    public List<Chapter> getVisibleChapters(TeamData data) {
        List<Chapter> visible = new ArrayList<>();
        for (Chapter chapter : chapters.values()) {
            if (chapter.isVisible(data)) {
                visible.add(chapter);
            }
        }
        return visible;
    }

    /** The chapter with this id, or null. */
    public Chapter getChapter(long id) {
        return chapters.get(id);
    }

    /** Adds a new, empty, visible chapter at the end; chapter ids are unique within the file. */
    public Chapter addChapter(long id, Component title) {
        if (chapters.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate chapter id " + Long.toUnsignedString(id));
        }
        Chapter chapter = new Chapter(id, title);
        chapters.put(id, chapter);
        return chapter;
    }
}
