// Stand-in for Minecraft 1.21.1's ChestMenu, written for this build from the mod's calls; not the real game.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** A container screen: the container's slots, then the player's. */
public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(Inventory inventory, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            addSlot(new Slot(container, i));
        }
        addInventorySlots(inventory);
    }
}
