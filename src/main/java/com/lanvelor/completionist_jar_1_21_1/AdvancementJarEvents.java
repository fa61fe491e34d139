package com.lanvelor.completionist_jar_1_21_1;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Event hooks that refresh jar blocks and jar items.
 */
public final class AdvancementJarEvents {
	private AdvancementJarEvents() {
	}

	/**
	 * A player earned a displayed advancement: refresh the advancement jars in the
	 * world that track them, and their carried jar items.
	 */
	public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
		// Advancements without display info never cause a refresh.
		if (!(event.getEntity() instanceof ServerPlayer player)
				|| event.getAdvancement() == null
				|| event.getAdvancement().value().display().isEmpty()) {
			return;
		}
		AdvancementJarTracker.refreshRoots(player.getUUID()).forEach(be -> {
			// Only advancement jars refresh here; quest jars among the roots are left as they are.
			if (be.getJarType() == JarType.ADVANCEMENT) {
				be.refreshIfOwnerOnline();
			}
		});
		// Carried/held/stored item jars of the same owner.
		JarItemRefresh.invalidate(player.getUUID(), JarType.ADVANCEMENT);
		JarItemRefresh.refreshCarried(player);
	}

	/** Bring a joining player's jars in the world and carried jar items up to date. */
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// On login every root refreshes whatever its jar type, unlike the advancement handler
			// above.
			AdvancementJarTracker.refreshRoots(player.getUUID()).forEach(AdvancementJarBlockEntity::refreshIfOwnerOnline);
			JarItemRefresh.refreshCarried(player);
		}
	}

	/** Refresh the contents of a tossed item. */
	public static void onItemToss(ItemTossEvent event) {
		JarItemRefresh.refreshDropped(event.getEntity());
	}

	/** A player picked up a jar item: refresh the jars they carry. */
	public static void onItemPickup(ItemEntityPickupEvent.Post event) {
		// The original stack is checked because the item entity's own stack may already be emptied
		// by the pickup.
		if (event.getPlayer() instanceof ServerPlayer player && event.getOriginalStack().getItem() instanceof JarItem) {
			JarItemRefresh.refreshCarried(player);
		}
	}
}
