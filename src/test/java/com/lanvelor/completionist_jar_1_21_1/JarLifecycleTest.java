/*
 * Tests a jar block from placement through progress, reports, drops and persistence to clean-up,
 * on the overworld of the shared server. Each test places its jar on a stone floor through
 * Example.use, so the block's own placement code runs. It then drives earnings, logins, breaking
 * and saving, and checks the block entity, the dropped item, chat messages and sent packets. The
 * last test stops the shared server and assigns a new one to ServerTest's server field.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import example.Example;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Placing, progress, the report, drops, persistence and clean-up. */
class JarLifecycleTest extends ServerTest {
    private static final BlockPos FLOOR = new BlockPos(4, 63, 4);
    /**
     * A jar placed on the floor's top face always lands here, one block up.
     */
    private static final BlockPos JAR = FLOOR.above();
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("story/root");

    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void setUp() {
        level = server.overworld();
        level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        steve = Example.join(server, "Steve");
    }

    private AdvancementHolder advancement(String path) {
        return server.getAdvancements().get(ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * Clicking the floor's top face places the held item at JAR; the cast fails if no jar block
     * entity ends up there.
     */
    private AdvancementJarBlockEntity place(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Example.use(player, FLOOR, Direction.UP);
        return (AdvancementJarBlockEntity) level.getBlockEntity(JAR);
    }

    private static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.getReceivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void placedJarCountsItsOwnersDisplayedAdvancementsAndReportsThem() {
        AdvancementJarBlockEntity jar = place(steve, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        assertEquals(steve.getUUID(), jar.getOwner());
        assertEquals("Steve", jar.getOwnerName());
        // The root and its two displayed children count; the advancement without display does not.
        assertEquals(List.of(new ProgressSnapshot.Tab(ROOT, 0, 3)), jar.getProgress().tabs());

        steve.getAdvancements().award(advancement("story/mine_stone"), "get_stone");
        assertEquals(1, jar.getProgress().completed());

        // Empty hand, then another item, then another player: each gets the report.
        Example.use(steve, JAR, Direction.NORTH);
        // 1 / 3 appears as 33% in chat, followed by one line per tab: its title and counts.
        assertEquals("Advancement Jar (Steve): 1 / 3 (33%)\nMinecraft: 1 / 3", lastMessage(steve));
        steve.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        Example.use(steve, JAR, Direction.NORTH);
        // Two messages in all, the earlier report and this one, so holding a stick still yields
        // the report.
        assertEquals(2, steve.getReceivedMessages().size());
        ServerPlayer alex = Example.join(server, "Alex");
        Example.use(alex, JAR, Direction.NORTH);
        // Alex gets the same report and sees Steve named as the owner.
        assertTrue(lastMessage(alex).startsWith("Advancement Jar (Steve): 1 / 3"));
    }

    @Test
    void storedContentsWinOverThePlacerAndNoPlacerLeavesTheJarUnowned() {
        UUID owner = UUID.randomUUID();
        ItemStack stored = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        // The owner UUID matches no player, so this owner is offline from the start.
        stored.set(ModComponents.JAR_CONTENTS, new JarContents(owner, "Notch", JarType.ADVANCEMENT, 5, 8,
                List.of(new ProgressSnapshot.Tab(ROOT, 5, 8))));
        // Steve places the jar, but the owner stored on the item is kept.
        AdvancementJarBlockEntity jar = place(steve, stored);
        assertEquals(owner, jar.getOwner());
        // The owner is offline, so the stored progress stays.
        assertFalse(jar.refreshIfOwnerOnline());
        assertEquals(5, jar.getProgress().completed());
        // 5 / 8 is 62.5%, reported as 62%.
        assertEquals("Advancement Jar (Notch): 5 / 8 (62%)\nMinecraft: 5 / 8", jar.buildReport().getString());

        BlockPos other = JAR.offset(1, 0, 0);
        level.setBlock(other, ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState(), Block.UPDATE_ALL);
        // A null placer and an item without contents leave the second jar with no owner.
        ModBlocks.ADVANCEMENT_JAR.get().setPlacedBy(level, other, level.getBlockState(other), null,
                new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        Example.use(steve, other, Direction.NORTH);
        assertNull(((AdvancementJarBlockEntity) level.getBlockEntity(other)).getOwner());
        assertEquals("This jar has no owner yet.", lastMessage(steve));
    }

    @Test
    void onlyDisplayedEarningsAndLoginsRefreshAndAnOfflineOwnerKeepsTheCache() {
        AdvancementJarBlockEntity jar = place(steve, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        steve.getAdvancements().award(advancement("story/mine_stone"), "get_stone");
        // The revoke and then the hidden award each change Steve's advancements without refreshing
        // the jar.
        steve.getAdvancements().revoke(advancement("story/mine_stone"), "get_stone");
        steve.getAdvancements().award(advancement("recipes/misc/jar"), "has_glass");
        assertEquals(1, jar.getProgress().completed(), "revoking and undisplayed earnings refresh nothing");

        server.getPlayerList().remove(steve);
        // With Steve gone, the call returns false and the jar keeps its last value of 1.
        assertFalse(jar.refreshIfOwnerOnline());
        assertEquals(1, jar.getProgress().completed());
        server.getPlayerList().placeNewPlayer(steve);
        // Rejoining recomputes the jar, and mine_stone was revoked, so it drops to 0.
        assertEquals(0, jar.getProgress().completed(), "login refreshes the owner's jars");
    }

    @Test
    void breakingDropsTheJarWithItsContentsAndReplacingRestoresIt() {
        AdvancementJarBlockEntity jar = place(steve, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        steve.getAdvancements().award(advancement("story/smelt_iron"), "iron");
        JarContents expected = new JarContents(steve.getUUID(), "Steve", JarType.ADVANCEMENT, 1, 3,
                List.of(new ProgressSnapshot.Tab(ROOT, 1, 3)));
        // The pick-block stack carries the same contents that the dropped item will carry.
        assertEquals(expected, jar.getBlockState().getBlock().getCloneItemStack(level, JAR, jar.getBlockState())
                .get(ModComponents.JAR_CONTENTS));

        level.destroyBlock(JAR, true);
        // Every item entity in the level is counted, so exactly one means breaking the jar dropped
        // only the jar.
        List<ItemStack> drops = level.getEntities().stream()
                .filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem()).toList();
        assertEquals(1, drops.size());
        assertEquals(expected, drops.get(0).get(ModComponents.JAR_CONTENTS));

        server.getPlayerList().remove(steve);
        // Steve is offline, so when Alex places the dropped item it keeps Steve as owner and
        // restores the stored tabs instead of computing new ones.
        AdvancementJarBlockEntity again = place(Example.join(server, "Alex"), drops.get(0));
        assertEquals(steve.getUUID(), again.getOwner());
        assertEquals(expected.tabs(), again.getProgress().tabs());
    }

    @Test
    void stateSurvivesSavingSyncingAndBothCodecs() {
        AdvancementJarBlockEntity jar = place(steve, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        // Earning a displayed advancement refreshes the jar, which both changes the saved state
        // and sends the sync packet checked below.
        steve.getAdvancements().award(advancement("story/root"), "crafted");
        CompoundTag saved = jar.saveWithFullMetadata(level.registryAccess());
        AdvancementJarBlockEntity loaded = new AdvancementJarBlockEntity(JAR, jar.getBlockState());
        loaded.loadWithComponents(saved, level.registryAccess());
        assertEquals(steve.getUUID(), loaded.getOwner());
        assertEquals("Steve", loaded.getOwnerName());
        assertEquals(jar.getProgress(), loaded.getProgress());
        // The refresh synced the jar to the players watching it.
        List<?> sent = steve.connection.getSentPackets();
        // The sync is the last packet Steve received; it carries the position, the progress under
        // "Progress" and the owner under "Owner".
        ClientboundBlockEntityDataPacket update = (ClientboundBlockEntityDataPacket) sent.get(sent.size() - 1);
        assertEquals(JAR, update.getPos());
        assertEquals(jar.getProgress(), ProgressSnapshot.fromNbt(update.getTag().getCompound("Progress")));
        assertEquals(steve.getUUID(), update.getTag().getUUID("Owner"));

        for (JarContents contents : List.of(jar.toItemStack().get(ModComponents.JAR_CONTENTS),
                new JarContents(UUID.randomUUID(), "Alex", 2, 9))) {
            assertEquals(contents, JarContents.CODEC.parse(NbtOps.INSTANCE,
                    JarContents.CODEC.encodeStart(NbtOps.INSTANCE, contents).getOrThrow()).getOrThrow());
            ByteBuf buf = Unpooled.buffer();
            JarContents.STREAM_CODEC.encode(buf, contents);
            assertEquals(contents, JarContents.STREAM_CODEC.decode(buf));
            // The stream codec has to consume every byte it wrote, leaving nothing in the buffer.
            assertFalse(buf.isReadable());
        }
        // jar_type and tabs may be missing; the owner may not.
        JsonObject json = JarContents.CODEC.encodeStart(JsonOps.INSTANCE, new JarContents(UUID.randomUUID(), "A", 1, 2))
                .getOrThrow().getAsJsonObject();
        json.remove("jar_type");
        // A missing jar_type decodes as ADVANCEMENT.
        assertEquals(JarType.ADVANCEMENT, JarContents.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow().jarType());
        json.remove("owner");
        // Without an owner, parsing fails instead of yielding an unowned jar.
        assertTrue(JarContents.CODEC.parse(JsonOps.INSTANCE, json).error().isPresent());
    }

    @Test
    void unloadingALevelOrStoppingTheServerDropsTrackedState() {
        AdvancementJarBlockEntity jar = place(steve, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        // Only the Unload event is posted, with the server still running, and it removes the
        // level's jars from tracking.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertTrue(AdvancementJarTracker.ownedBy(steve.getUUID()).isEmpty());
        steve.getAdvancements().award(advancement("story/mine_stone"), "get_stone");
        // The award lands after the unload, so the jar stays at 0.
        assertEquals(0, jar.getProgress().completed(), "an unloaded level's jars are no longer refreshed");
        ItemStack carried = jar.toItemStack();
        // A carried copy can still be refreshed, and refresh reports true.
        assertTrue(JarItemRefresh.refresh(server, carried));

        // The item cache from this server must not answer for the next one.
        server.stopServer();
        // The shared field now points to the new server, which the test base uses from here on.
        server = Example.startServer();
        ServerPlayer fresh = Example.join(server, "Steve");
        // Example.join derives the UUID from the name, so the new Steve has the same UUID as
        // before.
        carried.set(ModComponents.JAR_CONTENTS, new JarContents(fresh.getUUID(), "Steve", 3, 3));
        assertTrue(JarItemRefresh.refresh(server, carried));
        // On the old server Steve had earned mine_stone, so an answer from its cache would give 1;
        // the new server's Steve has earned nothing, so the refresh writes 0.
        assertEquals(0, carried.get(ModComponents.JAR_CONTENTS).completed());
    }
}
