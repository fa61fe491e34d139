// Stand-in for Minecraft 1.21.1's VoxelShape, written for this build from the mod's calls; not the real game.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's shape, as one box in block space (0..1), or none. */
public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    /** The box; throws for an empty shape, as the game does. */
    public AABB bounds() {
        if (box == null) {
            throw new IllegalStateException("No bounds for empty shape.");
        }
        return box;
    }
}
