// Stand-in for Minecraft 1.21.1's ChunkAccess, written for this build from the mod's calls; not the real game.
package net.minecraft.world.level.chunk;

/** A 16×16 column of a level. */
public abstract class ChunkAccess {
    protected final int chunkX;
    protected final int chunkZ;

    protected ChunkAccess(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }
}
