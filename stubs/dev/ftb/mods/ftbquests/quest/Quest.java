// Stand-in for FTB Quests' Quest, written for this build from the mod's calls; not the real mod.
package dev.ftb.mods.ftbquests.quest;

/**
 * A quest in a chapter. Visibility rule: a quest is visible unless it is marked hidden; a hidden
 * quest becomes visible to a team once that team has completed it.
 */
public final class Quest {
    private final long id;
    private final Chapter chapter;
    private boolean optional;
    private boolean hidden;

    Quest(long id, Chapter chapter) {
        this.id = id;
        this.chapter = chapter;
    }

    public long getId() {
        return id;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isVisible(TeamData data) {
        return !hidden || data.isCompleted(this);
    }

    public Quest setOptional(boolean optional) {
        this.optional = optional;
        return this;
    }

    public Quest setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }
}
