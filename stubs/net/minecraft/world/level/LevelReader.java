// Stand-in for Minecraft 1.21.1's LevelReader, written for this build from the mod's calls; not the real game.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isLoaded(BlockPos pos);
}
