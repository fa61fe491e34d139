// Stand-in for NeoForge 21.1's ItemEntityPickupEvent, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;

    protected ItemEntityPickupEvent(Player player, ItemEntity itemEntity) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** A player picked up (some of) an item entity; the original stack is as it was before. */
    public static class Post extends ItemEntityPickupEvent {
        private final ItemStack originalStack;

        public Post(Player player, ItemEntity itemEntity, ItemStack originalStack) {
            super(player, itemEntity);
            this.originalStack = originalStack;
        }

        public ItemStack getOriginalStack() {
            return originalStack;
        }
    }
}
