// Stand-in for FTB Quests' ObjectCompletedEvent, written for this build from the mod's calls; not the real mod.
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

/** Completion events; {@link TeamData#complete} fires {@link #QUEST}. */
public final class ObjectCompletedEvent {
    /** Calls the listeners in order. */
    public static final Event<Listener<QuestEvent>> QUEST = EventFactory.of(listeners -> event -> {
        for (Listener<QuestEvent> listener : listeners) {
            listener.completed(event);
        }
        return EventResult.pass();
    });

    private ObjectCompletedEvent() {
    }

    @FunctionalInterface
    public interface Listener<E> {
        EventResult completed(E event);
    }

    /** A quest completed by a team. */
    public static final class QuestEvent {
        private final TeamData data;

        public QuestEvent(TeamData data, Quest quest) {
            this.data = data;
        }

        public TeamData getData() {
            return data;
        }
    }
}
