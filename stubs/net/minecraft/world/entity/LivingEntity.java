// Stand-in for Minecraft 1.21.1's LivingEntity, written for this build from the mod's calls; not the real game.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    @Override
    public boolean blocksBuilding() {
        return !isRemoved();
    }
}
