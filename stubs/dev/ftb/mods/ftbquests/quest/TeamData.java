// Stand-in for FTB Quests' TeamData, written for this build from the mod's calls; not the real mod.
package dev.ftb.mods.ftbquests.quest;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;

/** One team's progress in a quest file: the quests it has completed. */
public final class TeamData {
    private final UUID teamId;
    private final Set<Quest> completed = Collections.newSetFromMap(new IdentityHashMap<>());

    TeamData(UUID teamId) {
        this.teamId = teamId;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public boolean isCompleted(Quest quest) {
        return completed.contains(quest);
    }

    /**
     * Marks the quest completed for this team and fires {@link ObjectCompletedEvent#QUEST}; a quest
     * already completed changes nothing and fires nothing. Returns whether it was newly completed.
     */
    public boolean complete(Quest quest) {
        if (!completed.add(quest)) {
            return false;
        }
        ObjectCompletedEvent.QUEST.invoker().completed(new ObjectCompletedEvent.QuestEvent(this, quest));
        return true;
    }
}
