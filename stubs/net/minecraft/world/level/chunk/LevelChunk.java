// Stand-in for Minecraft 1.21.1's LevelChunk, written for this build from the mod's calls; not the real game.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A loaded chunk: a view of its level's blocks inside the chunk's columns. */
public class LevelChunk extends ChunkAccess {
    public enum EntityCreationType {
        IMMEDIATE, QUEUED, CHECK
    }

    private final Level level;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        super(chunkX, chunkZ);
        this.level = level;
    }

    /** The block entity at a position of this chunk; the stand-in never creates one on lookup. */
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        return pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ ? level.getBlockEntity(pos) : null;
    }
}
