/*
 * Tests the jar item's tooltip and durability-style bar, and the refreshes that rewrite jar items
 * a player carries. jar() builds stacks with explicit contents, and live() gives the contents a
 * refresh should write for Steve against the three displayed advancements of Example's tree.
 * Refreshes are triggered by login, by earning, by tossing, by picking up and by a client tooltip.
 * Each case checks which stacks changed: those in the inventory, in an open chest, or on the
 * cursor. A jar owned by an offline player must stay as it was.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Example;

import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** The item tooltip, the item bar, and carried jar items kept fresh. */
class JarItemTest extends ServerTest {
    /**
     * Uses the short constructor, which leaves the jar type and the tabs to their defaults.
     */
    private static ItemStack jar(UUID owner, String name, int completed, int total) {
        ItemStack stack = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        stack.set(ModComponents.JAR_CONTENTS, new JarContents(owner, name, completed, total));
        return stack;
    }

    private static JarContents contents(ItemStack stack) {
        return stack.get(ModComponents.JAR_CONTENTS);
    }

    /** Steve's live contents with {@code completed} of the tree's three displayed advancements done. */
    private static JarContents live(ServerPlayer steve, int completed) {
        // The overall counts and the single story/root tab match, because the tree has only that
        // one root.
        return new JarContents(steve.getUUID(), "Steve", JarType.ADVANCEMENT, completed, 3,
                List.of(new ProgressSnapshot.Tab(ResourceLocation.withDefaultNamespace("story/root"), completed, 3)));
    }

    private AdvancementHolder advancement(String path) {
        return server.getAdvancements().get(ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * The player decides the side: a ServerPlayer yields a server tooltip and a LocalPlayer a
     * client one, which the last test relies on.
     */
    private static List<String> tooltip(ItemStack stack, Player player, boolean shift) {
        return stack.getTooltipLines(Item.TooltipContext.of(player.level()), player, new TooltipFlag.Default(false, shift))
                .stream().map(Component::getString).toList();
    }

    @Test
    void tooltipShowsOwnerAndProgressOrUnownedAndTheBuildingGuideWithShift() {
        ServerPlayer steve = Example.join(server, "Steve");

        // A jar without contents shows only its name, Unowned and the Shift hint.
        assertEquals(List.of("Advancement Jar", "Unowned", "Hold Shift for building help"),
                tooltip(new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()), steve, false));
        // With Shift held, 1 of 3 shows as 33% with no decimal, unlike Jade, and the sizes and
        // building guide follow.
        assertEquals(List.of("Advancement Jar", "Owner: Steve", "1 / 3 (33%)",
                "Sizes:",
                " Small (1×1×1): 1 jars, 100 marbles",
                " Medium (3×3×4): 34 jars, 300 marbles",
                " Large (6×6×8): 192 jars, 1000 marbles",
                "Building:",
                " Placing a jar on a column of complete rings fills the layer from your inventory",
                " Clicking a column's side with a jar builds on its top",
                " Sneak to place a single jar",
                " Use a jar to see its report"),
                tooltip(jar(steve.getUUID(), "Steve", 1, 3), steve, true));
    }

    @Test
    void itemBarIsAGoldShareOfThirteenPixelsHiddenWithoutAProgressTotal() {
        assertFalse(new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()).isBarVisible());
        // Contents with a total of 0 hide the bar, just as having no contents does.
        assertFalse(jar(UUID.randomUUID(), "Steve", 0, 0).isBarVisible());

        ItemStack half = jar(UUID.randomUUID(), "Steve", 1, 2);
        assertTrue(half.isBarVisible());
        // Half of 13 pixels is 6.5, and the bar is 7 wide.
        assertEquals(7, half.getBarWidth());
        assertEquals(0xE6C454, half.getBarColor());
    }

    @Test
    void loginAndEarningADisplayedAdvancementRefreshCarriedJarsButNotAnOfflineOwners() {
        ServerPlayer steve = Example.join(server, "Steve");
        // Steve's three stacks start at 0 of 0, so any refresh shows up as a total of 3.
        ItemStack held = jar(steve.getUUID(), "Steve", 0, 0);
        ItemStack inChest = jar(steve.getUUID(), "Steve", 0, 0);
        ItemStack onCursor = jar(steve.getUUID(), "Steve", 0, 0);
        // This UUID is built the way Example.join builds one, for a player named Alex who never
        // joins here, so the owner is always offline.
        ItemStack alexs = jar(UUID.nameUUIDFromBytes("Alex".getBytes()), "Alex", 5, 9);
        JarContents alexsBefore = contents(alexs);
        steve.getInventory().setItem(0, held);
        steve.getInventory().setItem(1, alexs);
        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(0, inChest);
        // The chest menu and the cursor stack are two places, outside the inventory, where a
        // carried jar must also be reached.
        steve.containerMenu = new ChestMenu(steve.getInventory(), chest);
        steve.containerMenu.setCarried(onCursor);

        // A hidden advancement refreshes nothing.
        steve.getAdvancements().award(advancement("recipes/misc/jar"), "has_glass");
        // The hidden advancement left the total at 0, so no refresh ran.
        assertEquals(0, contents(held).total());

        // Leaving and joining again triggers the login refresh.
        server.getPlayerList().remove(steve);
        server.getPlayerList().placeNewPlayer(steve);
        for (ItemStack stack : List.of(held, inChest, onCursor)) {
            assertEquals(live(steve, 0), contents(stack));
        }

        // Earned within the 40-tick cache window: the cache is dropped first.
        steve.getAdvancements().award(advancement("story/mine_stone"), "get_stone");
        for (ItemStack stack : List.of(held, inChest, onCursor)) {
            assertEquals(live(steve, 1), contents(stack));
        }
        // Alex's jar sits in Steve's own inventory but keeps its 5 of 9, because its owner is
        // offline.
        assertEquals(alexsBefore, contents(alexs));
    }

    @Test
    void tossedAndPickedUpJarsRefreshFromASnapshotKeptFortyTicks() {
        ServerPlayer steve = Example.join(server, "Steve");
        steve.getAdvancements().award(advancement("story/mine_stone"), "get_stone");

        // Tossing refreshes the dropped stack at once and takes a snapshot showing 1 of 3.
        ItemEntity tossed = steve.drop(jar(steve.getUUID(), "Steve", 0, 0), false);
        assertEquals(live(steve, 1), contents(tossed.getItem()));

        // Not seen until the snapshot taken at the toss is 40 ticks old.
        steve.getAdvancements().revoke(advancement("story/mine_stone"), "get_stone");
        // 39 ticks keep the snapshot younger than 40 ticks, so the revoke is not yet seen.
        for (int i = 0; i < 39; i++) {
            server.tickServer();
        }
        // A pickup inside the window still receives the snapshot's 1 of 3.
        new ItemEntity(steve.level(), 0, 100, 0, jar(steve.getUUID(), "Steve", 0, 0)).playerTouch(steve);
        assertEquals(live(steve, 1), contents(steve.getInventory().getItem(0)));

        // The 40th tick ages the snapshot out.
        server.tickServer();
        // Picking up something other than a jar refreshes nothing, so slot 0 keeps its 1.
        new ItemEntity(steve.level(), 0, 100, 0, new ItemStack(Items.STONE)).playerTouch(steve);
        assertEquals(live(steve, 1), contents(steve.getInventory().getItem(0)));
        // A jar pickup now takes a fresh snapshot with 0 and also rewrites the jar already held in
        // slot 0.
        new ItemEntity(steve.level(), 0, 100, 0, jar(steve.getUUID(), "Steve", 9, 9)).playerTouch(steve);
        assertEquals(live(steve, 0), contents(steve.getInventory().getItem(0)));
    }

    @Test
    void clientTooltipAsksTheServerToRefreshAtMostOnceInTwoSeconds() {
        ServerPlayer steve = Example.join(server, "Steve");
        steve.getAdvancements().award(advancement("story/mine_stone"), "get_stone");
        ItemStack first = jar(steve.getUUID(), "Steve", 0, 0);
        steve.getInventory().setItem(0, first);
        ClientLevel clientLevel = new ClientLevel();
        LocalPlayer client = new LocalPlayer(clientLevel, steve.getGameProfile());
        Minecraft.getInstance().join(new ClientPacketListener(steve), clientLevel, client);

        // A server-side tooltip and one of a jar without contents send nothing.
        tooltip(jar(steve.getUUID(), "Steve", 0, 0), steve, false);
        tooltip(new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()), client, false);
        assertEquals(0, contents(first).total());

        // The client's request refreshes the jars Steve carries on the server; the tooltip's own
        // stack is not in his inventory.
        tooltip(jar(steve.getUUID(), "Steve", 0, 0), client, false);
        assertEquals(live(steve, 1), contents(first));

        ItemStack second = jar(steve.getUUID(), "Steve", 2, 2);
        steve.getInventory().setItem(1, second);
        // A second tooltip within two seconds sends no request, so the newly carried 2 of 2 jar
        // keeps its total.
        tooltip(jar(steve.getUUID(), "Steve", 0, 0), client, true);
        assertEquals(2, contents(second).total());
    }
}
