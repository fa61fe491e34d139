// Stand-in for Minecraft 1.21.1's CollisionContext, written for this build from the mod's calls; not the real game.
package net.minecraft.world.phys.shapes;

/** Who a shape is asked for; the stand-in's shapes are the same for everyone. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
