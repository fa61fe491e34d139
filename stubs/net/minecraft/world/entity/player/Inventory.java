// Stand-in for Minecraft 1.21.1's Inventory, written for this build from the mod's calls; not the real game.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots, the first nine the hotbar. */
public class Inventory extends SimpleContainer {
    public static final int SIZE = 36;

    public int selected;

    public Inventory(Player player) {
        super(SIZE);
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }

    /** Moves what fits of the stack into matching stacks, then empty slots; true when all of it went in. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack held = getItem(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (getItem(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                setItem(i, placed);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
