/*
 * Registers the quest jar block and item, installs the FTB Quests progress source, and refreshes
 * quest jars whenever a quest is completed. The static block fills the two deferred registers when
 * the class loads, which is before init can hand them to the mod event bus. After init, each
 * completed quest refreshes quest-type jar blocks and cached jar items for every member of the
 * completing team.
 */
package com.lanvelor.completionist_jar_1_21_1;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

final class QuestJarCompat {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("completionist_jar_1_21_1");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("completionist_jar_1_21_1");

    static {
        // The item supplier calls QuestJar.block.get() only when the item is built, so the block
        // must already be registered by then.
        QuestJar.block = BLOCKS.register("quest_jar",
                () -> new AdvancementJarBlock(AdvancementJarBlock.PROPERTIES));
        QuestJar.item = ITEMS.registerItem("quest_jar",
                props -> new JarItem(QuestJar.block.get(), props));
    }

    static void init(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        QuestJarProgress.install(FtbQuestProgressSource.INSTANCE);
        // Returning pass lets other listeners of the same event still handle it.
        ObjectCompletedEvent.QUEST.register(event -> {
            onQuestCompleted(event);
            return EventResult.pass();
        });
    }

    private static void onQuestCompleted(ObjectCompletedEvent.QuestEvent event) {
        // Without the teams manager loaded, the team cannot be looked up, so nothing is refreshed.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        // Refresh the quest jars and carried jar items of every member of the completing team.
        TeamData data = event.getData();
        if (data == null) return;
        FTBTeamsAPI.api().getManager().getTeamByID(data.getTeamId())
                .ifPresent(team -> team.getMembers().forEach(uuid -> {
                    AdvancementJarTracker.refreshRoots(uuid).forEach(be -> {
                        // A member can own several jar types, and only QUEST jars change when a
                        // quest is completed.
                        if (be.getJarType() == JarType.QUEST) be.refreshIfOwnerOnline();
                    });
                    // The cached item state is invalidated for every member, online or not, while
                    // the carried items are re-sent only to members that getPlayer finds on the
                    // server.
                    JarItemRefresh.invalidate(uuid, JarType.QUEST);
                    ServerPlayer online = ServerLifecycleHooks.getCurrentServer()
                            .getPlayerList().getPlayer(uuid);
                    if (online != null) JarItemRefresh.refreshCarried(online);
                }));
    }

    private QuestJarCompat() {}
}
