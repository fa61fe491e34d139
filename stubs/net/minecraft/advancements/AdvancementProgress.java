// Stand-in for Minecraft 1.21.1's AdvancementProgress, written for this build from the mod's calls; not the real game.
package net.minecraft.advancements;

/** One player's progress on one advancement; the stand-in's advancements have a single criterion. */
public class AdvancementProgress {
    private boolean done;

    public boolean isDone() {
        return done;
    }

    /** Grants the criterion; true when that changed anything. */
    public boolean grantProgress(String criterion) {
        boolean changed = !done;
        done = true;
        return changed;
    }

    public boolean revokeProgress(String criterion) {
        boolean changed = done;
        done = false;
        return changed;
    }
}
