// Stand-in for Minecraft 1.21.1's InventoryMenu, written for this build from the mod's calls; not the real game.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own inventory screen, open whenever no other menu is. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        addInventorySlots(inventory);
    }
}
