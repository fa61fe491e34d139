// Stand-in for NeoForge 21.1's ItemTooltipEvent, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An item's tooltip was built. The player is null where there is none. */
public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;

    public ItemTooltipEvent(ItemStack itemStack, Player player) {
        super(player);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
