// Stand-in for NeoForge 21.1's ItemTossEvent, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** A player throws out an item; cancelling keeps it out of the level. */
public class ItemTossEvent extends EntityEvent implements ICancellableEvent {
    private final ItemEntity entity;

    public ItemTossEvent(ItemEntity entity, Player player) {
        super(entity);
        this.entity = entity;
    }

    @Override
    public ItemEntity getEntity() {
        return entity;
    }
}
