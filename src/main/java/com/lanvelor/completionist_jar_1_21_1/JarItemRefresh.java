package com.lanvelor.completionist_jar_1_21_1;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps carried and dropped jar items' stored progress in step with their owner's live progress.
 *
 * <p>Snapshots are cached per owner and jar type for {@value #COOLDOWN_TICKS} ticks, so many
 * jars of one owner share a single computation.
 */
final class JarItemRefresh {
    static final int COOLDOWN_TICKS = 40;

    private record Key(UUID owner, JarType type) {
    }

    private record Cached(ProgressSnapshot snapshot, long tick) {
    }

    /**
     * Keyed by owner and jar type, since one owner's advancement and quest jars show different
     * progress. Entries stay until they are invalidated, cleared, or replaced after the cooldown.
     */
    private static final Map<Key, Cached> SNAPSHOTS = new HashMap<>();

    private JarItemRefresh() {
    }

    /**
     * Refreshes every jar stack the player carries: their inventory, the non-inventory slots of
     * the open menu, and the stack on the cursor, then broadcasts the menu's changes.
     */
    static void refreshCarried(ServerPlayer player) {
        MinecraftServer server = player.server;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            refresh(server, inventory.getItem(i));
        }
        AbstractContainerMenu menu = player.containerMenu;
        for (Slot slot : menu.slots) {
            // Inventory slots were handled above; changed container slots are flagged for resync.
            if (!(slot.container instanceof Inventory) && refresh(server, slot.getItem())) {
                slot.setChanged();
            }
        }
        refresh(server, menu.getCarried());
        // Pushes the slot and cursor changes made above to the client in one pass.
        menu.broadcastChanges();
    }

    /** Refreshes a dropped jar item, replacing the entity's stack when it changed. */
    static void refreshDropped(ItemEntity entity) {
        if (entity.level().getServer() != null) {
            // Works on a copy that is set back on the entity only when it changed; an unchanged
            // copy is discarded.
            ItemStack stack = entity.getItem().copy();
            if (refresh(entity.level().getServer(), stack)) {
                entity.setItem(stack);
            }
        }
    }

    static void invalidate(UUID owner, JarType type) {
        SNAPSHOTS.remove(new Key(owner, type));
    }

    static void clearAll() {
        SNAPSHOTS.clear();
    }

    /**
     * Brings one jar stack's progress up to its owner's, preserving its owner and jar type.
     *
     * @return {@code true} if the stack changed
     */
    static boolean refresh(MinecraftServer server, ItemStack stack) {
        JarContents existing = stack.get(ModComponents.JAR_CONTENTS);
        // Only jar items with stored contents are refreshed; other stacks are left alone.
        if (existing == null || !(stack.getItem() instanceof JarItem)) {
            return false;
        }
        ProgressSnapshot source = snapshot(server, existing.owner(), existing.jarType());
        if (source == null) {
            return false;
        }

        JarContents refreshed = new JarContents(existing.owner(), existing.ownerName(), existing.jarType(),
            source.completed(), source.total(), source.tabs());
        // Record equality avoids re-setting an equal component and reporting a change on every
        // pass.
        if (refreshed.equals(existing)) {
            return false;
        }

        stack.set(ModComponents.JAR_CONTENTS, refreshed);
        return true;
    }

    /**
     * The owner's current progress for a jar type, or {@code null} when it can't be computed —
     * no quest data for a quest jar, or an advancement jar whose owner is offline.
     */
    private static ProgressSnapshot snapshot(MinecraftServer server, UUID owner, JarType type) {
        Key key = new Key(owner, type);
        long now = server.getTickCount();
        Cached cached = SNAPSHOTS.get(key);
        // A snapshot is reused while it is younger than the cooldown. One computed at tick 100
        // serves ticks 100–139 and is recomputed at 140.
        if (cached != null && now - cached.tick() < COOLDOWN_TICKS) {
            return cached.snapshot();
        }
        ProgressSnapshot snapshot;
        if (type == JarType.QUEST) {
            // Quest progress is always computed against the overworld, whichever level the stack
            // is in.
            snapshot = QuestJarProgress.compute(server.overworld(), owner);
            if (snapshot == ProgressSnapshot.EMPTY) {
                // With no quest data, stacks keep their stored values and nothing is cached.
                return null;
            }
        } else {
            ServerPlayer onlineOwner = server.getPlayerList().getPlayer(owner);
            if (onlineOwner == null) {
                // Advancement progress needs the owner online. Otherwise jars keep their last
                // stored values, and nothing is cached.
                return null;
            }
            snapshot = ProgressSnapshot.compute(onlineOwner);
        }
        SNAPSHOTS.put(key, new Cached(snapshot, now));
        return snapshot;
    }
}
