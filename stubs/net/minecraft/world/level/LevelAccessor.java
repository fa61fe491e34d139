// Stand-in for Minecraft 1.21.1's LevelAccessor, written for this build from the mod's calls; not the real game.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
