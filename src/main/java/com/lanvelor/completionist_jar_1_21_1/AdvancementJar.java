/*
 * Sets up the mod when it loads. It registers data components, blocks, items and block-entity
 * types on the mod event bus, along with the creative-tab and payload listeners. Gameplay event
 * handlers go on the global NeoForge bus. Tracked jar state is cleared when the server stops, or
 * per level when a server level unloads.
 */
package com.lanvelor.completionist_jar_1_21_1;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

@Mod(AdvancementJar.MODID)
public class AdvancementJar {

    public static final String MODID = "completionist_jar_1_21_1";
    public static final Logger LOGGER = LogUtils.getLogger();

    public AdvancementJar(IEventBus modEventBus) {
        ModComponents.COMPONENTS.register(modEventBus);

        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModBlocks.BLOCK_ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(ModBlocks::addCreative);

        NeoForge.EVENT_BUS.addListener(AdvancementJarEvents::onAdvancementEarned);
        NeoForge.EVENT_BUS.addListener(AdvancementJarEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(AdvancementJarEvents::onItemToss);
        NeoForge.EVENT_BUS.addListener(AdvancementJarEvents::onItemPickup);
        // Payload registration listens on the mod bus, unlike the gameplay handlers above.
        modEventBus.addListener(RefreshJarItemsPayload::register);

        // Drop the tracked state when the server stops, and per level on unload.
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> {
            AdvancementJarTracker.clearAll();
            JarItemRefresh.clearAll();
        });
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, event -> {
            // Client levels are skipped; only server levels are passed to the tracker.
            if (event.getLevel() instanceof ServerLevel level) {
                AdvancementJarTracker.clearLevel(level);
            }
        });

        // QuestJarCompat is only reached when the ftbquests mod is loaded.
        if (ModList.get().isLoaded("ftbquests")) {
            QuestJarCompat.init(modEventBus);
        }
    }
}
