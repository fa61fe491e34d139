// Stand-in for Minecraft 1.21.1's ChunkStatus, written for this build from the mod's calls; not the real game.
package net.minecraft.world.level.chunk.status;

/** The stand-in's chunks are either absent or fully generated. */
public enum ChunkStatus {
    EMPTY, FULL
}
