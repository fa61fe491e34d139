// Stand-in for FTB Quests' Chapter, written for this build from the mod's calls; not the real mod.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A titled chapter of quests, in the order they were added. Visibility rule: a chapter is visible
 * unless it is marked hidden; a hidden chapter becomes visible to a team once that team has
 * completed any of its quests.
 */
public final class Chapter {
    private final long id;
    private final Component title;
    private final List<Quest> quests = new ArrayList<>();
    private boolean hidden;

    Chapter(long id, Component title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public List<Quest> getQuests() {
        return Collections.unmodifiableList(quests);
    }

    public boolean isVisible(TeamData data) {
        return !hidden || quests.stream().anyMatch(data::isCompleted);
    }

    /** Adds a new quest (visible, not optional) at the end of this chapter. */
    public Quest addQuest(long questId) {
        Quest quest = new Quest(questId, this);
        quests.add(quest);
        return quest;
    }

    public Chapter setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }
}
