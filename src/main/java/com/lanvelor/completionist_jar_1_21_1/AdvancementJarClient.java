/*
 * Client-only entry point: its constructor registers the jar block entity renderer, the
 * MarbleLayouts reload listener and the custom item renderer on the mod event bus, and a tooltip
 * hook on the game event bus. The tooltip hook asks the server to refresh jar item contents,
 * throttled by a single static timestamp.
 */
package com.lanvelor.completionist_jar_1_21_1;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@Mod(value = "completionist_jar_1_21_1", dist = Dist.CLIENT)
public class AdvancementJarClient {

	public AdvancementJarClient(IEventBus modEventBus) {
		modEventBus.addListener(EntityRenderersEvent.RegisterRenderers.class, this::registerRenderers);
		modEventBus.addListener(RegisterClientReloadListenersEvent.class, this::registerReloadListeners);
		modEventBus.addListener(RegisterClientExtensionsEvent.class, this::registerItemExtensions);
		NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, AdvancementJarClient::onTooltip);
	}

	// The jar items (and the quest jar item, when present) draw through the shared custom renderer.
	private void registerItemExtensions(RegisterClientExtensionsEvent event) {
		IClientItemExtensions extension = new IClientItemExtensions() {
			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return AdvancementJarItemRenderer.instance();
			}
		};
		// The quest jar item is registered only when QuestJar.item exists; the advancement jar
		// item is registered in either case.
		if (QuestJar.item != null) {
			event.registerItem(extension, ModBlocks.ADVANCEMENT_JAR_ITEM.get(), QuestJar.item.get());
		} else {
			event.registerItem(extension, ModBlocks.ADVANCEMENT_JAR_ITEM.get());
		}
	}

	// While a jar item's tooltip is shown, ask the server to refresh the jar
	// contents, rate-limited to a packet at most every 2 seconds.
	private static long lastRefreshRequest;

	private static void onTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		// Stops for tooltips with no player, on the logical server, for non-jar items, for jars
		// without stored contents, or when there is no server connection.
		if (event.getEntity() == null || !event.getEntity().level().isClientSide
				|| !(stack.getItem() instanceof JarItem)
				|| !stack.has(ModComponents.JAR_CONTENTS)
				|| Minecraft.getInstance().getConnection() == null) {
			return;
		}
		long now = Util.getMillis();
		// Example: with the last send at 1000 ms, tooltips at 2500 ms send nothing and a tooltip
		// at 3100 ms sends and moves the mark to 3100.
		if (now - lastRefreshRequest >= 2000) {
			lastRefreshRequest = now;
			PacketDistributor.sendToServer(RefreshJarItemsPayload.INSTANCE);
		}
	}

	private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerBlockEntityRenderer(ModBlocks.ADVANCEMENT_JAR_BE.get(),
				AdvancementJarBlockEntityRenderer::new);
	}

	/** Marble layouts reload together with the client resources. */
	private void registerReloadListeners(RegisterClientReloadListenersEvent event) {
		// A new MarbleLayouts instance is registered here; render and the item renderer read
		// layouts from MarbleLayouts after it reloads.
		event.registerReloadListener(new MarbleLayouts());
	}
}
