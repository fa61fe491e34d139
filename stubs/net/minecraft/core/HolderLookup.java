// Stand-in for Minecraft 1.21.1's HolderLookup, written for this build from the mod's calls; not the real game.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a save or sync may look entries up in; the stand-in's lookups go to BuiltInRegistries. */
    interface Provider {
    }
}
