// Stand-in for Minecraft 1.21.1's ProfilerFiller, written for this build from the mod's calls; not the real game.
package net.minecraft.util.profiling;

/** A profiler handed to reload listeners; nothing here profiles, so it has no sections. */
public interface ProfilerFiller {
    /** The profiler that records nothing. */
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
