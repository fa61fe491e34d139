// Stand-in for Minecraft 1.21.1's ItemEntity, written for this build from the mod's calls; not the real game.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/** An item stack lying in the level. */
public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25f, 0.25f);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /** A player walks over the item: whatever fits goes into their inventory, and the pickup event follows. */
    public void playerTouch(Player player) {
        if (level().isClientSide || isRemoved() || item.isEmpty()) {
            return;
        }
        ItemStack original = item.copy();
        int before = item.getCount();
        player.getInventory().add(item);
        if (item.getCount() < before) {
            NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, original));
        }
        if (item.isEmpty()) {
            discard();
        }
    }
}
