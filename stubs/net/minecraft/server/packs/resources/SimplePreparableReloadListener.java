// Stand-in for Minecraft 1.21.1's SimplePreparableReloadListener, written for this build from the mod's calls; not the real game.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload in two steps: read the resources into a {@code T}, then apply it. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public void reload(ResourceManager manager) {
        T prepared = prepare(manager, ProfilerFiller.INACTIVE);
        apply(prepared, manager, ProfilerFiller.INACTIVE);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
