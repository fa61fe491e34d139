package com.lanvelor.completionist_jar_1_21_1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-game verification (real `GameTestHelper`, not a fake harness) of the advancement jar: crafting
 * and placement, the small jar hitbox, ownership, the per-tab progress cache and its refresh triggers
 * (right-click, login, earning), offline reports from cached values, tooltips and item components,
 * the marble layouts, medium and large structure merges and breaks, mass building, and the optional
 * quest jar through a fake progress source.
 */
@GameTestHolder("completionist_jar_1_21_1")
public class AdvancementJarGameTests {
    /**
     * Namespace of the test advancements: root, a_displayed and b_hidden are displayed, and
     * c_recipe has no display.
     */
    private static final String TEST_NS = "completionist_jar_1_21_1_gametest";
    /**
     * The jar cell of the "jar" template. Item placements aim at the block below it, face up.
     */
    private static final BlockPos JAR_POS = new BlockPos(1, 1, 1);
    /**
     * The test tab is keyed by its root advancement id, which checkTab matches breakdown entries
     * against.
     */
    private static final ResourceLocation TAB_ROOT = ResourceLocation.parse("completionist_jar_1_21_1_gametest:root");

    /** Sanity gametest: proves the structure template loads and block placement works on a simple block. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void smoke(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, Blocks.DIAMOND_BLOCK);
        // succeedWhen retries the assertion every tick until it passes or the test times out.
        helper.succeedWhen(() -> helper.assertBlockPresent(Blocks.DIAMOND_BLOCK, pos));
    }

    /** The single jar recipe is registered, shaped 3x3 with the designed inputs, and yields the jar block. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarCraftableRecipe(GameTestHelper helper) {
        RecipeHolder<?> holder = helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.parse("completionist_jar_1_21_1:advancement_jar"))
                .orElseThrow(() -> new AssertionError("crafting recipe not registered"));
        check(holder.value() instanceof ShapedRecipe, "recipe is not shaped");
        ShapedRecipe recipe = (ShapedRecipe) holder.value();
        check(recipe.getWidth() == 3 && recipe.getHeight() == 3, "recipe must be a 3x3 grid");

        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        check(ingredients.size() == 9, "recipe must span a full 3x3 grid");
        ItemStack ironStack = new ItemStack(Items.IRON_INGOT);
        ItemStack glassStack = new ItemStack(Items.GLASS);
        // Shaped ingredients are row-major, with index = row * 3 + column, and the messages give
        // (column, row). The grid is an iron top centre, glass on both sides of an empty middle,
        // and a full glass bottom row.
        check(ingredients.get(0).isEmpty(), "cell (0,0) must be empty");
        check(ingredients.get(1).test(ironStack), "cell (1,0) must be iron lid");
        check(ingredients.get(2).isEmpty(), "cell (2,0) must be empty");
        check(ingredients.get(3).test(glassStack), "cell (0,1) must be glass");
        check(ingredients.get(4).isEmpty(), "cell (1,1) must be empty");
        check(ingredients.get(5).test(glassStack), "cell (2,1) must be glass");
        check(ingredients.get(6).test(glassStack), "cell (0,2) must be glass");
        check(ingredients.get(7).test(glassStack), "cell (1,2) must be glass");
        check(ingredients.get(8).test(glassStack), "cell (2,2) must be glass");

        check(recipe.getResultItem(helper.getLevel().registryAccess()).is(ModBlocks.ADVANCEMENT_JAR_ITEM),
                "result must be the jar item");

        ServerPlayer placer = helper.makeMockServerPlayerInLevel();
        ItemStack jarStack = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        placer.getAbilities().mayBuild = true;
        placer.setItemInHand(InteractionHand.MAIN_HAND, jarStack);
        // The scan below finds the placed jar wherever it landed and keeps the last match.
        helper.placeAt(placer, jarStack, new BlockPos(1, 0, 1), Direction.UP);
        boolean found = false;
        BlockPos foundAt = null;
        for (BlockPos candidate : BlockPos.betweenClosed(new BlockPos(0, 0, 0), new BlockPos(8, 6, 8))) {
            if (helper.getLevel().getBlockState(helper.absolutePos(candidate)).is(ModBlocks.ADVANCEMENT_JAR.get())) {
                found = true;
                foundAt = candidate.immutable();
            }
        }
        check(found, "placing the jar item did not place an Advancement Jar block");
        if (helper.getLevel().getBlockEntity(helper.absolutePos(foundAt)) instanceof AdvancementJarBlockEntity be) {
            check(placer.getUUID().equals(be.getOwner()), "item placement must set the placer as owner");
        }

        helper.succeed();
    }

    /** The placed jar's hitbox is not a full cube and stays in one block. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarHitbox(GameTestHelper helper) {
        // A null collision context is passed, so the jar's getShape must not depend on it. 0.125 =
        // 2/16, 0.75 = 12/16 and 0.875 = 14/16 of a block: x and z run 2..14 px at the full 16 px
        // height.
        VoxelShape shape = ModBlocks.ADVANCEMENT_JAR.get().getShape(ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState(),
                helper.getLevel(), helper.absolutePos(JAR_POS), null);

        check(!shape.isEmpty(), "jar has an empty shape");
        check(Math.abs(shape.min(Direction.Axis.X) - 0.125) < 0.01, "jar must start ~2px inside on X");
        check(Math.abs(shape.min(Direction.Axis.Z) - 0.125) < 0.01, "jar must start ~2px inside on Z");
        check(Math.abs(shape.max(Direction.Axis.X) - shape.min(Direction.Axis.X) - 0.75) < 0.01,
                "jar must be ~12px wide");
        check(Math.abs(shape.max(Direction.Axis.Y) - shape.min(Direction.Axis.Y) - 1.0) < 0.01,
                "jar must be 16px tall");
        check(Math.abs(shape.max(Direction.Axis.X) - 0.875) < 0.01, "jar must end ~14px on X");

        helper.succeed();
    }

    /**
     * Render-to-hitbox guard (complements {@link #jarHitbox}, which pins the shape): the small marble
     * layout's glass body must span the jar's hitbox in BLOCK space, so the glass the player sees is
     * exactly what they can walk into.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void jarRenderBoundsAlignedWithHitbox(GameTestHelper helper) {
        MarbleLayout.Box3 glass = MarbleLayout.fromJson(layoutAsset(helper)).jar().glass();
        // Model pixels 2..14 out of 16 on x and z.
        check(glass.x0() == 2f && glass.z0() == 2f && glass.x1() == 14f && glass.z1() == 14f,
                "glass body must span model x/z 2..14, got " + glass);

        // Model pixels -> block units (/16); with the shape's own x/z formula the two must coincide.
        VoxelShape shape = ModBlocks.ADVANCEMENT_JAR.get().getShape(
                ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState(), helper.getLevel(), helper.absolutePos(JAR_POS), null);
        // 2 / 16 = 0.125 and 14 / 16 = 0.875, the bounds that jarHitbox pins.
        check(Math.abs(glass.x0() / 16f - (float) shape.min(Direction.Axis.X)) < 0.01f,
                "glass min X in block space must equal the hitbox min X");
        check(Math.abs(glass.x1() / 16f - (float) shape.max(Direction.Axis.X)) < 0.01f,
                "glass max X in block space must equal the hitbox max X");
        check(Math.abs(glass.z0() / 16f - (float) shape.min(Direction.Axis.Z)) < 0.01f,
                "glass min Z in block space must equal the hitbox min Z");
        check(Math.abs(glass.z1() / 16f - (float) shape.max(Direction.Axis.Z)) < 0.01f,
                "glass max Z in block space must equal the hitbox max Z");

        helper.succeed();
    }

    /** The small layout JSON straight from the resources: packaged jar, else the source tree. */
    private static JsonObject layoutAsset(GameTestHelper helper) {
        // Same lookup order as langAsset: classpath first, then the relative source path.
        try (InputStream in = MarbleLayout.class
                .getResourceAsStream("/assets/completionist_jar_1_21_1/marble_layout/small.json")) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Path path = Path.of("src/main/resources/assets/completionist_jar_1_21_1/marble_layout/small.json");
        check(Files.exists(path), "marble_layout/small.json not reachable from classpath or cwd");
        try (Reader reader = Files.newBufferedReader(path)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A player who places the jar becomes its owner. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarPlacingPlayerBecomesOwner(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);

        AdvancementJarBlockEntity be = jar(helper);
        check(owner.getUUID().equals(be.getOwner()), "placed jar owner is not the placing player");
        check(be.getOwnerName().equals(owner.getGameProfile().getName()), "placed jar owner name is wrong");

        helper.succeed();
    }

    /** Completed advancements are counted per tab from the owner's live server-side advancements. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarProgressCacheCounts(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);
        AdvancementJarBlockEntity be = jar(helper);
        // Every grant refreshes the cache right away, so the counts can be read straight after it.
        check(be.getProgress().completed() == 0, "fresh owner must have nothing completed");

        // a vanilla displayed advancement (any namespace, no test-tab) still counts once granted
        grantAll(helper, owner, "minecraft", "story/root");
        check(be.getProgress().completed() == 1, "vanilla displayed advancement must count (any namespace)");

        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        // 1 vanilla + root + a_displayed = 3 overall. The test tab counts only its own 2 of its 3
        // displayed advancements (root, a_displayed, b_hidden).
        check(be.getProgress().completed() == 3,
                "displayed advancements must count, got " + be.getProgress().completed());
        checkTab(be, 2, 3, "per-tab must show 2/3 for the test tab after root + visible granted");

        // a recipe (no-display) advancement is excluded from both the totals and the per-tab breakdown
        grantAll(helper, owner, TEST_NS, "c_recipe");
        check(be.getProgress().completed() == 3, "no-display recipe advancement must not count");
        checkTab(be, 2, 3, "per-tab must not include the no-display advancement");

        grantAll(helper, owner, TEST_NS, "b_hidden");
        check(be.getProgress().completed() == 4, "hidden displayed advancement must count");
        checkTab(be, 3, 3, "per-tab must reach 3/3 with the hidden advancement");

        // The expected total counts displayed advancements across the whole server tree, in every
        // namespace.
        int displayed = 0;
        for (AdvancementNode node : helper.getLevel().getServer().getAdvancements().tree().nodes()) {
            if (node.holder().value().display().isPresent()) displayed++;
        }
        check(be.getProgress().total() == displayed,
                "total must equal displayed advancement count, expected " + displayed + ", got " + be.getProgress().total());
        // Uses the same percent helper, so this pins how completed and total are wired in, not the
        // rounding itself.
        check(be.getProgress().percent() == ProgressSnapshot.percent(be.getProgress().completed(), displayed),
                "percent must be floor(completed*100/total)");

        helper.succeed();
    }

    /** Every jar size gains at least one marble for each +1% of progress. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void everyPercentAddsAMarble(GameTestHelper helper) {
        // A total of 100 makes completed equal to the percent. With floor rounding, any capacity
        // of at least 100 gains a marble per percent; 300 gains 3 and 1000 gains 10.
        for (JarSize size : JarSize.values()) {
            for (int percent = 0; percent < 100; percent++) {
                int before = ProgressSnapshot.filledMarbles(percent, 100, size.marbles());
                int after = ProgressSnapshot.filledMarbles(percent + 1, 100, size.marbles());
                check(after > before, size.id() + " jar must gain a marble from " + percent
                        + "% to " + (percent + 1) + "%");
            }
        }
        helper.succeed();
    }

    /** The fill is completed/total measured against the jar's marble capacity. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarMarbleCount(GameTestHelper helper) {
        // pure glue: 1/3 -> 33 of 100, and the edges 0% -> 0, 100% -> 100
        check(0 == ProgressSnapshot.filledMarbles(0, 100, 100), "0% must show 0 marbles");
        // Floor, not round: 1/3 of 100 is 33.3 and gives 33, and 999/1000 of 100 is 99.9 and gives
        // 99. A zero total gives 0 instead of dividing by zero.
        check(33 == ProgressSnapshot.filledMarbles(1, 3, 100), "33% must show 33 marbles");
        check(99 == ProgressSnapshot.filledMarbles(999, 1000, 100), "99.9% must show 99 marbles");
        check(100 == ProgressSnapshot.filledMarbles(1000, 1000, 100), "100% must show 100 marbles");
        check(0 == ProgressSnapshot.filledMarbles(0, 0, 100), "empty jar must show 0 marbles");

        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);
        AdvancementJarBlockEntity be = jar(helper);

        // grant every displayed advancement -> completed == total -> marble count == MAX
        int granted = grantAllDisplayed(helper, owner);
        check(granted > 0, "no displayed advancements to grant");
        check(be.getProgress().completed() == be.getProgress().total(),
                "all displayed earned, completed must equal total");
        check(be.getProgress().percent() == 100, "all displayed earned must be 100%");
        check(100 == be.getProgress().filledMarbles(AdvancementJarBlockEntity.MARBLE_CAPACITY),
                "full jar must read 100 marbles");

        // revoke one -> after refresh (useBlock) the displayed set is no longer fully earned -> < MAX
        revokeFirstDisplayed(helper, owner);
        // Revoking is not a refresh trigger, so the owner's use is what pulls the lower count into
        // the cache.
        helper.useBlock(JAR_POS, owner);
        check(be.getProgress().completed() == be.getProgress().total() - 1,
                "after revoking one, completed must be total-1");
        check(be.getProgress().percent() < 100, "below 100% earned must not be full");
        check(be.getProgress().filledMarbles(AdvancementJarBlockEntity.MARBLE_CAPACITY) < 100,
                "below 100% earned must not fill the jar");

        helper.succeed();
    }

    /** A fresh jar's update tag carries the owner's progress so clients see it on load, and a cache change produces a fresh update packet. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarProgressSyncsViaUpdateTag(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);
        AdvancementJarBlockEntity be = jar(helper);

        // Progress, Completed and Total are the update-tag key names this test pins.
        CompoundTag tag = be.getUpdateTag(helper.getLevel().registryAccess());
        check(tag.contains("Progress"), "update tag must carry the progress snapshot");
        check(tag.getCompound("Progress").getInt("Completed") == 0, "fresh jar update tag completed must be 0");
        check(tag.getCompound("Progress").getInt("Total") == be.getProgress().total(), "fresh jar update tag total mismatch");

        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        check(2 == be.getProgress().completed(), "setup: expected 2 completed");

        tag = be.getUpdateTag(helper.getLevel().registryAccess());
        check(tag.getCompound("Progress").getInt("Completed") == 2, "update tag must track completed after earn");

        // getUpdatePacket is called twice here, and each call must yield a packet whose tag equals
        // the current getUpdateTag.
        check(be.getUpdatePacket() != null, "cache change must produce a client update packet");
        ClientboundBlockEntityDataPacket packet = (ClientboundBlockEntityDataPacket) be.getUpdatePacket();
        CompoundTag packetTag = packet.getTag();
        check(packetTag.equals(tag), "update packet tag must equal the update tag");
        check(packetTag.getCompound("Progress").getInt("Completed") == 2, "update packet tag must carry progress");

        // A full jar syncs too: completed == total encodes a full marble count on the client.
        grantAllDisplayed(helper, owner);
        tag = be.getUpdateTag(helper.getLevel().registryAccess());
        int completed = tag.getCompound("Progress").getInt("Completed");
        int total = tag.getCompound("Progress").getInt("Total");
        check(completed == total && completed > 0, "full jar must have completed all displayed advancements");
        // completed == total fills the jar whatever the size of total.
        check(100 == ProgressSnapshot.filledMarbles(completed, total, 100),
                "full progress in the update tag must encode 100 marbles");

        helper.succeed();
    }

    /**
     * The cache keeps its values until a refresh trigger; right-clicking refreshes it and reports all
     * tabs in chat (translatable header, per-tab lines, plain owner name), even when the clicker is not
     * the owner.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarRightClickReport(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        ServerPlayer clicker = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);
        AdvancementJarBlockEntity be = jar(helper);

        // cache fresh: 2 of 3 (root + one visible)
        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        check(2 == be.getProgress().completed(), "setup: expected 2 completed");

        // revoking does not touch the cache until something refreshes it
        revokeAll(helper, owner, TEST_NS, "root");
        check(2 == be.getProgress().completed(), "cache must keep last cached values until a refresh trigger");

        // right-click by another player refreshes from LIVE data and prints the report
        helper.useBlock(JAR_POS, clicker);
        check(1 == be.getProgress().completed(), "right-click did not refresh the cache, got " + be.getProgress().completed());

        Component report = be.buildReport();
        String json = Component.Serializer.toJson(report, helper.getLevel().registryAccess());
        // Checking the serialized JSON tests the keys and arguments rather than the text, which
        // depends on the language.
        check(json.contains("advancement_jar.report.header"), "report header must be translatable, got " + json);
        check(json.contains(owner.getGameProfile().getName()), "report must name the owner");
        check(json.contains("advancement_jar.report.line"), "report must have a translatable per-tab line");
        // The tab title comes from the display of the test tab's root advancement.
        check(json.contains("Advancement Jar Test Tab"), "per-tab line must carry the tab title");

        helper.succeed();
    }

    /** The owner's login is a refresh trigger for the cache. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarLoginRefresh(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);
        AdvancementJarBlockEntity be = jar(helper);

        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        check(2 == be.getProgress().completed(), "setup: expected 2 completed");
        revokeAll(helper, owner, TEST_NS, "root");
        check(2 == be.getProgress().completed(), "setup: cache should be stale after revoke");

        // Posting the event straight to the bus runs the login listener without a real connection.
        NeoForge.EVENT_BUS.post(
                new PlayerEvent.PlayerLoggedInEvent(owner));

        check(1 == be.getProgress().completed(), "login did not refresh the cache, got " + be.getProgress().completed());

        helper.succeed();
    }

    /** An offline owner's jar keeps showing the cached count and report, and all progress survives an NBT round-trip (world save). */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarOfflineCacheAndNbtRoundTrip(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);
        AdvancementJarBlockEntity be = jar(helper);

        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        check(2 == be.getProgress().completed(), "setup: expected 2 completed");

        // save -> load into a fresh block entity with a DIFFERENT, offline owner: the cached count and
        // the report (owner name, per-tab lines) must survive
        CompoundTag tag = be.saveWithFullMetadata(helper.getLevel().registryAccess());
        // A random UUID matches no online player, so the loaded jar's owner is offline. Owner and
        // OwnerName must match the key names the block entity saves.
        UUID offlineOwner = UUID.randomUUID();
        tag.putUUID("Owner", offlineOwner);
        tag.putString("OwnerName", "OfflineOwner");

        BlockPos pos2 = new BlockPos(3, 1, 1);
        helper.setBlock(pos2, ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState());
        AdvancementJarBlockEntity be2 = (AdvancementJarBlockEntity) helper.getBlockEntity(pos2);
        check(be2 != null, "no second jar block entity");
        // Replaces the second jar's fresh state with the saved one, progress included.
        be2.loadWithComponents(tag, helper.getLevel().registryAccess());

        check(offlineOwner.equals(be2.getOwner()), "round-trip lost owner uuid");
        check("OfflineOwner".equals(be2.getOwnerName()), "round-trip lost owner name");
        check(2 == be2.getProgress().completed(), "round-trip lost completed");
        check(be2.getProgress().total() == be.getProgress().total(), "round-trip lost total");
        checkTab(be2, 2, 3, "round-trip lost the per-tab entry for the test tab");

        // cache only, never compute: an offline owner is reported from cached OfflineOwner/2/3
        check(!be2.refreshIfOwnerOnline(), "offline owner must not refresh");
        check(2 == be2.getProgress().completed(), "offline refresh changed cached values");
        String json = Component.Serializer.toJson(be2.buildReport(), helper.getLevel().registryAccess());
        check(json.contains("advancement_jar.report.header"), "offline report must be translatable");
        check(json.contains("OfflineOwner"), "offline report must use cached owner name");
        check(json.contains("advancement_jar.report.line"), "offline report must include per-tab lines");

        helper.succeed();
    }

    /**
     * Breaking a placed jar drops the jar item, and that item carries the owner + cached progress as a
     * {@code JarContents} component.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarBreakDropKeepsOwnerAndProgress(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);
        AdvancementJarBlockEntity be = jar(helper);

        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        int completed = be.getProgress().completed();
        int total = be.getProgress().total();
        check(2 == completed, "setup: expected 2 completed");
        checkTab(be, 2, 3, "setup: jar should have cached per-tab 2/3 for the test tab");

        // Break the jar: the drop must keep owner + cached progress (not a blank jar)
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        // Drops are on and the breaker is the source. The drop is then found as an item entity.
        helper.getLevel().destroyBlock(helper.absolutePos(JAR_POS), true, breaker);

        ItemStack drop = findJarDrop(helper);
        check(drop.is(ModBlocks.ADVANCEMENT_JAR_ITEM.get()), "breaking the jar must drop the jar item");
        JarContents contents = drop.get(ModComponents.JAR_CONTENTS);
        check(contents != null, "drop must carry the owner + cached progress component");
        check(owner.getUUID().equals(contents.owner()), "drop must keep the original owner");
        check(owner.getGameProfile().getName().equals(contents.ownerName()), "drop must keep the original owner name");
        check(completed == contents.completed(), "drop must keep the cached completed count");
        check(total == contents.total(), "drop must keep the cached total");
        checkTab(contents.tabs(), 2, 3, "drop must carry the per-tab breakdown");

        helper.succeed();
    }

    /**
     * After the jar item was dropped and its owner went offline, re-placing it by another player
     * restores the owner and cached progress from the item's component -- so the offline report still
     * shows the owner's name and cached count, with zero recomputation.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarRePlacedByOtherKeepsOwner(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        placeJarAs(helper, owner);
        AdvancementJarBlockEntity be = jar(helper);

        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        int completed = be.getProgress().completed();
        int total = be.getProgress().total();
        check(2 == completed, "setup: expected 2 completed");
        checkTab(be, 2, 3, "setup: jar should have cached per-tab 2/3 for the test tab");

        // Drop the jar (simulates being picked up / stored), then take the owner offline.
        helper.getLevel().destroyBlock(helper.absolutePos(JAR_POS), true, null);
        ItemStack drop = findJarDrop(helper);
        checkTab(drop.get(ModComponents.JAR_CONTENTS).tabs(), 2, 3, "drop must carry the per-tab breakdown");
        // Off the player list, the owner is offline, so nothing can refresh from live data.
        helper.getLevel().getServer().getPlayerList().remove(owner);

        // Re-place the dropped item with a DIFFERENT online player: owner + cache must follow the item.
        ServerPlayer rePlacer = helper.makeMockServerPlayerInLevel();
        rePlacer.getAbilities().mayBuild = true;
        rePlacer.setItemInHand(InteractionHand.MAIN_HAND, drop);
        // Uses the dropped stack itself, so its JAR_CONTENTS decide the owner, not the player
        // placing it.
        helper.placeAt(rePlacer, drop, new BlockPos(1, 0, 1), Direction.UP);

        AdvancementJarBlockEntity placed = jar(helper);
        check(owner.getUUID().equals(placed.getOwner()), "re-placed jar must keep the original owner");
        check(owner.getGameProfile().getName().equals(placed.getOwnerName()), "re-placed jar must keep the original owner name");
        check(completed == placed.getProgress().completed(), "re-placed jar must restore the cached completed");
        check(total == placed.getProgress().total(), "re-placed jar must restore the cached total");
        checkTab(placed, 2, 3, "re-placed jar must restore the per-tab breakdown");

        // The owner is offline, so the report is built from the restored cache: original name, cached count.
        String json = Component.Serializer.toJson(placed.buildReport(), helper.getLevel().registryAccess());
        check(json.contains("advancement_jar.report.header"), "offline re-placed report must be translatable");
        check(json.contains(owner.getGameProfile().getName()), "offline re-placed report must use the original owner name");
        check(json.contains("advancement_jar.report.line"), "offline re-placed report must include per-tab lines");
        check(json.contains("Advancement Jar Test Tab"), "offline re-placed report per-tab line must carry the tab title");

        helper.succeed();
    }

    /** An UNOWNED jar item placed by a player becomes owned by that player. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarUnownedPlaceAdoptsPlacer(GameTestHelper helper) {
        ServerPlayer placer = helper.makeMockServerPlayerInLevel();
        placer.getAbilities().mayBuild = true;

        // A fresh crafted jar carries no owner component.
        ItemStack freshJar = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        check(freshJar.get(ModComponents.JAR_CONTENTS) == null, "fresh jar item must be unowned");

        placer.setItemInHand(InteractionHand.MAIN_HAND, freshJar);
        helper.placeAt(placer, freshJar, new BlockPos(1, 0, 1), Direction.UP);

        AdvancementJarBlockEntity placed = jar(helper);
        check(placer.getUUID().equals(placed.getOwner()), "unowned jar placed by a player must adopt that player");
        check(placer.getGameProfile().getName().equals(placed.getOwnerName()), "adopted owner name is wrong");
        helper.succeed();
    }

    /** Reset-to-empty: the shapeless recipe turns ONE jar back into an unowned, empty jar. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarResetRecipeYieldsUnowned(GameTestHelper helper) {
        RecipeHolder<?> holder = helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.parse("completionist_jar_1_21_1:reset_advancement_jar"))
                .orElseThrow(() -> new AssertionError("reset recipe not registered"));
        check(holder.value() instanceof ShapelessRecipe, "reset recipe must be shapeless");
        ShapelessRecipe recipe = (ShapelessRecipe) holder.value();

        // Exactly one ingredient: the jar.
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        check(ingredients.size() == 1, "reset recipe must take exactly one jar");
        check(ingredients.get(0).test(new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get())),
                "reset recipe must take the jar item");
        check(recipe.getResultItem(helper.getLevel().registryAccess()).is(ModBlocks.ADVANCEMENT_JAR_ITEM.get()),
                "reset recipe must return a jar item");

        // Assembling from an OWNED jar yields a jar WITHOUT the JAR_CONTENTS component -> unowned.
        ItemStack owned = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        owned.set(ModComponents.JAR_CONTENTS, new JarContents(UUID.randomUUID(), "OwnerName", 2, 3));
        // A 1x1 input holding only the owned jar. assemble must give a jar without the component.
        CraftingInput input = CraftingInput.of(1, 1, List.of(owned));
        check(recipe.matches(input, helper.getLevel()), "reset recipe must match a single owned jar");
        ItemStack result = recipe.assemble(input, helper.getLevel().registryAccess());
        check(result.is(ModBlocks.ADVANCEMENT_JAR_ITEM.get()), "reset must return a jar item");
        check(result.get(ModComponents.JAR_CONTENTS) == null, "reset recipe output must be unowned (no owner component)");

        helper.succeed();
    }

    /** Item tooltip shows the owner and the cached progress only once an owner's progress is cached. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void jarTooltipShowsOwnerAndProgress(GameTestHelper helper) {
        // An unowned jar's tooltip just says it is unowned.
        List<Component> tooltip = new ArrayList<>();
        // TooltipContext.EMPTY carries no registries, so the tooltip must render from the
        // component alone.
        ModBlocks.ADVANCEMENT_JAR.get().appendHoverText(
                new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()),
                Item.TooltipContext.EMPTY, tooltip, TooltipFlag.Default.NORMAL);
        String unownedJson = String.join(",",
                tooltip.stream().map(c -> Component.Serializer.toJson(c, helper.getLevel().registryAccess())).toList());
        check(unownedJson.contains("advancement_jar.tooltip.unowned"), "unowned tooltip must be translatable, got " + unownedJson);

        // An owned jar's tooltip names the owner AND shows the cached progress (completed/total percent).
        ItemStack owned = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        owned.set(ModComponents.JAR_CONTENTS, new JarContents(UUID.randomUUID(), "Alice", 2, 3));
        tooltip.clear();
        ModBlocks.ADVANCEMENT_JAR.get().appendHoverText(owned,
                Item.TooltipContext.EMPTY, tooltip, TooltipFlag.Default.NORMAL);
        String ownedJson = String.join(",",
                tooltip.stream().map(c -> Component.Serializer.toJson(c, helper.getLevel().registryAccess())).toList());
        check(ownedJson.contains("advancement_jar.tooltip.owner"), "owner tooltip must be translatable, got " + ownedJson);
        check(ownedJson.contains("advancement_jar.tooltip.progress"), "progress tooltip must be translatable, got " + ownedJson);
        check(ownedJson.contains("Alice"), "tooltip must show the owner name");
        check(ownedJson.contains("66"), "tooltip must show 2 / 3 (66%), got " + ownedJson); // 2/3 = 66%

        helper.succeed();
    }

    /**
     * Every value in the packaged {@code en_us.json} uses only the specifiers
     * {@link TranslatableContents} can format ({@code %s}, {@code %n$s} and the literal {@code %%}),
     * and every value with a specifier actually resolves instead of falling back to the raw text.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void langValuesFormatUnderTranslatableContents(GameTestHelper helper) {
        JsonObject lang = langAsset();
        check(!lang.entrySet().isEmpty(), "en_us.json is empty");

        for (Map.Entry<String, JsonElement> entry : lang.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().getAsString();

            // Anything other than %s, %n$s or %% -- e.g. %d or %1$d -- cannot be formatted.
            List<String> forbidden = forbiddenSpecifiers(value);
            check(forbidden.isEmpty(),
                    key + " uses specifier(s) TranslatableContents cannot format ("
                            + forbidden + "): " + value);

            // Resolving with placeholder args must not fall back to the raw value.
            if (value.indexOf('%') >= 0) {
                // The raw value doubles as the fallback, so getting it back unchanged means the
                // specifiers were not substituted. A value whose only '%' sits in %% still passes,
                // since "50%%" resolves to "50%".
                String resolved = Component.translatableWithFallback(key, value, derivedArgs(value)).getString();
                check(!resolved.equals(value),
                        key + " did not resolve under TranslatableContents (fell back to raw): '"
                                + value + "' -> '" + resolved + "'");
            }
        }
        helper.succeed();
    }

    /**
     * The real report / tooltip / Jade lang values resolve to readable strings with plain names and
     * numbers -- never the literal specifiers.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void reportAndTooltipResolveReadable(GameTestHelper helper) {
        JsonObject lang = langAsset();

        // Report header -> plain name + numbers.
        String header = Component.translatableWithFallback(
                "advancement_jar.report.header", lang.get("advancement_jar.report.header").getAsString(),
                "Steve", 12, 16, 75).getString();
        // 12 / 16 = 75%. The arguments follow the header's order: owner, completed, total,
        // percent.
        check("Advancement Jar (Steve): 12 / 16 (75%)".equals(header),
                "report header must read 'Advancement Jar (Steve): 12 / 16 (75%)', got: " + header);

        // Per-tab line -> plain tab title + numbers.
        String line = Component.translatableWithFallback(
                "advancement_jar.report.line", lang.get("advancement_jar.report.line").getAsString(),
                Component.literal("Story"), 12, 16).getString();
        // A Component argument must render as its plain text.
        check("Story: 12 / 16".equals(line), "per-tab line must read 'Story: 12 / 16', got: " + line);

        // Tooltip progress -> numbers only.
        String tip = Component.translatableWithFallback(
                "advancement_jar.tooltip.progress", lang.get("advancement_jar.tooltip.progress").getAsString(),
                12, 16, 75).getString();
        check("12 / 16 (75%)".equals(tip), "tooltip progress must read '12 / 16 (75%)', got: " + tip);

        // Jade lines: plain owner name; numbers + one-decimal percent.
        String jadeOwner = Component.translatableWithFallback(
                "advancement_jar.jade.owner", lang.get("advancement_jar.jade.owner").getAsString(),
                "Steve").getString();
        check("Owner: Steve".equals(jadeOwner), "Jade owner line must read 'Owner: Steve', got: " + jadeOwner);
        String jadeAdv = Component.translatableWithFallback(
                "advancement_jar.jade.progress.advancements",
                lang.get("advancement_jar.jade.progress.advancements").getAsString(),
                12, 16, "75.0").getString();
        // The one-decimal percent arrives as a ready-made string, not a number.
        check("12 / 16 advancements (75.0%)".equals(jadeAdv),
                "Jade progress line must read '12 / 16 advancements (75.0%)', got: " + jadeAdv);
        helper.succeed();
    }

    /** JarContents survives both the persistent CODEC and the network STREAM_CODEC unchanged. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void jarContentsCodecRoundTrip(GameTestHelper helper) {
        // Covers both constructors: the full one with a type and two tabs, and the short one that
        // carries no tabs.
        JarContents quest = new JarContents(UUID.randomUUID(), "Alice", JarType.QUEST, 3, 4,
                List.of(new ProgressSnapshot.Tab(TAB_ROOT, 2, 3),
                        new ProgressSnapshot.Tab(ResourceLocation.parse("minecraft:story/root"), 1, 1)));
        JarContents advancement = new JarContents(UUID.randomUUID(), "Bob", 1, 4);
        for (JarContents original : List.of(quest, advancement)) {
            Tag encoded = JarContents.CODEC.encodeStart(NbtOps.INSTANCE, original).getOrThrow();
            JarContents persistent = JarContents.CODEC.parse(NbtOps.INSTANCE, encoded).getOrThrow();
            check(original.equals(persistent), "CODEC round-trip changed the contents");

            // A plain unpooled buffer is enough, so STREAM_CODEC needs no registry access.
            ByteBuf buf = Unpooled.buffer();
            JarContents.STREAM_CODEC.encode(buf, original);
            JarContents streamed = JarContents.STREAM_CODEC.decode(buf);
            check(original.equals(streamed), "STREAM_CODEC round-trip changed the contents");
            // Nothing left unread means decode consumed exactly what encode wrote.
            check(!buf.isReadable(), "STREAM_CODEC must be balanced (fully consumed)");

            check(persistent.equals(streamed), "CODEC and STREAM_CODEC must reconstruct the same contents");
            check(persistent.jarType() == original.jarType(), "round-trip must carry the jar type");
            // Only the short-form contents may come back without tabs.
            check(!persistent.tabs().isEmpty() || original.equals(advancement),
                    "round-trip must carry the per-tab breakdown");
        }
        helper.succeed();
    }

    /**
     * Same coordinates as L_ORIGIN, but used with the "merge" template. The medium box spans
     * M_ORIGIN to M_ORIGIN + (2, 3, 2).
     */
    private static final BlockPos M_ORIGIN = new BlockPos(1, 1, 1); // lowest corner of the medium shell

    /**
     * Medium merge: with 33 of the 34 shell cells placed, no jar joins a structure, and placing the
     * FINAL shell cell merges the whole shell into one medium structure with the lowest corner as master.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumHollowShellMergesWhenCompleted(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();

        // Every placement goes through the item and runs the merge check, yet none may merge while
        // one hull cell is missing.
        for (int i = 0; i < shell.size() - 1; i++) placeJarItem(helper, owner, shell.get(i));
        for (int i = 0; i < shell.size() - 1; i++) {
            check(!mediumJar(helper, shell.get(i)).isPart(),
                    "incomplete shell must not merge before the last jar");
        }

        // The final cell is M_ORIGIN + (2, 3, 2), the top far corner.
        placeJarItem(helper, owner, shell.get(shell.size() - 1));
        assertMediumStructure(helper, shell, "hollow shell must merge into one medium structure");

        helper.succeed();
    }

    /** Medium merge: a solid 3x3x4 (interior too) also forms one medium structure; the interior places free. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumSolidBlockMerges(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        // The interior goes first; with no shell around it, it cannot merge. The last shell cell
        // then finds a solid box of 36 jars.
        for (BlockPos interior : mediumInterior()) placeJarItem(helper, owner, interior);          // little jars, free
        for (BlockPos cell : mediumShell()) placeJarItem(helper, owner, cell);

        List<BlockPos> all = new ArrayList<>(mediumShell());
        all.addAll(mediumInterior());
        assertMediumStructure(helper, all, "solid 3x3x4 must merge into one medium structure");

        helper.succeed();
    }

    /** Different owners must not merge: a full shell whose final cell belongs to someone else stays free small jars. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumMixedOwnersDoNotMerge(GameTestHelper helper) {
        ServerPlayer ownerA = helper.makeMockServerPlayerInLevel();
        ServerPlayer ownerB = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();

        for (int i = 0; i < shell.size() - 1; i++) placeJarItem(helper, ownerA, shell.get(i));
        placeJarItem(helper, ownerB, shell.get(shell.size() - 1)); // mixed owner -> no merge

        for (BlockPos cell : shell) {
            check(!mediumJar(helper, cell).isPart(), "mixed owners must not merge");
        }
        helper.succeed();
    }

    /** A non-jar block inside the 3x3x4 prevents the merge even when the whole shell is placed. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumInteriorBlockPreventsMerge(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();

        for (int i = 0; i < shell.size() - 1; i++) placeJarItem(helper, owner, shell.get(i));
        helper.setBlock(mediumInterior().get(0), Blocks.STONE.defaultBlockState()); // block a center cell
        placeJarItem(helper, owner, shell.get(shell.size() - 1));

        for (BlockPos cell : shell) {
            check(!mediumJar(helper, cell).isPart(), "a non-jar interior block must prevent the merge");
        }
        helper.succeed();
    }

    /**
     * Breaking one part drops a small jar carrying the owner + the CACHED structure progress, and the
     * surviving 33 jars each split back into their own free small jar.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumBreakPartDropsAndReforms(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        for (BlockPos cell : mediumShell()) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, mediumShell(), "setup: shell must merge");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        int completed = master.getProgress().completed();
        int total = master.getProgress().total();

        BlockPos part = M_ORIGIN.offset(2, 3, 2); // a top-corner part
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        helper.getLevel().destroyBlock(helper.absolutePos(part), true, breaker);

        // Only the broken cell drops; the freed survivors stay in place, so exactly one jar item
        // is expected.
        ItemStack drop = findJarDropNear(helper, part);
        JarContents contents = drop.get(ModComponents.JAR_CONTENTS);
        check(contents != null, "broken part must drop a small jar with owner + cached progress");
        check(owner.getUUID().equals(contents.owner()), "drop must keep the original owner");
        check(owner.getGameProfile().getName().equals(contents.ownerName()), "drop must keep the owner name");
        check(completed == contents.completed(), "drop must carry the cached structure completed");
        check(total == contents.total(), "drop must carry the cached structure total");

        for (BlockPos cell : mediumShell()) {
            if (cell.equals(part)) continue;
            check(!mediumJar(helper, cell).isPart(), "remaining jars must return to small jars after the break");
        }
        helper.succeed();
    }

    /**
     * Breaking an interior part of a solid medium leaves a complete shell plus one interior jar, which
     * immediately RE-FORMS a medium structure at the same lowest corner.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumBreakInteriorPartReformsStructure(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        for (BlockPos interior : mediumInterior()) placeJarItem(helper, owner, interior);
        for (BlockPos cell : mediumShell()) placeJarItem(helper, owner, cell);
        List<BlockPos> all = new ArrayList<>(mediumShell());
        all.addAll(mediumInterior());
        assertMediumStructure(helper, all, "setup: solid shell must merge");

        // (1, 1, 1) from M_ORIGIN, the lower of the two interior cells.
        BlockPos interiorPart = mediumInterior().get(0);
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        helper.getLevel().destroyBlock(helper.absolutePos(interiorPart), true, breaker);

        // The dropped small jar still carries the owner.
        ItemStack drop = findJarDropNear(helper, interiorPart);
        JarContents dropContents = drop.get(ModComponents.JAR_CONTENTS);
        check(dropContents != null && owner.getUUID().equals(dropContents.owner()),
                "interior part must drop its small jar");

        // The shell re-forms as one medium structure at the SAME origin.
        List<BlockPos> remaining = new ArrayList<>(mediumShell());
        remaining.add(mediumInterior().get(1)); // the second, untouched interior cell joins the shell
        assertMediumStructure(helper, remaining, "remaining jars must re-form into one medium structure");
        AdvancementJarBlockEntity newMaster = mediumJar(helper, M_ORIGIN);
        check(newMaster.isMaster(), "re-formed structure must be mastered at the lowest corner");

        helper.succeed();
    }

    /**
     * Right-clicking ANY part of a structure opens the SAME report as the master: owner, header and a
     * line per tab, with the structure's progress.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumAnyPartRightClickReportsStructureProgress(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        for (BlockPos cell : mediumShell()) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, mediumShell(), "setup: shell must merge");

        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        check(2 == master.getProgress().completed(),
                "structure progress must refresh after an advancement is granted");

        BlockPos part = M_ORIGIN.offset(2, 0, 2); // a non-master part (a bottom corner)
        AdvancementJarBlockEntity partJar = mediumJar(helper, part);
        check(!part.equals(M_ORIGIN), "test needs a non-master part");
        ServerPlayer clicker = helper.makeMockServerPlayerInLevel();
        // The clicker is not the owner, yet the part's report must still come from the structure's
        // cache.
        helper.useBlock(part, clicker);
        check(partJar.getProgress().completed() == master.getProgress().completed(),
                "a part must reach the structure progress");

        String json = Component.Serializer.toJson(partJar.buildReport(), helper.getLevel().registryAccess());
        check(json.contains(owner.getGameProfile().getName()), "part report must name the owner");
        check(json.contains("advancement_jar.report.header"), "part report must be a translatable header");
        check(json.contains("advancement_jar.report.line"), "part report must include per-tab lines");
        String masterJson = Component.Serializer.toJson(master.buildReport(), helper.getLevel().registryAccess());
        check(masterJson.equals(json), "part report must equal the master's report");

        helper.succeed();
    }

    /** Every part of a merged structure has a full-block shape, while a free small jar keeps its 12px-wide one. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumPartHitboxesAreFullBlock(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        for (BlockPos cell : mediumShell()) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, mediumShell(), "setup: shell must merge");

        for (BlockPos cell : mediumShell()) {
            check(fullBlockShape(helper, cell), "part must have a full-block hitbox at " + cell);
        }
        // contrast: a FREE small jar keeps its 2px-walled shape
        BlockPos free = new BlockPos(5, 0, 5); // outside the merge cells
        placeJarItem(helper, owner, free);
        VoxelShape shape = ModBlocks.ADVANCEMENT_JAR.get().getShape(
                ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState(), helper.getLevel(), helper.absolutePos(free), null);
        check(Math.abs(shape.max(Direction.Axis.X) - shape.min(Direction.Axis.X) - 0.75) < 0.01,
                "free small jar must keep the 12px-wide jar hitbox");

        helper.succeed();
    }

    /**
     * The medium marble layout holds 300 marbles, its glass spans x/z 6..42 and y 0..52 in model
     * pixels, and the shared capacity math fills it from 0 to 300.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void mediumLayoutAssetHas300Marbles(GameTestHelper helper) {
        MarbleLayout medium = MarbleLayout.fromJson(mediumLayoutAsset(helper));

        // A capacity of 300 is 3 marbles per percent of progress.
        check(medium.count() == 300, "medium layout must hold 300 marbles");
        check(medium.marbles().size() == 300, "medium layout slot list must be size 300");
        MarbleLayout.Box3 glass = medium.jar().glass();
        // Model pixels. The large layout's 12..84 and 0..104 are exactly twice these values.
        check(glass.x0() == 6f && glass.z0() == 6f && glass.x1() == 42f && glass.z1() == 42f,
                "medium glass must span three blocks at 16px/block, got " + glass);
        check(glass.y0() == 0f && glass.y1() == 52f,
                "medium glass must stand on the block below and span four blocks tall, got " + glass);

        // shared math, capacity 300
        check(300 == ProgressSnapshot.filledMarbles(100, 100, 300), "full medium jar must read 300 marbles");
        check(0 == ProgressSnapshot.filledMarbles(0, 100, 300), "empty medium jar must read 0 marbles");

        helper.succeed();
    }

    /**
     * The large box spans L_ORIGIN to L_ORIGIN + (5, 7, 5).
     */
    private static final BlockPos L_ORIGIN = new BlockPos(1, 1, 1); // lowest corner of the large shell

    /**
     * Large merge: with 191 of the 192 shell cells placed, no jar joins a structure, and placing the
     * final cell merges the whole 6x6x8 shell into one large structure with the lowest corner as
     * master; every part carries the large structure size.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void largeHollowShellMergesWhenCompleted(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = largeShell();

        // Each of the 191 placements runs the merge check without forming anything.
        for (int i = 0; i < shell.size() - 1; i++) placeJarItem(helper, owner, shell.get(i));
        for (int i = 0; i < shell.size() - 1; i++) {
            check(!largeJar(helper, shell.get(i)).isPart(),
                    "incomplete shell must not merge before the last jar");
        }

        placeJarItem(helper, owner, shell.get(shell.size() - 1));
        assertLargeStructure(helper, "hollow shell must merge into one large structure", shell);

        helper.succeed();
    }

    /**
     * Large merge: a FULLY solid 6x6x8 (288 jars) makes exactly ONE large structure, never several
     * mediums. The interior jars are placed first and stay free until the shell is complete.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void largeSolidBlockFormsOneLargeJar(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        buildSolidLarge(helper, owner);
        assertLargeStructure(helper, "solid 6x6x8 must form one large jar, not several mediums", allLargeCells());

        helper.succeed();
    }

    /**
     * Breaking ONE part of a solid large dissolves it: a 3x3x4 at the lowest corner re-forms as a
     * medium, no large survives, and leftover cells that cannot hold a medium become free small jars.
     * The broken part drops a small jar carrying the owner + cached progress.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void largeBreakShellPartReformsToMediumAndSmalls(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        // The owner is online and has earned 2 before building, so the merged structure starts at
        // that count.
        buildSolidLarge(helper, owner);
        assertLargeStructure(helper, "setup: solid 6x6x8 must form one large", allLargeCells());
        AdvancementJarBlockEntity master = largeJar(helper, L_ORIGIN);
        check(2 == master.getProgress().completed(), "structure progress must carry the granted advancements");
        int completed = master.getProgress().completed();
        int total = master.getProgress().total();

        // (3, 0, 3) lies just outside cornerMediumBox (offsets 0..2), so that solid 3x3x4 survives
        // whole and re-forms as a medium.
        BlockPos part = L_ORIGIN.offset(3, 0, 3); // a floor part
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        helper.getLevel().destroyBlock(helper.absolutePos(part), true, breaker);

        ItemStack drop = findJarDropNear(helper, part);
        JarContents contents = drop.get(ModComponents.JAR_CONTENTS);
        check(contents != null, "broken large part must drop a small jar with owner + cached progress");
        check(owner.getUUID().equals(contents.owner()), "drop must keep the original owner");
        check(owner.getGameProfile().getName().equals(contents.ownerName()), "drop must keep the owner name");
        check(completed == contents.completed(), "drop must carry the cached structure completed");
        check(total == contents.total(), "drop must carry the cached structure total");

        assertMediumStructure(helper, cornerMediumBox(), "a valid 3x3x4 remainder must re-form as one medium");
        boolean hasFreeSmall = false;
        for (BlockPos cell : allLargeCells()) {
            if (cell.equals(part)) continue;
            AdvancementJarBlockEntity be = largeJar(helper, cell);
            check(be.getStructureSize() != JarSize.LARGE, "no large jar may survive after the break at " + cell);
            if (!be.isPart()) {
                hasFreeSmall = true;
            } else {
                check(be.getStructureSize() == JarSize.MEDIUM, "survivor part must be a medium at " + cell);
            }
        }
        check(hasFreeSmall, "leftover cells that cannot hold a medium must become free small jars");

        helper.succeed();
    }

    /**
     * Breaking ONE cell of a hollow large shell reverts every remaining jar to a free small jar, and
     * the drop carries the cached progress unchanged.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void largeBreakHollowShellReformsToSmalls(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        for (BlockPos cell : largeShell()) placeJarItem(helper, owner, cell);
        assertLargeStructure(helper, "setup: hollow shell must form one large", largeShell());
        AdvancementJarBlockEntity master = largeJar(helper, L_ORIGIN);
        int completed = master.getProgress().completed();
        int total = master.getProgress().total();

        // Every 3x3x4 hull inside the 6x6x8 would need some of the empty interior cells, so every
        // survivor is expected free.
        BlockPos part = L_ORIGIN.offset(1, 0, 1); // a floor part
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        helper.getLevel().destroyBlock(helper.absolutePos(part), true, breaker);

        ItemStack drop = findJarDropNear(helper, part);
        JarContents contents = drop.get(ModComponents.JAR_CONTENTS);
        check(contents != null, "broken large part must drop a small jar");
        check(owner.getUUID().equals(contents.owner()), "drop must keep the original owner");
        check(completed == contents.completed(), "drop must carry the cached structure completed");
        check(total == contents.total(), "drop must carry the cached structure total");
        for (BlockPos cell : largeShell()) {
            if (cell.equals(part)) continue;
            check(!largeJar(helper, cell).isPart(), "remaining jars must return to small jars after the break");
        }

        helper.succeed();
    }

    // --- mass building ---------------------------------------------------

    /**
     * Medium mass-build: on a 3x3 floor, each click on the floor's top lays a whole ring layer, and the
     * last click lays the solid lid that closes the shell -- jars are used exactly per placed cell, and
     * no structure forms before the lid.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void massBuildLaysMediumLayers(GameTestHelper helper) {
        ServerPlayer owner = survivalBuilder(helper, 64);
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) placeJarItem(helper, owner, M_ORIGIN.offset(dx, 0, dz));
        }
        // The base was placed crouched from fresh stacks, so the inventory is reset to 64 before
        // anything is counted.
        survivalBuilder(owner, 64); // a fresh stack

        // Clicking at y + 1 lays the 8-cell ring on the 3x3 floor: 64 - 8 = 56 left.
        clickLayer(helper, owner, M_ORIGIN.offset(0, 1, 0)); // ring layer on the floor
        for (BlockPos cell : mediumShell()) {
            if (cell.getY() != M_ORIGIN.getY() + 1) continue;
            check(!mediumJar(helper, cell).isPart(), "a ring layer alone must not merge at " + cell);
        }
        helper.assertBlockPresent(Blocks.AIR, M_ORIGIN.offset(1, 1, 1)); // the interior stays open
        check(56 == jarsIn(owner), "one ring layer must use 8 jars, the clicked one included");

        clickLayer(helper, owner, M_ORIGIN.offset(0, 2, 0)); // ring layer on top
        // y + 3 is the top of a 4-high medium, so this layer is laid solid: 56 - 8 - 9 = 39.
        clickLayer(helper, owner, M_ORIGIN.offset(0, 3, 0)); // solid lid closes the shell
        assertMediumStructure(helper, mediumShell(), "base + two rings + lid must merge into one medium");
        check(39 == jarsIn(owner), "rings and the solid lid must use 8 + 8 + 9 jars");

        helper.succeed();
    }

    /**
     * Large mass-build: on a full 6x6 base layer, six ring layers and the 36-cell lid use 156 jars.
     * No structure may form before the lid.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void massBuildLaysLargeLayers(GameTestHelper helper) {
        ServerPlayer owner = survivalBuilder(helper, 64);
        for (int dx = 0; dx < 6; dx++) {
            for (int dz = 0; dz < 6; dz++) placeJarItem(helper, owner, L_ORIGIN.offset(dx, 0, dz));
        }
        // 192 jars in hand. Six rings of 36 - 16 = 20 cells plus the 36-cell lid use 156, leaving
        // 36.
        survivalBuilder(owner, 192); // 3 fresh stacks

        for (int layer = 1; layer < 8; layer++) {
            clickLayer(helper, owner, L_ORIGIN.offset(0, layer, 0));
            // Layer 7 is the lid. Every layer below it is a ring and must not merge.
            if (layer < 7) {
                check(!largeJar(helper, L_ORIGIN.offset(0, layer, 0)).isPart(),
                        "no structure may form before the lid, layer " + layer);
            }
        }
        assertLargeStructure(helper, "base + six rings + lid must merge into one large jar", largeShell());
        check(36 == jarsIn(owner), "six rings and the lid must use 6 * 20 + 36 jars");

        helper.succeed();
    }

    /** Too few jars for a ring layer: the click places only the clicked jar and uses exactly one. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void massBuildNeedsEnoughJars(GameTestHelper helper) {
        ServerPlayer owner = survivalBuilder(helper, 64);
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) placeJarItem(helper, owner, M_ORIGIN.offset(dx, 0, dz));
        }
        // 5 is fewer than the 8 a ring needs, so the click falls back to a single placement: 5 - 1
        // = 4.
        survivalBuilder(owner, 5); // less than the 8 the ring needs

        clickLayer(helper, owner, M_ORIGIN.offset(0, 1, 0)); // layer click, but only the clicked jar is paid
        mediumJar(helper, M_ORIGIN.offset(0, 1, 0));
        helper.assertBlockPresent(Blocks.AIR, M_ORIGIN.offset(2, 1, 2));
        check(4 == jarsIn(owner), "a single placement must use exactly one jar");

        helper.succeed();
    }

    /**
     * A plain use on a jar at the bottom of a stack, with a jar in hand and a ring layer already on
     * the floor, lays the next ring layer on top in one use -- nothing is placed beside.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void sideClickWithJarBuildsNextLayer(GameTestHelper helper) {
        ServerPlayer owner = survivalBuilder(helper, 64);
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) placeJarItem(helper, owner, M_ORIGIN.offset(dx, 0, dz));
        }
        survivalBuilder(owner, 64);
        clickLayer(helper, owner, M_ORIGIN.offset(0, 1, 0)); // first ring layer

        owner.setShiftKeyDown(false); // a plain use
        // With a ring already at y + 1, this use lays the next ring at y + 2: 56 - 8 = 48.
        helper.useBlock(M_ORIGIN, owner); // click the jar WITH a jar held
        for (BlockPos cell : mediumShell()) {
            if (cell.getY() == M_ORIGIN.getY() + 2) mediumJar(helper, cell);
        }
        // The use reports its hit on the north face, which is where a beside placement would land.
        helper.assertBlockPresent(Blocks.AIR, M_ORIGIN.north()); // nothing was placed beside
        check(48 == jarsIn(owner), "the side click must lay one 8-jar ring layer");

        helper.succeed();
    }

    /** The held stack pays only for the clicked jar; the rest of a layer comes from the other slots. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void massBuildUsesHeldJarsLast(GameTestHelper helper) {
        ServerPlayer owner = survivalBuilder(helper, 64);
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) placeJarItem(helper, owner, M_ORIGIN.offset(dx, 0, dz));
        }
        survivalBuilder(owner, 10);
        // Slot 0 (the held stack) holds 10 and slot 30 holds 20. A ring of 8 takes 1 from the held
        // stack and 7 from slot 30: 10 - 1 = 9 and 20 - 7 = 13.
        owner.getInventory().setItem(30, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get(), 20));

        clickLayer(helper, owner, M_ORIGIN.offset(0, 1, 0));
        check(9 == owner.getInventory().getItem(0).getCount(), "the held stack must only pay for the clicked jar, has "
                + owner.getInventory().getItem(0).getCount());
        check(13 == owner.getInventory().getItem(30).getCount(), "the other 7 jars must come from the rest of the inventory");

        helper.succeed();
    }

    /**
     * Blocked layer: one occupied cell means only the clicked jar is placed, and the builder is told
     * what is in the way.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void massBuildReportsBlockedLayer(GameTestHelper helper) {
        ServerPlayer owner = survivalBuilder(helper, 64);
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) placeJarItem(helper, owner, M_ORIGIN.offset(dx, 0, dz));
        }
        survivalBuilder(owner, 64);
        // (2, 1, 2) is a ring cell of the first layer, so that layer is blocked.
        helper.setBlock(M_ORIGIN.offset(2, 1, 2), Blocks.STONE); // not a jar

        ServerPlayer observer = owner; // the sent message must reach the player
        sentMessages(observer); // drain
        clickLayer(helper, owner, M_ORIGIN.offset(0, 1, 0));
        helper.assertBlockPresent(Blocks.AIR, M_ORIGIN.offset(1, 1, 0)); // no other layer cell placed
        // Only the clicked jar is used: 64 - 1 = 63.
        check(63 == jarsIn(owner), "a blocked layer must place only the clicked jar");
        check(sentMessages(observer).contains("advancement_jar.building.blocked"),
                "the builder must be told what's in the way");

        helper.succeed();
    }

    /**
     * With a ring layer already on the stack, a plain use on the bottom jar cannot lay the next layer
     * when that layer is blocked -- it places nothing, not even beside, and says so.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void sideClickReportsBlockedTop(GameTestHelper helper) {
        ServerPlayer owner = survivalBuilder(helper, 64);
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) placeJarItem(helper, owner, M_ORIGIN.offset(dx, 0, dz));
        }
        survivalBuilder(owner, 64);
        clickLayer(helper, owner, M_ORIGIN.offset(0, 1, 0)); // a ring layer exists, so the next layer is one up
        // Blocks a ring cell of the layer the next use would lay.
        helper.setBlock(M_ORIGIN.offset(0, 2, 0), Blocks.STONE); // something solid up there

        sentMessages(owner); // drain
        owner.setShiftKeyDown(false);
        helper.useBlock(M_ORIGIN, owner);
        helper.assertBlockPresent(Blocks.AIR, M_ORIGIN.north()); // no stray jar beside the structure
        // Still 56 after the first ring, so nothing at all was placed.
        check(56 == jarsIn(owner), "a blocked side click must place nothing");
        check(sentMessages(owner).contains("advancement_jar.building.blocked"),
                "the builder must be told what's in the way");

        helper.succeed();
    }

    /** Every system chat message sent to the player, read straight off their network channel (translation key when translatable). */
    private static List<String> sentMessages(ServerPlayer player) {
        // A mock player's connection runs over an embedded channel, so outbound packets queue here
        // until read. Reading drains them, non-chat packets included, which is why a call before
        // the action clears earlier messages.
        EmbeddedChannel channel = (EmbeddedChannel) player.connection.getConnection().channel();
        List<String> messages = new ArrayList<>();
        Object packet;
        while ((packet = channel.readOutbound()) != null) {
            if (packet instanceof ClientboundSystemChatPacket chat) {
                // Translatable messages are compared by key, so the checks do not depend on the
                // language.
                messages.add(chat.content().getContents() instanceof TranslatableContents key
                        ? key.getKey() : chat.content().getString());
            }
        }
        return messages;
    }

    /** A plain use on a jar at the BOTTOM of a stack with no layer above still places beside it. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void sideClickOnBottomLayerPlacesBeside(GameTestHelper helper) {
        ServerPlayer owner = survivalBuilder(helper, 64);
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) placeJarItem(helper, owner, M_ORIGIN.offset(dx, 0, dz));
        }
        survivalBuilder(owner, 64);

        owner.setShiftKeyDown(false); // a plain use
        helper.useBlock(M_ORIGIN, owner); // clicking the jar's own side places a lone jar next to it
        // No layer sits on the floor yet, so the use places beside instead: 64 - 1 = 63.
        mediumJar(helper, M_ORIGIN.north());
        helper.assertBlockPresent(Blocks.AIR, M_ORIGIN.above()); // no layer happened
        check(63 == jarsIn(owner), "a beside placement must use one jar");

        helper.succeed();
    }

    /** The size tooltip states the jar count and capacity of every structure. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void tooltipSizesShowJarsNeeded(GameTestHelper helper) {
        // 34 = 9 floor + 8 + 8 rings + 9 lid = 36 - 2 interior. 192 = 36 + 6 * 20 + 36 = 288 - 96.
        check(1 == AdvancementJarBlock.jarsNeeded(JarSize.SMALL),
                "a small jar is one jar");
        check(34 == AdvancementJarBlock.jarsNeeded(JarSize.MEDIUM),
                "a medium needs base + two rings + lid = 34 jars");
        check(192 == AdvancementJarBlock.jarsNeeded(JarSize.LARGE),
                "a large needs base + six rings + lid = 192 jars");

        // The real line for a medium, formatted with its numbers.
        JsonObject lang = langAsset();
        String medium = Component.translatableWithFallback(
                "advancement_jar.tooltip.size.medium",
                lang.get("advancement_jar.tooltip.size.medium").getAsString(), 3, 3, 4, 34, 300).getString();
        // The arguments fill width, depth, height, jar count and marbles in that order. The lang
        // value starts with a space, which the expected string keeps.
        check(" Medium (3×3×4): 34 jars, 300 marbles".equals(medium),
                "medium size line must read cleanly, got: " + medium);
        helper.succeed();
    }

    /** The jar item's bar shows an owned jar's fill, and an unowned (fresh) jar shows none. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void jarItemBarShowsProgress(GameTestHelper helper) {
        ItemStack fresh = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        check(!fresh.isBarVisible(), "a fresh jar must not show a progress bar");

        ItemStack owned = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        owned.set(ModComponents.JAR_CONTENTS, new JarContents(UUID.randomUUID(), "Alice", 1, 2));
        check(owned.isBarVisible(), "an owned jar must show its progress bar");
        // The bar is 13 px wide. Half of it is 6.5, and the expected 7 is that value rounded up.
        check(7 == owned.getBarWidth(), "50% must fill about half the 13px bar, got " + owned.getBarWidth());

        helper.succeed();
    }

    // --- carried jar items stay fresh ---------------------------------------
    // The tests seed a stale fill and assert the item got the fresh fill back.

    /** A jar owned by {@code owner}, seeded with a STALE 0/0 fill. */
    private static ItemStack staleJar(ServerPlayer owner) {
        ItemStack stack = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        // Starting at 0/0 makes any refresh visible. After the test root is granted, a refreshed
        // jar reads 1 completed and a positive total.
        stack.set(ModComponents.JAR_CONTENTS,
                new JarContents(owner.getUUID(), owner.getGameProfile().getName(), 0, 0));
        return stack;
    }

    /**
     * Null when the stack in that slot has no JAR_CONTENTS.
     */
    private static JarContents contentsAt(ServerPlayer player, int slot) {
        return player.getInventory().getItem(slot).get(ModComponents.JAR_CONTENTS);
    }

    /** An advancement earned by the HOLDER updates a jar they are carrying. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void carriedJarUpdatesWhenOwnerEarns(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        owner.getInventory().setItem(0, staleJar(owner));

        grantAll(helper, owner, TEST_NS, "root");

        JarContents contents = contentsAt(owner, 0);
        // The test tab alone has three displayed advancements, so a refreshed total is above 1.
        check(contents.completed() == 1 && contents.total() > 1,
                "earning an advancement must refresh the carried jar, got "
                + contents.completed() + "/" + contents.total());
        helper.succeed();
    }

    /** A hover refresh updates the player's own carried jars; jars of others keep their cached fill. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void hoverRefreshesCarriedJars(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        grantAll(helper, owner, TEST_NS, "root");
        owner.getInventory().setItem(3, staleJar(owner));
        ItemStack offline = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        // A random owner UUID matches no online player, so refreshCarried must leave this jar at
        // 0/0.
        offline.set(ModComponents.JAR_CONTENTS, new JarContents(UUID.randomUUID(), "Ghost", 0, 0));
        owner.getInventory().setItem(4, offline);

        JarItemRefresh.refreshCarried(owner);

        check(contentsAt(owner, 3).completed() == 1, "a hover refresh must update the owner's carried jar");
        check(contentsAt(owner, 4).total() == 0, "an offline owner's jar must keep its cached progress");
        helper.succeed();
    }

    /** A DROPPED jar shows the fresh fill. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void droppedJarShowsCurrentFill(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        grantAll(helper, owner, TEST_NS, "root");
        owner.getInventory().setItem(owner.getInventory().selected, staleJar(owner));

        owner.drop(true); // drop the whole selected stack

        // The search box is the player's box grown by 4 blocks each way. It must hold exactly one
        // item entity of any kind.
        AABB around = owner.getBoundingBox().inflate(4);
        List<ItemEntity> dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class, around);
        check(dropped.size() == 1, "expected one dropped jar, got " + dropped.size());
        JarContents contents = dropped.get(0).getItem().get(ModComponents.JAR_CONTENTS);
        check(contents.completed() == 1, "a dropped jar must show the current fill, got " + contents.completed());
        dropped.get(0).discard(); // keep the dropped item out of later drop searches
        helper.succeed();
    }

    /** A freshly picked-up jar lands in the inventory already showing the fresh fill. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar")
    public static void pickedUpJarShowsCurrentFill(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        grantAll(helper, owner, TEST_NS, "root");
        // An empty inventory makes the picked-up jar land in slot 0.
        owner.getInventory().clearContent();

        ItemEntity entity = new ItemEntity(helper.getLevel(),
                owner.getX(), owner.getY(), owner.getZ(), staleJar(owner));
        // With no pickup delay, playerTouch can collect the item at once.
        entity.setNoPickUpDelay();
        helper.getLevel().addFreshEntity(entity);
        entity.playerTouch(owner); // what the server tick causes when the player walks over the item

        check(entity.isRemoved(), "the jar must have been picked up");
        check(contentsAt(owner, 0).completed() == 1, "a picked-up jar must show the current fill");
        helper.succeed();
    }

    /** A survival-mode builder with {@code jars} jars in the inventory, positioned out of the structure's way. */
    private static ServerPlayer survivalBuilder(GameTestHelper helper, int jars) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // 40 blocks up keeps the player's box clear of every structure cell, since a block is not
        // placed where it would overlap an entity.
        Vec3 away = helper.absoluteVec(new Vec3(0.5, 40, 0.5));
        player.setPos(away.x, away.y, away.z);
        return survivalBuilder(player, jars);
    }

    private static ServerPlayer survivalBuilder(ServerPlayer player, int jars) {
        // With instabuild off, every placement uses up a jar, which the jar counts in the
        // mass-build tests check.
        player.getAbilities().instabuild = false;
        player.getInventory().clearContent();
        int slot = 0;
        // Fills stacks of at most 64 from slot 0. 192 fills slots 0, 1 and 2 with 64 each; 5
        // leaves a single stack of 5.
        while (jars > 0) {
            int count = Math.min(64, jars);
            player.getInventory().setItem(slot, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get(), count));
            jars -= count;
            slot++;
        }
        // Slot 0 is the held stack that massBuildUsesHeldJarsLast reads back.
        player.getInventory().selected = 0;
        return player;
    }

    /** Place a jar at {@code relative} onto the block below it, not crouched, with the first non-empty slot in hand. */
    private static void clickLayer(GameTestHelper helper, ServerPlayer player, BlockPos relative) {
        player.getAbilities().mayBuild = true;
        player.setShiftKeyDown(false);
        // the selected slot may have been emptied by an earlier layer
        int slot = 0;
        while (player.getInventory().getItem(slot).isEmpty()) slot++;
        // The builders fill slots from 0 upward, so the first non-empty slot is a low hotbar slot
        // and a valid selection. At least one jar must be left in the inventory.
        player.getInventory().selected = slot;
        // Uncrouched, set above, so the item may lay a whole layer from the clicked cell.
        helper.placeAt(player, player.getMainHandItem(), relative.offset(0, -1, 0), Direction.UP);
    }

    /**
     * Counts jar items in every slot, owned or not.
     */
    private static int jarsIn(ServerPlayer player) {
        return player.getInventory().countItem(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
    }

    /**
     * The large marble layout holds 1000 marbles, its glass spans x/z 12..84 and y 0..104 in model
     * pixels, and the shared capacity math fills it from 0 to 1000.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void largeLayoutAssetHas1000Marbles(GameTestHelper helper) {
        MarbleLayout large = MarbleLayout.fromJson(largeLayoutAsset(helper));

        // A capacity of 1000 is 10 marbles per percent of progress.
        check(large.count() == 1000, "large layout must hold 1000 marbles");
        check(large.marbles().size() == 1000, "large layout slot list must be size 1000");
        MarbleLayout.Box3 glass = large.jar().glass();
        check(glass.x0() == 12f && glass.z0() == 12f && glass.x1() == 84f && glass.z1() == 84f,
                "large glass must span six blocks at 16px/block, got " + glass);
        check(glass.y0() == 0f && glass.y1() == 104f,
                "large glass must stand on the block below and span eight blocks tall, got " + glass);

        // shared math, capacity 1000
        check(1000 == ProgressSnapshot.filledMarbles(100, 100, 1000), "full large jar must read 1000 marbles");
        check(0 == ProgressSnapshot.filledMarbles(0, 100, 1000), "empty large jar must read 0 marbles");

        helper.succeed();
    }

    /**
     * The shared Jade owner/progress lines: the one-decimal percent, the translatable owner/unowned
     * lines, the jar-type noun, and that a medium part reports the STRUCTURE progress via the master.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void jadeLineFormatterForJarAndPart(GameTestHelper helper) {
        // The one-decimal percent: 2/3 -> 66.7, zero-safe.
        check(Math.abs(JarTooltipLines.percentOneDecimal(2, 3) - 66.7) < 0.001, "2/3 must round to 66.7");
        // 1/3 = 33.33... gives 33.3 and 2/3 = 66.66... gives 66.7, so this rounds to the nearest
        // tenth, while the whole-number percent floors 2/3 to 66.
        check(Math.abs(JarTooltipLines.percentOneDecimal(1, 3) - 33.3) < 0.001, "1/3 must round to 33.3");
        check(Math.abs(JarTooltipLines.percentOneDecimal(100, 100) - 100.0) < 0.001, "full jar must be 100.0");
        check(Math.abs(JarTooltipLines.percentOneDecimal(0, 0) - 0.0) < 0.001, "empty/unknown jar must be 0.0");
        check("66.7".equals(JarTooltipLines.percentString(2, 3)), "percent string must keep exactly one decimal");
        check("0.0".equals(JarTooltipLines.percentString(0, 0)), "percent string for an empty jar must be 0.0");

        // The owner lines are translatable in both states; the unowned one is explicit.
        String unowned = Component.Serializer.toJson(JarTooltipLines.ownerLine(null, null), helper.getLevel().registryAccess());
        check(unowned.contains("advancement_jar.jade.unowned"), "unowned Jade line must be translatable, got " + unowned);
        String ownerLine = Component.Serializer.toJson(JarTooltipLines.ownerLine(UUID.randomUUID(), "Alice"),
                helper.getLevel().registryAccess());
        check(ownerLine.contains("advancement_jar.jade.owner"), "owner Jade line must be translatable, got " + ownerLine);
        check(ownerLine.contains("Alice"), "owner Jade line must carry the owner name");

        // The progress line is translatable per jar type and carries the one-decimal percent.
        String advancementsJson = Component.Serializer.toJson(
                JarTooltipLines.progressLine(JarTooltipLines.typeNoun(JarType.ADVANCEMENT), 2, 3),
                helper.getLevel().registryAccess());
        check(advancementsJson.contains("advancement_jar.jade.progress.advancements"),
                "advancement Jade line must be translatable, got " + advancementsJson);
        check(advancementsJson.contains("66.7"), "advancement line must carry the one-decimal percent");
        String questsJson = Component.Serializer.toJson(
                JarTooltipLines.progressLine(JarTooltipLines.typeNoun(JarType.QUEST), 2, 3),
                helper.getLevel().registryAccess());
        check(questsJson.contains("advancement_jar.jade.progress.quests"),
                "quest Jade line must reuse the same formatter, got " + questsJson);

        // A free small jar reports its OWN cached owner + progress.
        ServerPlayer smallOwner = helper.makeMockServerPlayerInLevel();
        placeJarItem(helper, smallOwner, new BlockPos(5, 0, 5)); // outside merges
        // mediumJar only fetches and type-checks the block entity, so it serves any jar cell.
        AdvancementJarBlockEntity small = mediumJar(helper, new BlockPos(5, 0, 5));
        grantAll(helper, smallOwner, TEST_NS, "root");
        grantAll(helper, smallOwner, TEST_NS, "a_displayed");
        check(2 == small.getProgress().completed(), "small jar must cache structure progress");
        String smallOwnerJson = Component.Serializer.toJson(
                JarTooltipLines.ownerLine(small.getOwner(), small.getOwnerName()), helper.getLevel().registryAccess());
        check(smallOwnerJson.contains(smallOwner.getGameProfile().getName()), "small jar owner line must name the owner");
        String smallProgressJson = Component.Serializer.toJson(JarTooltipLines.progressLine(
                JarTooltipLines.typeNoun(small.getJarType()), small.getProgress().completed(), small.getProgress().total()),
                helper.getLevel().registryAccess());
        check(smallProgressJson.contains("advancement_jar.jade.progress.advancements"),
                "small jar progress line must be translatable");

        // A medium part resolves the STRUCTURE progress via the master, so its line equals the master's.
        ServerPlayer medOwner = helper.makeMockServerPlayerInLevel();
        for (BlockPos cell : mediumShell()) placeJarItem(helper, medOwner, cell);
        assertMediumStructure(helper, mediumShell(), "setup: medium must merge");
        grantAll(helper, medOwner, TEST_NS, "root");
        grantAll(helper, medOwner, TEST_NS, "a_displayed");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        AdvancementJarBlockEntity part = mediumJar(helper, M_ORIGIN.offset(2, 0, 2)); // a non-master part
        check(!part.isMaster(), "test needs a non-master part");
        var snapshot = part.getProgress();
        check(snapshot.completed() == master.getProgress().completed(),
                "part must resolve the structure progress via the master");
        String partJson = Component.Serializer.toJson(
                JarTooltipLines.progressLine(JarTooltipLines.typeNoun(part.getJarType()),
                        snapshot.completed(), snapshot.total()), helper.getLevel().registryAccess());
        String masterJson = Component.Serializer.toJson(
                JarTooltipLines.progressLine(JarTooltipLines.typeNoun(master.getJarType()),
                        master.getProgress().completed(), master.getProgress().total()),
                helper.getLevel().registryAccess());
        check(partJson.equals(masterJson), "part Jade line must equal the master's (via part->master progress)");
        check(partJson.contains("2"), "part line must carry the cached structure completed");

        helper.succeed();
    }

    /**
     * When a part's master block entity is gone while the cells stay, the part self-heals into a
     * free small jar keeping its owner and last-known progress; once every orphan has healed, the
     * survivors re-form structures whose parts all point at a live same-owner master.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void orphanedPartSelfHeals(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        buildSolidLarge(helper, owner); // one solid 6x6x8 -> all 288 cells joined to one master at L_ORIGIN
        assertLargeStructure(helper, "setup: solid 6x6x8 must form one large", allLargeCells());
        AdvancementJarBlockEntity master = largeJar(helper, L_ORIGIN);
        int completed = master.getProgress().completed();
        int total = master.getProgress().total();
        check(completed > 0, "setup: structure progress must be cached");

        // drop the master block entity, but keep the cells intact
        helper.getLevel().removeBlockEntity(helper.absolutePos(L_ORIGIN));
        // removeBlockEntity kept the blocks, so every part still points at L_ORIGIN, where no
        // block entity is left.
        for (BlockPos cell : allLargeCells()) {
            if (cell.equals(L_ORIGIN)) continue;
            check(largeJar(helper, cell).isPart(), "orphaned parts must keep their stale part state (setup)");
        }

        // One part self-heals into a free small jar with its owner and last-known progress.
        AdvancementJarBlockEntity first = largeJar(helper, L_ORIGIN.offset(1, 0, 0));
        // The first orphan is freed with the last progress it cached from the master.
        first.selfHealIfOrphaned();
        check(!first.isPart(), "self-healed orphan must become a free small jar");
        check(owner.getUUID().equals(first.getOwner()), "self-heal must keep the owner");
        check(completed == first.getProgress().completed(), "self-heal must keep the cached completed");
        check(total == first.getProgress().total(), "self-heal must keep the cached total");

        // Every other part self-heals too; the survivors keep owner and progress, and any part points at a live master.
        for (BlockPos cell : allLargeCells()) {
            if (cell.equals(L_ORIGIN)) continue;
            // Once all orphans are healed, the survivors, all of one owner, re-form. Every
            // resulting part must point at a live master with the same owner.
            largeJar(helper, cell).selfHealIfOrphaned();
        }
        int parts = 0;
        for (BlockPos cell : allLargeCells()) {
            if (cell.equals(L_ORIGIN)) continue;
            AdvancementJarBlockEntity be = largeJar(helper, cell);
            check(owner.getUUID().equals(be.getOwner()), "every survivor must keep the owner at " + cell);
            if (be.isPart()) {
                parts++;
                AdvancementJarBlockEntity theirMaster =
                        (helper.getLevel().getBlockEntity(be.getMasterPos()) instanceof AdvancementJarBlockEntity m) ? m : null;
                check(theirMaster != null && theirMaster.isMaster() && owner.getUUID().equals(theirMaster.getOwner()),
                        "no part may point at a missing master after self-heal at " + cell);
                check(completed == be.getProgress().completed(),
                        "re-planned parts must keep the cached progress at " + cell);
            }
        }
        check(parts > 0, "self-healed orphans must re-form into at least one structure");
        helper.succeed();
    }

    // --- Optional FTB Quests support ---

    /** Without FTB Quests no quest jar item, block or recipe is registered. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void questJarAbsentWithoutFtb(GameTestHelper helper) {
        // Registers nothing unless the optional quest mod is present, and these checks expect it
        // absent.
        check(BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse("completionist_jar_1_21_1:quest_jar")).isEmpty(),
                "quest jar item must not be registered without FTB Quests");
        check(BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse("completionist_jar_1_21_1:quest_jar")).isEmpty(),
                "quest jar block must not be registered without FTB Quests");
        check(helper.getLevel().getRecipeManager().byKey(ResourceLocation.parse("completionist_jar_1_21_1:quest_jar")).isEmpty(),
                "quest jar recipe must not be loaded without FTB Quests");
        check(helper.getLevel().getRecipeManager().byKey(ResourceLocation.parse("completionist_jar_1_21_1:reset_quest_jar")).isEmpty(),
                "quest jar reset recipe must not be loaded without FTB Quests");
        helper.succeed();
    }

    /**
     * With a {@link QuestProgressSource} installed, a quest-typed jar caches and reports CHAPTER
     * progress -- the report header, the per-chapter lines (via the source's chapter title) and the
     * right-click refresh. No real FTB Quests is needed.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar", batch = "quest")
    public static void questReportAndRightClickRefreshThroughFakeSource(GameTestHelper helper) {
        FakeQuestProgressSource fake = new FakeQuestProgressSource();
        // The source is global state. Keeping the previous one and restoring it in finally hands
        // the next test the source it expects, even when a check throws.
        QuestProgressSource previous = QuestJarProgress.currentSource();
        QuestJarProgress.install(fake);
        try {
            ServerPlayer owner = helper.makeMockServerPlayerInLevel();
            fake.setSnapshot(questSnapshot(2, 4));
            // The item already carries the fake's 2/4, and placement keeps it as a QUEST jar.
            placeQuestJarItem(helper, owner, JAR_POS, fake.snapshot());
            AdvancementJarBlockEntity be = jar(helper);

            check(be.getJarType() == JarType.QUEST, "quest-typed content must make the jar a quest jar");
            check(2 == be.getProgress().completed() && 4 == be.getProgress().total(),
                    "quest jar must cache the source's completed/total, got "
                            + be.getProgress().completed() + "/" + be.getProgress().total());

            // The new snapshot shows up only after a refresh trigger, here the stranger's use.
            fake.setSnapshot(questSnapshot(3, 4));
            ServerPlayer clicker = helper.makeMockServerPlayerInLevel();
            helper.useBlock(JAR_POS, clicker);
            check(3 == be.getProgress().completed(),
                    "right-click must refresh quest progress from the source, got " + be.getProgress().completed());

            Component report = be.buildReport();
            String json = Component.Serializer.toJson(report, helper.getLevel().registryAccess());
            check(json.contains("advancement_jar.report.quest_header"),
                    "quest report header must be translatable, got " + json);
            check(json.contains(owner.getGameProfile().getName()), "quest report must name the owner");
            check(json.contains("advancement_jar.report.line"), "quest report must have a per-chapter line, got " + json);
            // The fake titles each chapter "Chapter " plus its id, so these strings prove the
            // report used the source's chapterTitle.
            check(json.contains("Chapter ftbquests:chapter/1"),
                    "per-chapter line must carry the first chapter title, got " + json);
            check(json.contains("Chapter ftbquests:chapter/2"),
                    "per-chapter line must list every chapter, got " + json);
            helper.succeed();
        } finally {
            QuestJarProgress.install(previous);
        }
    }

    /** A hollow shell of quest jars merges into one medium quest structure exactly like the advancement kind. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge", batch = "quest")
    public static void questHollowShellMergesIntoMedium(GameTestHelper helper) {
        FakeQuestProgressSource fake = new FakeQuestProgressSource();
        QuestProgressSource previous = QuestJarProgress.currentSource();
        QuestJarProgress.install(fake);
        try {
            fake.setSnapshot(questSnapshot(1, 2));
            ServerPlayer owner = helper.makeMockServerPlayerInLevel();
            List<BlockPos> shell = mediumShell();

            // Quiet placements run no merge. Only the final item placement checks, just as with
            // advancement jars.
            for (int i = 0; i < shell.size() - 1; i++) placeQuestJarQuiet(helper, owner, shell.get(i), fake.snapshot());
            for (int i = 0; i < shell.size() - 1; i++) {
                check(!mediumJar(helper, shell.get(i)).isPart(),
                        "incomplete quest shell must not merge before the last jar");
            }

            placeQuestJarItem(helper, owner, shell.get(shell.size() - 1), fake.snapshot());
            assertQuestMediumStructure(helper, shell, "quest hollow shell must merge into one medium quest jar");
            helper.succeed();
        } finally {
            QuestJarProgress.install(previous);
        }
    }

    /** A solid quest 6x6x8 forms ONE large quest structure whose parts all stay quest-typed. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large", batch = "quest")
    public static void questSolidBlockFormsOneLarge(GameTestHelper helper) {
        FakeQuestProgressSource fake = new FakeQuestProgressSource();
        QuestProgressSource previous = QuestJarProgress.currentSource();
        QuestJarProgress.install(fake);
        try {
            fake.setSnapshot(questSnapshot(1, 2));
            ServerPlayer owner = helper.makeMockServerPlayerInLevel();
            for (BlockPos interior : largeInterior()) placeQuestJarQuiet(helper, owner, interior, fake.snapshot());
            List<BlockPos> shell = largeShell();
            for (int i = 0; i < shell.size() - 1; i++) placeQuestJarQuiet(helper, owner, shell.get(i), fake.snapshot());
            placeQuestJarItem(helper, owner, shell.get(shell.size() - 1), fake.snapshot());

            assertLargeStructure(helper, "solid quest 6x6x8 must form one large quest jar", allLargeCells(),
                    JarType.QUEST);
            for (BlockPos cell : allLargeCells()) {
                check(largeJar(helper, cell).getJarType() == JarType.QUEST,
                        "large quest parts must stay QUEST at " + cell);
            }
            helper.succeed();
        } finally {
            QuestJarProgress.install(previous);
        }
    }

    /** The merge group is the content's KIND: a solid box of advancement jars completed by one quest jar never merges. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge", batch = "quest")
    public static void questAndAdvancementJarsNeverMerge(GameTestHelper helper) {
        FakeQuestProgressSource fake = new FakeQuestProgressSource();
        QuestProgressSource previous = QuestJarProgress.currentSource();
        QuestJarProgress.install(fake);
        try {
            ServerPlayer owner = helper.makeMockServerPlayerInLevel();
            // Advancement jars everywhere except the last cell, which gets a quest jar.
            List<BlockPos> all = new ArrayList<>(mediumShell());
            all.addAll(mediumInterior());
            // All 35 advancement jars are placed quietly. The 36th cell is the quest jar, whose
            // placement finds the other kind everywhere around it.
            for (int i = 0; i < all.size() - 1; i++) placeJarQuiet(helper, owner, all.get(i));
            placeQuestJarItem(helper, owner, all.get(all.size() - 1), fake.snapshot());

            for (BlockPos cell : all) {
                check(!mediumJar(helper, cell).isPart(),
                        "mixed quest/advancement box must never merge at " + cell);
            }
            helper.succeed();
        } finally {
            QuestJarProgress.install(previous);
        }
    }

    /**
     * Breaking a quest jar keeps its type, owner and quest cache in the drop, and re-placing it by
     * anyone reconstructs a QUEST jar carrying the same cache.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar", batch = "quest")
    public static void questBreakRePlaceKeepsTypeAndProgress(GameTestHelper helper) {
        FakeQuestProgressSource fake = new FakeQuestProgressSource();
        QuestProgressSource previous = QuestJarProgress.currentSource();
        QuestJarProgress.install(fake);
        try {
            fake.setSnapshot(questSnapshot(2, 4));
            ServerPlayer owner = helper.makeMockServerPlayerInLevel();
            placeQuestJarItem(helper, owner, JAR_POS, fake.snapshot());
            AdvancementJarBlockEntity be = jar(helper);
            check(be.getJarType() == JarType.QUEST && 2 == be.getProgress().completed(),
                    "setup: jar must be a quest jar with the cached progress");

            ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
            helper.getLevel().destroyBlock(helper.absolutePos(JAR_POS), true, breaker);
            ItemStack drop = findJarDrop(helper);
            JarContents contents = drop.get(ModComponents.JAR_CONTENTS);
            check(contents != null && contents.jarType() == JarType.QUEST,
                    "broken quest jar must keep the quest type in its carried contents");
            check(owner.getUUID().equals(contents.owner()) && 2 == contents.completed(),
                    "broken quest jar must keep owner + cached completed");

            // The original owner goes offline; a stranger re-places the carried jar item.
            helper.getLevel().getServer().getPlayerList().remove(owner);
            ServerPlayer rePlacer = helper.makeMockServerPlayerInLevel();
            rePlacer.getAbilities().mayBuild = true;
            rePlacer.setItemInHand(InteractionHand.MAIN_HAND, drop);
            // Aims at the block below JAR_POS, face up, so the jar lands back at JAR_POS.
            helper.placeAt(rePlacer, drop, JAR_POS.offset(0, -1, 0), Direction.UP);

            AdvancementJarBlockEntity placed = jar(helper);
            check(placed.getJarType() == JarType.QUEST, "re-placed quest jar must stay a quest jar");
            check(owner.getUUID().equals(placed.getOwner()), "re-placed quest jar must keep the original owner");
            check(2 == placed.getProgress().completed() && 4 == placed.getProgress().total(),
                    "re-placed quest jar must restore the cached completed/total");

            String json = Component.Serializer.toJson(placed.buildReport(), helper.getLevel().registryAccess());
            check(json.contains("advancement_jar.report.quest_header"),
                    "re-placed quest report must use the quest header");
            helper.succeed();
        } finally {
            QuestJarProgress.install(previous);
        }
    }

    /** The Jade line for a quest jar uses the "quests" noun and the same one-decimal formatter. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "smoke")
    public static void questJadeLineOnQuestJar(GameTestHelper helper) {
        check("quests".equals(JarTooltipLines.typeNoun(JarType.QUEST)),
                "quest type must map to the quests noun");
        String json = Component.Serializer.toJson(
                JarTooltipLines.progressLine(JarTooltipLines.typeNoun(JarType.QUEST), 3, 4),
                helper.getLevel().registryAccess());
        check(json.contains("advancement_jar.jade.progress.quests"),
                "quest Jade line must be translatable, got " + json);
        // 3/4 gives 75.0, with the one decimal kept.
        check(json.contains("75.0"), "quest Jade line must carry the one-decimal percent");
        helper.succeed();
    }

    /**
     * A part that re-enters the level BEFORE its master must stay an intact part, and once the
     * master reloads, a right-click must not heal it.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void partLoadBeforeMasterKeepsStructure(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        for (BlockPos cell : shell) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, shell, "setup: shell must merge");

        BlockPos partPos = M_ORIGIN.offset(2, 0, 2); // non-master bottom corner
        BlockPos masterAbs = helper.absolutePos(M_ORIGIN);
        BlockPos partAbs = helper.absolutePos(partPos);
        AdvancementJarBlockEntity part = mediumJar(helper, partPos);
        check(!part.isMaster(), "test needs a non-master part");
        CompoundTag masterTag = mediumMaster(helper).saveWithFullMetadata(helper.getLevel().registryAccess());

        // Master goes away (remove the BE, keep the blocks), then the PART re-enters the level
        helper.getLevel().removeBlockEntity(masterAbs);
        helper.getLevel().removeBlockEntity(partAbs);
        helper.getLevel().setBlockEntity(part);
        check(part.isPart(), "a part re-entering the level with no master present must not be freed");

        // Now the master reloads from NBT
        AdvancementJarBlockEntity restoredMaster = new AdvancementJarBlockEntity(
                masterAbs, helper.getLevel().getBlockState(masterAbs));
        // Rebuilt from the tag saved before the removal, then put back in the level.
        restoredMaster.loadWithComponents(masterTag, helper.getLevel().registryAccess());
        helper.getLevel().setBlockEntity(restoredMaster);
        check(restoredMaster.isMaster(), "the restored master must be a valid master");

        // A right-click now must NOT heal the part: the structure is intact
        ServerPlayer clicker = helper.makeMockServerPlayerInLevel();
        // A use on the part must read through the master that is back, not heal the part.
        helper.useBlock(partPos, clicker);
        AdvancementJarBlockEntity partAfter = mediumJar(helper, partPos);
        check(partAfter.isPart(), "a part whose valid master reloaded must not self-heal");
        check(masterAbs.equals(partAfter.getMasterPos()), "the structure must stay intact (part still points at its master)");
        check(partAfter.getProgress().completed() == restoredMaster.getProgress().completed(),
                "the part must reach the restored master's progress");
        helper.succeed();
    }

    /**
     * A surviving part freed by a structure break carries the MASTER'S CURRENT fill, including
     * advancements earned after the merge.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void freedPartKeepsMastersCurrentProgress(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        for (BlockPos cell : shell) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, shell, "setup: shell must merge");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        int total = master.getProgress().total();

        // These grants come after the merge. The freed survivors must carry the master's refreshed
        // count, not the count from merge time.
        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        check(2 == master.getProgress().completed(), "setup: master must carry the refreshed progress");

        BlockPos part = M_ORIGIN.offset(2, 3, 2);
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        helper.getLevel().destroyBlock(helper.absolutePos(part), true, breaker);

        for (BlockPos cell : shell) {
            if (cell.equals(part)) continue;
            AdvancementJarBlockEntity freed = mediumJar(helper, cell);
            check(!freed.isPart(), "remaining jars must be freed after the break at " + cell);
            check(2 == freed.getProgress().completed(),
                    "freed part must keep the master's current progress, got "
                            + freed.getProgress().completed() + " at " + cell);
            check(freed.getProgress().total() == total, "freed part must keep the structure's total at " + cell);
        }
        helper.succeed();
    }

    /**
     * A structure part's blockstate carries PART=true, with a full-block outline, full collision
     * and sturdy faces; a free small jar carries PART=false and none of those.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void partBlockStateIsFullCollision(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        for (BlockPos cell : shell) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, shell, "setup: shell must merge");

        BlockPos partPos = M_ORIGIN.offset(2, 0, 2);
        check(fullBlockShape(helper, partPos), "part outline must be the full block from the state");
        BlockState state = helper.getLevel().getBlockState(helper.absolutePos(partPos));
        check(state.getValue(AdvancementJarBlock.PART), "part block state must carry PART=true");
        check(state.isCollisionShapeFullBlock(helper.getLevel(), helper.absolutePos(partPos)),
                "part collision shape must be a full block");
        // Sturdy on all six faces, so a part acts as a solid surface for other blocks.
        for (Direction direction : Direction.values()) {
            check(state.isFaceSturdy(helper.getLevel(), helper.absolutePos(partPos), direction),
                    "part face must be sturdy on " + direction);
        }

        // contrast: a FREE small jar keeps the small jar shape + non-sturdy top
        BlockPos free = new BlockPos(5, 0, 5);
        placeJarItem(helper, owner, free);
        BlockState freeState = helper.getLevel().getBlockState(helper.absolutePos(free));
        check(!freeState.getValue(AdvancementJarBlock.PART), "free jar state must carry PART=false");
        check(!freeState.isCollisionShapeFullBlock(helper.getLevel(), helper.absolutePos(free)),
                "free small jar must not be a full collision block");
        // A free jar's top is not sturdy, so only parts give that surface.
        check(!freeState.isFaceSturdy(helper.getLevel(), helper.absolutePos(free), Direction.UP),
                "free small jar top must not be sturdy");
        helper.succeed();
    }

    /**
     * After a large breaks, a medium may re-form at an origin OUTSIDE the old structure, and the
     * spare jars there join it.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void reformConsidersExternalOrigins(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        buildSolidLarge(helper, owner);
        assertLargeStructure(helper, "setup: solid 6x6x8 must form one large", allLargeCells());

        // Spares in the column x=0 beside the large, from the future medium's origin (0,1,1)
        BlockPos origin = new BlockPos(0, 1, 1);
        for (int y = 0; y < 4; y++) {
            for (int z = 0; z < 3; z++) placeJarQuiet(helper, owner, new BlockPos(0, 1 + y, 1 + z));
        }
        check(!mediumJar(helper, origin).isPart(), "spares must stay free before the break");

        // Break the far top corner part
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        // L_ORIGIN + (5, 7, 5) is the top far corner, away from the new medium's box.
        BlockPos breakPos = L_ORIGIN.offset(5, 7, 5);
        helper.getLevel().destroyBlock(helper.absolutePos(breakPos), true, breaker);

        AdvancementJarBlockEntity master = mediumJar(helper, origin);
        check(master.isMaster(), "a medium must re-form mastered at the external origin " + origin);
        check(JarSize.MEDIUM == master.getStructureSize(), "the re-formed structure must be a medium");
        for (int y = 0; y < 4; y++) {
            for (int z = 0; z < 3; z++) {
                AdvancementJarBlockEntity spare = mediumJar(helper, new BlockPos(0, 1 + y, 1 + z));
                check(master.getBlockPos().equals(spare.getMasterPos()),
                        "spare at (0," + (1 + y) + "," + (1 + z) + ") must join the external-origin medium");
            }
        }
        helper.succeed();
    }

    /**
     * When the jars of a merging structure carry DIFFERENT cached progress, the structure shows
     * the NEWEST snapshot, not the fill of the low-corner member.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mergeKeepsNewestSnapshot(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        // With the owner offline, the merge can only choose among the members' cached snapshots.
        helper.getLevel().getServer().getPlayerList().remove(owner); // nothing may refresh the caches
        List<BlockPos> shell = mediumShell();
        BlockPos last = shell.get(shell.size() - 1);
        ProgressSnapshot low = ProgressSnapshot.withCache(1, 100, List.of());
        ProgressSnapshot high = ProgressSnapshot.withCache(60, 100, List.of());

        for (BlockPos cell : shell) {
            if (cell.equals(last)) continue;
            // The origin corner carries 1/100 and every other member carries 60/100.
            placeJarQuietWithProgress(helper, owner, cell, cell.equals(M_ORIGIN) ? low : high);
        }
        placeJarWithContents(helper, owner, last,
                new JarContents(owner.getUUID(), owner.getGameProfile().getName(),
                        JarType.ADVANCEMENT, 60, 100, List.of()));

        assertMediumStructure(helper, shell, "the completed shell must merge");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        check(60 == master.getProgress().completed(),
                "structure must take the newest member progress (60), not the low-corner stale 1; got "
                        + master.getProgress().completed());
        check(60 == mediumJar(helper, M_ORIGIN.offset(2, 3, 2)).getProgress().completed(),
                "every part must carry the newest progress");
        helper.succeed();
    }

    /**
     * A merge of zero-progress jars keeps the members' totals and per-tab breakdown instead of
     * dropping to 0/0.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mergeKeepsZeroProgressTotalsAndTabs(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        helper.getLevel().getServer().getPlayerList().remove(owner); // force cached-member merge, not live reads
        // Zero completed, but a real total of 100 and a tab at 0/3. The merge must not treat zero
        // progress as missing data.
        ProgressSnapshot zero = ProgressSnapshot.withCache(0, 100, List.of(new ProgressSnapshot.Tab(TAB_ROOT, 0, 3)));
        List<BlockPos> shell = mediumShell();
        BlockPos last = shell.get(shell.size() - 1);

        for (BlockPos cell : shell) {
            if (cell.equals(last)) continue;
            placeJarQuietWithProgress(helper, owner, cell, zero);
        }
        placeJarWithContents(helper, owner, last,
                new JarContents(owner.getUUID(), owner.getGameProfile().getName(),
                        JarType.ADVANCEMENT, 0, 100, List.of(new ProgressSnapshot.Tab(TAB_ROOT, 0, 3))));

        assertMediumStructure(helper, shell, "zero-progress shell must merge");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        check(0 == master.getProgress().completed(), "merged zero-progress jars must stay at 0 completed");
        check(100 == master.getProgress().total(), "a merge must keep a real member's totals (100), got "
                + master.getProgress().total());
        checkTab(master, 0, 3, "a merge must keep the per-tab breakdown");
        helper.succeed();
    }

    /**
     * A part whose master vanished must never inherit ANOTHER player's master snapshot. It heals
     * to a free small jar carrying its OWN owner and its OWN last-known fill.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void healedPartKeepsOwnSnapshotNotForeignMaster(GameTestHelper helper) {
        ServerPlayer ownerA = helper.makeMockServerPlayerInLevel();
        grantAll(helper, ownerA, TEST_NS, "root");
        grantAll(helper, ownerA, TEST_NS, "a_displayed");
        List<BlockPos> shell = mediumShell();
        for (BlockPos cell : shell) placeJarItem(helper, ownerA, cell);
        assertMediumStructure(helper, shell, "setup: A's shell must merge");
        check(2 == mediumMaster(helper).getProgress().completed(), "setup: A's structure must carry 2");

        // A's master block entity vanishes, and a foreign player B now masters at the same cell with a different fill.
        BlockPos masterAbs = helper.absolutePos(M_ORIGIN);
        helper.getLevel().removeBlockEntity(masterAbs);
        ServerPlayer ownerB = helper.makeMockServerPlayerInLevel();
        // A hand-built tag in the block entity's own key layout. A PartOf equal to the jar's own
        // position makes it a master, as the isMaster check below expects.
        CompoundTag bMasterTag = new CompoundTag();
        bMasterTag.putUUID("Owner", ownerB.getUUID());
        bMasterTag.putString("OwnerName", ownerB.getGameProfile().getName());
        bMasterTag.putString("JarType", JarType.ADVANCEMENT.id());
        bMasterTag.putString("StructureSize", JarSize.MEDIUM.id());
        bMasterTag.putLong("PartOf", masterAbs.asLong());
        // B's count of 5 differs from A's 2, so inheriting B's snapshot would show.
        bMasterTag.put("Progress", ProgressSnapshot.withCache(5, 100, List.of()).toNbt());
        AdvancementJarBlockEntity bMaster = new AdvancementJarBlockEntity(masterAbs, helper.getLevel().getBlockState(masterAbs));
        bMaster.loadWithComponents(bMasterTag, helper.getLevel().registryAccess());
        helper.getLevel().setBlockEntity(bMaster);
        check(bMaster.isMaster() && ownerB.getUUID().equals(bMaster.getOwner()), "setup: B's master must sit at the old master cell");

        // A surviving A-part self-heals with its own owner and fill, not B's snapshot.
        BlockPos partPos = M_ORIGIN.offset(2, 3, 2);
        AdvancementJarBlockEntity part = mediumJar(helper, partPos);
        check(part.isPart(), "setup: needs an orphaned A part to heal");
        part.selfHealIfOrphaned();

        check(!part.isPart(), "the healed part must revert to a free small jar");
        check(ownerA.getUUID().equals(part.getOwner()), "the healed part must keep its owner");
        check(2 == part.getProgress().completed(),
                "the healed part must keep A's own snapshot (2), not the foreign master's (5); got "
                        + part.getProgress().completed());
        helper.succeed();
    }

    /** On load, a part whose blockstate says PART=false is reconciled back to PART=true. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void partBlockStateReconciledOnLoad(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        for (BlockPos cell : shell) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, shell, "setup: shell must merge");

        BlockPos partPos = M_ORIGIN.offset(2, 0, 2);
        BlockPos abs = helper.absolutePos(partPos);
        AdvancementJarBlockEntity part = mediumJar(helper, partPos);
        check(!part.isMaster(), "setup: needs a non-master part");
        BlockState partState = helper.getLevel().getBlockState(abs);
        check(partState.getValue(AdvancementJarBlock.PART), "setup: part state must be true after merge");

        // Simulate a legacy blockstate that says PART=false while the BE says part (flags 0: no updates)
        helper.getLevel().setBlock(abs, partState.setValue(AdvancementJarBlock.PART, false), 0);
        check(!helper.getLevel().getBlockState(abs).getValue(AdvancementJarBlock.PART), "setup: legacy state is false");

        // onLoad reconciles the state to the block entity's part state
        part.onLoad();

        check(helper.getLevel().getBlockState(abs).getValue(AdvancementJarBlock.PART),
                "onLoad must re-set PART=true for a part whose blockstate says false");
        check(part.isPart(), "the part must stay a part after reconcile");
        check(helper.absolutePos(M_ORIGIN).equals(part.getMasterPos()), "the structure must stay intact");
        helper.succeed();
    }

    /**
     * After the master refreshes, an orphaned part that self-heals carries the master's fresh
     * fill, not the fill from the time of the merge.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void masterRefreshKeepsPartsFresh(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        for (BlockPos cell : shell) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, shell, "setup: shell must merge");
        check(0 == mediumMaster(helper).getProgress().completed(), "setup: merge reads live 0 before any grant");

        // Earning refreshes the master's cache
        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        check(2 == mediumMaster(helper).getProgress().completed(), "setup: master must cache the granted fill");

        // The master block entity disappears, orphaning the parts.
        helper.getLevel().removeBlockEntity(helper.absolutePos(M_ORIGIN));

        BlockPos partPos = M_ORIGIN.offset(2, 0, 2);
        AdvancementJarBlockEntity part = mediumJar(helper, partPos);
        check(part.isPart(), "setup: needs a part to heal");
        part.selfHealIfOrphaned();
        check(!part.isPart(), "the orphaned part must revert to a free small jar");
        check(2 == part.getProgress().completed(),
                "a self-healed part must carry the fresh fill the master pushed, got "
                        + part.getProgress().completed());
        helper.succeed();
    }

    /** An ordinary advancement earn must NEVER recompute a quest jar. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "jar", batch = "quest")
    public static void advancementEarnDoesNotRefreshQuestJars(GameTestHelper helper) {
        CountingQuestSource source = new CountingQuestSource();
        QuestProgressSource previous = QuestJarProgress.currentSource();
        QuestJarProgress.install(source);
        try {
            ServerPlayer owner = helper.makeMockServerPlayerInLevel();
            // The item carries EMPTY, yet the baseline must be positive, so placement computed
            // from the source (11 or more).
            placeQuestJarItem(helper, owner, JAR_POS, ProgressSnapshot.EMPTY);
            AdvancementJarBlockEntity questJar = jar(helper);
            check(questJar.getJarType() == JarType.QUEST, "setup: jar must be quest-typed");
            int baseline = questJar.getProgress().total();
            check(baseline > 0, "setup: quest jar must have cached a total from the source");

            // An earn by the same owner. A recompute would raise the total by at least one.
            grantAll(helper, owner, TEST_NS, "root");

            check(baseline == questJar.getProgress().total(),
                    "an advancement earn must not recompute a quest jar (total changed "
                            + baseline + " -> " + questJar.getProgress().total() + ")");
            helper.succeed();
        } finally {
            QuestJarProgress.install(previous);
        }
    }

    /**
     * After an online owner earns, the refreshed fill reaches a same-owner free jar, the drop of
     * a broken part, and the survivors freed by that break.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void refreshReachesDropAndFreedJars(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        for (BlockPos cell : shell) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, shell, "setup: shell must merge");
        // a free jar OUTSIDE the shell, owned by the same player
        BlockPos freePos = new BlockPos(5, 0, 5);
        placeJarItem(helper, owner, freePos);
        AdvancementJarBlockEntity free = mediumJar(helper, freePos);
        check(!free.isPart(), "setup: the free jar must stay free");
        check(0 == mediumMaster(helper).getProgress().completed(), "setup: merge caches 0 before any earn");

        grantAll(helper, owner, TEST_NS, "root");
        grantAll(helper, owner, TEST_NS, "a_displayed");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        int completed = master.getProgress().completed();
        int total = master.getProgress().total();
        check(completed > 0 && total > 0, "setup: an online owner's earn must have refreshed the master, got "
                + completed + "/" + total);

        // (a) the free jar carries the same fill the master now carries
        check(completed == free.getProgress().completed(),
                "a same-owner free jar must carry the refreshed fill, got " + free.getProgress().completed());
        check(total == free.getProgress().total(),
                "a same-owner free jar must carry the refreshed total, got " + free.getProgress().total());

        // (b) the drop carries the fresh fill
        BlockPos part = M_ORIGIN.offset(2, 3, 2);
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        helper.getLevel().destroyBlock(helper.absolutePos(part), true, breaker);
        ItemStack drop = findJarDropNear(helper, part);
        JarContents contents = drop.get(ModComponents.JAR_CONTENTS);
        check(contents != null, "broken part must drop a small jar with owner + cached progress");
        check(owner.getUUID().equals(contents.owner()), "drop must keep the original owner");
        check(completed == contents.completed(),
                "drop must carry the refreshed completed (" + completed + "), got " + contents.completed());
        check(total == contents.total(), "drop must carry the refreshed total");

        // (c) a freed survivor carries the refreshed fill, not a stale left-over snapshot
        BlockPos freed = M_ORIGIN.offset(0, 0, 2); // a bottom corner, freed by the break
        AdvancementJarBlockEntity freedJar = mediumJar(helper, freed);
        check(!freedJar.isPart(), "a survivor of the shell break must be a free small jar");
        check(completed == freedJar.getProgress().completed(),
                "a freed survivor must carry the refreshed fill, got " + freedJar.getProgress().completed());
        check(total == freedJar.getProgress().total(),
                "a freed survivor must carry the refreshed total, got " + freedJar.getProgress().total());
        helper.succeed();
    }

    // --- structure placement orders --------------------------------------
    // The merge is triggered by the LAST jar placed, whichever cell that is.

    /** The medium shell completed by its origin corner merges, and every member carries PART=true. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumMergeOriginCornerPlacedLast(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        // The origin goes last, yet the master must still be the lowest corner, not simply the
        // cell that completed the box.
        for (BlockPos cell : shell) if (!cell.equals(M_ORIGIN)) placeJarItem(helper, owner, cell);
        for (BlockPos cell : shell) {
            if (!cell.equals(M_ORIGIN)) {
                check(!mediumJar(helper, cell).isPart(), "shell must stay free until the origin corner is placed at " + cell);
            }
        }
        placeJarItem(helper, owner, M_ORIGIN);

        assertMediumStructure(helper, shell, "medium shell completed by its origin corner must merge");
        assertPartStates(helper, shell, true, "origin-last medium: every member");
        helper.succeed();
    }

    /** The medium shell completed by a middle cell merges with the lowest-corner master, every member PART=true. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mediumMergeMiddleShellPlacedLast(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        BlockPos middle = M_ORIGIN.offset(1, 0, 1); // the centre of the bottom face
        for (BlockPos cell : shell) if (!cell.equals(middle)) placeJarItem(helper, owner, cell);
        for (BlockPos cell : shell) {
            if (!cell.equals(middle)) {
                check(!mediumJar(helper, cell).isPart(), "shell must stay free until the middle cell is placed at " + cell);
            }
        }
        placeJarItem(helper, owner, middle);

        assertMediumStructure(helper, shell, "medium shell completed by a middle cell must merge");
        assertPartStates(helper, shell, true, "middle-last medium: every member");
        helper.succeed();
    }

    /** The large shell completed by its origin corner merges, and every member carries PART=true. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void largeMergeOriginCornerPlacedLast(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = largeShell();
        for (BlockPos cell : shell) if (!cell.equals(L_ORIGIN)) placeJarItem(helper, owner, cell);
        for (BlockPos cell : shell) {
            if (!cell.equals(L_ORIGIN)) {
                check(!largeJar(helper, cell).isPart(), "shell must stay free until the origin corner is placed at " + cell);
            }
        }
        placeJarItem(helper, owner, L_ORIGIN);

        assertLargeStructure(helper, "large shell completed by its origin corner must merge", shell);
        assertPartStates(helper, shell, true, "origin-last large: every member");
        helper.succeed();
    }

    /** The large shell completed by a cell in the middle of its floor merges, every member PART=true. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "large")
    public static void largeMergeMiddleShellPlacedLast(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = largeShell();
        BlockPos middle = L_ORIGIN.offset(1, 0, 1); // a floor cell off the edges
        for (BlockPos cell : shell) if (!cell.equals(middle)) placeJarItem(helper, owner, cell);
        for (BlockPos cell : shell) {
            if (!cell.equals(middle)) {
                check(!largeJar(helper, cell).isPart(), "shell must stay free until the middle cell is placed at " + cell);
            }
        }
        placeJarItem(helper, owner, middle);

        assertLargeStructure(helper, "large shell completed by a middle cell must merge", shell);
        assertPartStates(helper, shell, true, "middle-last large: every member");
        helper.succeed();
    }

    /**
     * Breaking one shell part frees the survivors in the BLOCKSTATE too: each carries PART=false and
     * the small jar collision box.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void breakFreesCellsWithPartFalse(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        List<BlockPos> shell = mediumShell();
        for (BlockPos cell : shell) placeJarItem(helper, owner, cell);
        assertMediumStructure(helper, shell, "setup: shell must merge");
        assertPartStates(helper, shell, true, "setup: shell members");

        BlockPos part = M_ORIGIN.offset(2, 3, 2);
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        helper.getLevel().destroyBlock(helper.absolutePos(part), true, breaker);

        List<BlockPos> survivors = new ArrayList<>();
        for (BlockPos cell : shell) {
            if (cell.equals(part)) continue;
            survivors.add(cell);
            check(!mediumJar(helper, cell).isPart(), "survivor must be freed at " + cell);
        }
        assertPartStates(helper, survivors, false, "freed cells after a shell break");
        helper.succeed();
    }

    /**
     * Breaking an interior part of a solid medium re-forms the rest as one medium, and every member --
     * the remaining interior cell included -- carries PART=true and the full-block box again.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void breakReformedMembersAreFullParts(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        for (BlockPos interior : mediumInterior()) placeJarItem(helper, owner, interior);
        for (BlockPos cell : mediumShell()) placeJarItem(helper, owner, cell);
        List<BlockPos> all = new ArrayList<>(mediumShell());
        all.addAll(mediumInterior());
        assertMediumStructure(helper, all, "setup: solid medium must merge");
        assertPartStates(helper, all, true, "setup: solid members");

        BlockPos interiorPart = mediumInterior().get(0);
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        helper.getLevel().destroyBlock(helper.absolutePos(interiorPart), true, breaker);

        // The shell re-forms as one medium at the SAME lowest-corner master;
        // the second, untouched interior cell joins it.
        List<BlockPos> remaining = new ArrayList<>(mediumShell());
        remaining.add(mediumInterior().get(1));
        assertMediumStructure(helper, remaining, "remaining jars must re-form into one medium");
        assertPartStates(helper, remaining, true, "re-formed medium members");
        helper.succeed();
    }

    /** A member with a lower cached fill must not roll the merged fill back. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void offlineOlderLowerItemKeepsHigherFill(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        helper.getLevel().getServer().getPlayerList().remove(owner); // force cached-member merge, not live reads
        List<BlockPos> shell = mediumShell();
        // The bottom centre carries 4/80 and every other member 33/80. The merge must keep 33.
        BlockPos stale = M_ORIGIN.offset(1, 0, 1);
        BlockPos last = shell.get(shell.size() - 1);
        for (BlockPos cell : shell) {
            if (!cell.equals(stale) && !cell.equals(last)) {
                placeJarQuietWithProgress(helper, owner, cell,
                        ProgressSnapshot.withCache(33, 80, List.of()));
            }
        }
        placeJarQuietWithProgress(helper, owner, stale,
                ProgressSnapshot.withCache(4, 80, List.of()));
        placeJarWithContents(helper, owner, last,
                new JarContents(owner.getUUID(), owner.getGameProfile().getName(),
                        JarType.ADVANCEMENT, 33, 80, List.of()));

        assertMediumStructure(helper, shell, "the completed shell must merge");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        check(33 == master.getProgress().completed(),
                "an older lower-completed member must not roll the merged fill back; got "
                        + master.getProgress().completed());
        check(80 == master.getProgress().total(), "the merged structure must keep the members' total");
        helper.succeed();
    }

    /** When no member has a positive total, the merged structure opens EMPTY (0/0). */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "merge")
    public static void mergeEmptyWhenNoMemberHasTotals(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        helper.getLevel().getServer().getPlayerList().remove(owner);
        List<BlockPos> shell = mediumShell();
        BlockPos last = shell.get(shell.size() - 1);
        for (BlockPos cell : shell) {
            if (cell.equals(last)) continue;
            // With every member at 0/0 there is no total to keep, so 0/0 is the only result.
            placeJarQuietWithProgress(helper, owner, cell, ProgressSnapshot.withCache(0, 0, List.of()));
        }
        placeJarWithContents(helper, owner, last,
                new JarContents(owner.getUUID(), owner.getGameProfile().getName(),
                        JarType.ADVANCEMENT, 0, 0, List.of()));

        assertMediumStructure(helper, shell, "the completed shell must merge");
        AdvancementJarBlockEntity master = mediumMaster(helper);
        check(0 == master.getProgress().completed() && 0 == master.getProgress().total(),
                "merge with no member data must open EMPTY (0/0), got "
                        + master.getProgress().completed() + "/" + master.getProgress().total());
        helper.succeed();
    }

    /** A controllable {@link QuestProgressSource} whose snapshot a test sets per step. */
    static final class FakeQuestProgressSource implements QuestProgressSource {
        /**
         * Starts EMPTY. compute returns whatever was set last, for any level and owner.
         */
        private ProgressSnapshot snapshot = ProgressSnapshot.EMPTY;

        void setSnapshot(ProgressSnapshot snapshot) {
            this.snapshot = snapshot;
        }

        ProgressSnapshot snapshot() {
            return snapshot;
        }

        @Override
        public ProgressSnapshot compute(ServerLevel level, UUID owner) {
            return snapshot;
        }

        @Override
        public Component chapterTitle(ResourceLocation chapterId) {
            // The title embeds the chapter id, which the report checks search for.
            return Component.literal("Chapter " + chapterId);
        }
    }

    /** A quest source that counts recomputes in its total -- to prove advancement earns never touch quest jars. */
    static final class CountingQuestSource implements QuestProgressSource {
        private int computes;

        @Override
        public ProgressSnapshot compute(ServerLevel level, UUID owner) {
            computes++;
            // Every compute returns a larger total (11, then 12, ...), so any recompute after the
            // baseline shows up as a changed total. Even the first compute gives a positive total.
            return ProgressSnapshot.withCache(0, 10 + computes, List.of());
        }

        @Override
        public Component chapterTitle(ResourceLocation chapterId) {
            return Component.literal("Chapter " + chapterId);
        }
    }

    /** A two-chapter quest snapshot: tabs always sum to the totals. */
    private static ProgressSnapshot questSnapshot(int completed, int total) {
        // Splits the totals over two chapters. The first chapter gets floor(total / 2) and fills
        // first; the second gets the rest. (2, 4) gives 2/2 and 0/2, (3, 4) gives 2/2 and 1/2, and
        // (1, 2) gives 1/1 and 0/1. An odd total of 5 gives chapters of 2 and 3. Expects 0 <=
        // completed <= total, or the second chapter's count leaves its range.
        int first = total / 2;
        return ProgressSnapshot.withCache(completed, total, List.of(
                new ProgressSnapshot.Tab(ResourceLocation.parse("ftbquests:chapter/1"),
                        Math.min(completed, first), first),
                new ProgressSnapshot.Tab(ResourceLocation.parse("ftbquests:chapter/2"),
                        completed - Math.min(completed, first), total - first)));
    }

    private static void placeQuestJarItem(GameTestHelper helper, ServerPlayer player, BlockPos relative,
                                          ProgressSnapshot snapshot) {
        player.getAbilities().mayBuild = true;
        ItemStack jarStack = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        jarStack.set(ModComponents.JAR_CONTENTS, new JarContents(player.getUUID(), player.getGameProfile().getName(),
                JarType.QUEST, snapshot.completed(), snapshot.total(), snapshot.tabs()));
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, jarStack);
        helper.placeAt(player, jarStack, relative.offset(0, -1, 0), Direction.UP);
    }

    private static void placeQuestJarQuiet(GameTestHelper helper, ServerPlayer owner, BlockPos relative,
                                           ProgressSnapshot snapshot) {
        helper.setBlock(relative, ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState());
        AdvancementJarBlockEntity be = (AdvancementJarBlockEntity) helper.getBlockEntity(relative);
        be.setOwner(owner.getUUID(), owner.getGameProfile().getName());
        // The quest counterpart of placeJarQuietWithProgress. The QUEST type decides the merge
        // group, so these jars only join other quest jars.
        be.restore(new JarContents(owner.getUUID(), owner.getGameProfile().getName(), JarType.QUEST,
                snapshot.completed(), snapshot.total(), snapshot.tabs()));
    }

    /**
     * Same rules as assertMediumStructure, with QUEST in place of ADVANCEMENT.
     */
    private static void assertQuestMediumStructure(GameTestHelper helper, List<BlockPos> members, String message) {
        int masters = 0;
        for (BlockPos cell : members) {
            AdvancementJarBlockEntity be = mediumJar(helper, cell);
            check(be.isPart(), message + ": " + cell + " must be a part");
            check(be.getJarType() == JarType.QUEST, message + ": parts must be quest type at " + cell);
            if (be.isMaster()) masters++;
        }
        check(1 == masters, message + ": expected exactly one master");
        BlockPos absoluteMaster = helper.absolutePos(M_ORIGIN);
        for (BlockPos cell : members) {
            AdvancementJarBlockEntity be = mediumJar(helper, cell);
            check(absoluteMaster.equals(be.getMasterPos()), message + ": every part must point at the master");
            check(be.getStructureSize() == JarSize.MEDIUM, message + ": parts must carry the medium structure size");
        }
    }

    /** The 192 hull cells of the 6x6x8 relative to {@link #L_ORIGIN}. */
    private static List<BlockPos> largeShell() {
        // Same ordering as mediumShell: the first cell is L_ORIGIN and the last is L_ORIGIN + (5,
        // 7, 5). 6 * 6 * 8 = 288 cells minus the 4 * 4 * 6 = 96 interior leaves 192, matching
        // jarsNeeded(LARGE).
        List<BlockPos> cells = new ArrayList<>();
        for (int dy = 0; dy < 8; dy++) {
            for (int dx = 0; dx < 6; dx++) {
                for (int dz = 0; dz < 6; dz++) {
                    if (dx == 0 || dx == 5 || dy == 0 || dy == 7 || dz == 0 || dz == 5) {
                        cells.add(L_ORIGIN.offset(dx, dy, dz));
                    }
                }
            }
        }
        return cells;
    }

    /** The inner 4x4x6 box of the 6x6x8 (96 cells). */
    private static List<BlockPos> largeInterior() {
        // Offsets 1..4 on x and z and 1..6 on y give 4 * 4 * 6 = 96 cells, exactly the ones
        // largeShell leaves out.
        List<BlockPos> cells = new ArrayList<>();
        for (int dy = 1; dy < 7; dy++) {
            for (int dx = 1; dx < 5; dx++) {
                for (int dz = 1; dz < 5; dz++) cells.add(L_ORIGIN.offset(dx, dy, dz));
            }
        }
        return cells;
    }

    /** Every 6x6x8 cell (hull + interior). */
    private static List<BlockPos> allLargeCells() {
        List<BlockPos> cells = new ArrayList<>();
        for (int dy = 0; dy < 8; dy++) {
            for (int dx = 0; dx < 6; dx++) {
                for (int dz = 0; dz < 6; dz++) cells.add(L_ORIGIN.offset(dx, dy, dz));
            }
        }
        return cells;
    }

    /** The 3x3x4 box at the large structure's lowest corner. */
    private static List<BlockPos> cornerMediumBox() {
        // Offsets 0..2 on x and z and 0..3 on y from L_ORIGIN: all 36 cells of a solid medium
        // sitting in the large's lowest corner.
        List<BlockPos> cells = new ArrayList<>();
        for (int dy = 0; dy < 4; dy++) {
            for (int dx = 0; dx < 3; dx++) {
                for (int dz = 0; dz < 3; dz++) {
                    cells.add(L_ORIGIN.offset(dx, dy, dz));
                }
            }
        }
        return cells;
    }

    /** Place a fully solid 6x6x8 (interior first, then the shell), so exactly ONE large forms at the end. */
    private static void buildSolidLarge(GameTestHelper helper, ServerPlayer owner) {
        // Quiet placements run none of the placement logic, so nothing forms while the box fills.
        // Only the item placement of the 192nd shell cell, L_ORIGIN + (5, 7, 5), triggers the
        // single merge over all 288 cells.
        for (BlockPos interior : largeInterior()) placeJarQuiet(helper, owner, interior);
        List<BlockPos> shell = largeShell();
        for (int i = 0; i < shell.size() - 1; i++) placeJarQuiet(helper, owner, shell.get(i));
        placeJarItem(helper, owner, shell.get(shell.size() - 1));
    }

    /** Set a plain jar block owned by {@code owner} without any placement logic (filler setup only). */
    private static void placeJarQuiet(GameTestHelper helper, ServerPlayer owner, BlockPos relative) {
        // setBlock bypasses the item and setPlacedBy, so the owner has to be set by hand here. A
        // jar placed this way joins a structure only when a later item placement completes one.
        helper.setBlock(relative, ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState());
        AdvancementJarBlockEntity be = (AdvancementJarBlockEntity) helper.getBlockEntity(relative);
        be.setOwner(owner.getUUID(), owner.getGameProfile().getName());
    }

    private static void placeJarQuietWithProgress(GameTestHelper helper, ServerPlayer owner, BlockPos relative,
                                                  ProgressSnapshot snapshot) {
        helper.setBlock(relative, ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState());
        AdvancementJarBlockEntity be = (AdvancementJarBlockEntity) helper.getBlockEntity(relative);
        be.setOwner(owner.getUUID(), owner.getGameProfile().getName());
        // Writes the chosen cached snapshot, always typed ADVANCEMENT. With the owner off the
        // player list, nothing live overwrites it before the merge.
        be.restore(new JarContents(owner.getUUID(), owner.getGameProfile().getName(),
                JarType.ADVANCEMENT, snapshot.completed(), snapshot.total(), snapshot.tabs()));
    }

    private static void placeJarWithContents(GameTestHelper helper, ServerPlayer player, BlockPos relative,
                                             JarContents contents) {
        player.getAbilities().mayBuild = true;
        ItemStack stack = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        stack.set(ModComponents.JAR_CONTENTS, contents);
        // A crouched single placement of an item carrying exactly the given contents. Used as the
        // last shell cell, it triggers the merge with this item's snapshot among the members.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        helper.placeAt(player, stack, relative.offset(0, -1, 0), Direction.UP);
    }

    private static AdvancementJarBlockEntity largeJar(GameTestHelper helper, BlockPos relative) {
        // Fails with a message when the cell has no block entity, so callers can use the result
        // directly. Its body is the same as mediumJar's; the name only marks which template is in
        // use.
        AdvancementJarBlockEntity be = (AdvancementJarBlockEntity) helper.getBlockEntity(relative);
        check(be != null && be.getType() == ModBlocks.ADVANCEMENT_JAR_BE.get(),
                "no jar block entity at " + relative);
        return be;
    }

    /** Exactly one master at the lowest corner {@link #L_ORIGIN}; every member is a part pointing at it,
     *  carries the LARGE structure size and the advancement type. */
    private static void assertLargeStructure(GameTestHelper helper, String message, List<BlockPos> members) {
        assertLargeStructure(helper, message, members, JarType.ADVANCEMENT);
    }

    private static void assertLargeStructure(GameTestHelper helper, String message, List<BlockPos> members,
                                             JarType expectedType) {
        int masters = 0;
        BlockPos master = null;
        for (BlockPos cell : members) {
            AdvancementJarBlockEntity be = largeJar(helper, cell);
            check(be.isPart(), message + ": " + cell + " must be a part");
            if (be.isMaster()) {
                masters++;
                master = cell;
            }
        }
        check(1 == masters, message + ": expected exactly one master");
        // The lowest corner is the master whichever cell completed the box.
        check(L_ORIGIN.equals(master), message + ": master must be the lowest corner");

        BlockPos absoluteMaster = helper.absolutePos(L_ORIGIN);
        for (BlockPos cell : members) {
            AdvancementJarBlockEntity be = largeJar(helper, cell);
            check(absoluteMaster.equals(be.getMasterPos()), message + ": every part must point at the master");
            check(be.getStructureSize() == JarSize.LARGE, message + ": parts must carry the large structure size");
            check(be.getJarType() == expectedType,
                    message + ": parts must be " + expectedType.id() + " type");
        }
    }

    /** The 34 hull cells of the 3x3x4 relative to {@link #M_ORIGIN} (interior 1x2x1 left free). */
    private static List<BlockPos> mediumShell() {
        // Loops y outermost, then x, then z. The list therefore starts at M_ORIGIN and ends at
        // M_ORIGIN + (2, 3, 2), the top far corner, which is the cell the "all but the last" tests
        // place last. 3 * 3 * 4 = 36 cells minus the 2 interior ones leaves 34.
        List<BlockPos> cells = new ArrayList<>();
        for (int dy = 0; dy < 4; dy++) {
            for (int dx = 0; dx < 3; dx++) {
                for (int dz = 0; dz < 3; dz++) {
                    // A cell is hull when it lies on any face of the box. Only (1, 1, 1) and (1,
                    // 2, 1) fail every test.
                    boolean shell = dx == 0 || dx == 2 || dy == 0 || dy == 3 || dz == 0 || dz == 2;
                    if (shell) cells.add(M_ORIGIN.offset(dx, dy, dz));
                }
            }
        }
        return cells;
    }

    /** The two 3x3x4 interior cells relative to {@link #M_ORIGIN}. */
    private static List<BlockPos> mediumInterior() {
        return List.of(M_ORIGIN.offset(1, 1, 1), M_ORIGIN.offset(1, 2, 1));
    }

    /** Place a jar with an UNOWNED item while crouched, so the block entity gets the placer as owner. */
    private static void placeJarItem(GameTestHelper helper, ServerPlayer player, BlockPos relative) {
        player.getAbilities().mayBuild = true;
        // Crouching makes the item place a single jar, while clickLayer places uncrouched, which
        // is what lays a whole layer. The stack is fresh and carries no JAR_CONTENTS, so the
        // placer becomes the owner.
        player.setShiftKeyDown(true);
        ItemStack jarStack = new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, jarStack);
        helper.placeAt(player, jarStack, relative.offset(0, -1, 0), Direction.UP);
    }

    private static AdvancementJarBlockEntity mediumJar(GameTestHelper helper, BlockPos relative) {
        AdvancementJarBlockEntity be = (AdvancementJarBlockEntity) helper.getBlockEntity(relative);
        check(be != null && be.getType() == ModBlocks.ADVANCEMENT_JAR_BE.get(),
                "no jar block entity at " + relative);
        return be;
    }

    private static AdvancementJarBlockEntity mediumMaster(GameTestHelper helper) {
        AdvancementJarBlockEntity master = mediumJar(helper, M_ORIGIN);
        check(master.isMaster(), "expected the lowest corner to be the master");
        return master;
    }

    /** Exactly one master at the lowest corner {@link #M_ORIGIN}; every member is a part pointing at it,
     *  carries the MEDIUM structure size and the advancement type. */
    private static void assertMediumStructure(GameTestHelper helper, List<BlockPos> members, String message) {
        int masters = 0;
        BlockPos master = null;
        for (BlockPos cell : members) {
            AdvancementJarBlockEntity be = mediumJar(helper, cell);
            check(be.isPart(), message + ": " + cell + " must be a part");
            if (be.isMaster()) {
                masters++;
                master = cell;
            }
        }
        check(1 == masters, message + ": expected exactly one master");
        check(M_ORIGIN.equals(master), message + ": master must be the lowest corner");

        BlockPos absoluteMaster = helper.absolutePos(M_ORIGIN);
        for (BlockPos cell : members) {
            AdvancementJarBlockEntity be = mediumJar(helper, cell);
            check(absoluteMaster.equals(be.getMasterPos()), message + ": every part must point at the master");
            check(be.getStructureSize() == JarSize.MEDIUM, message + ": parts must carry the medium structure size");
            check(be.getJarType() == JarType.ADVANCEMENT, message + ": parts must be advancement type");
        }
    }

    /** Whether the block's shape for its current state at {@code relative} spans the full block. */
    private static boolean fullBlockShape(GameTestHelper helper, BlockPos relative) {
        BlockPos absolute = helper.absolutePos(relative);
        VoxelShape shape = ModBlocks.ADVANCEMENT_JAR.get().getShape(
                helper.getLevel().getBlockState(absolute), helper.getLevel(), absolute, null);
        // Compares only the outer extents, within 0.01: min 0 and max 1 on every axis.
        return Math.abs(shape.min(Direction.Axis.X)) < 0.01 && Math.abs(shape.max(Direction.Axis.X) - 1) < 0.01
                && Math.abs(shape.min(Direction.Axis.Y)) < 0.01 && Math.abs(shape.max(Direction.Axis.Y) - 1) < 0.01
                && Math.abs(shape.min(Direction.Axis.Z)) < 0.01 && Math.abs(shape.max(Direction.Axis.Z) - 1) < 0.01;
    }

    /** Every cell has a block state with PART={@code part}, and a full-block shape and collision exactly when it is a part. */
    private static void assertPartStates(GameTestHelper helper, List<BlockPos> cells, boolean part, String message) {
        for (BlockPos cell : cells) {
            BlockPos absolute = helper.absolutePos(cell);
            BlockState state = helper.getLevel().getBlockState(absolute);
            check(state.hasProperty(AdvancementJarBlock.PART),
                    message + ": jar blockstate must carry PART at " + cell);
            check(state.getValue(AdvancementJarBlock.PART) == part,
                    message + ": PART must be " + part + " at " + cell + ", got " + state);
            // A part's shape fills the whole block; a free jar's shape does not.
            check(fullBlockShape(helper, cell) == part,
                    message + ": collision box must be " + (part ? "full-block" : "small-jar")
                            + " at " + cell);
            check(state.isCollisionShapeFullBlock(helper.getLevel(), absolute) == part,
                    message + ": collision-shape-full must be " + part + " at " + cell);
        }
    }

    /** The single jar ITEM entity dropped near {@code relative} (the broken part's own small jar). */
    private static ItemStack findJarDropNear(GameTestHelper helper, BlockPos relative) {
        // Searches a box reaching 3 blocks past the cell. A second jar item within that reach,
        // such as one from an earlier break, fails the check.
        AABB bounds = new AABB(helper.absolutePos(relative)).inflate(3);
        List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class, bounds);
        ItemStack found = null;
        for (ItemEntity entity : drops) {
            if (entity.getItem().is(ModBlocks.ADVANCEMENT_JAR_ITEM.get())) {
                check(found == null, "more than one jar item dropped");
                found = entity.getItem();
            }
        }
        check(found != null, "no jar item drop found near " + relative);
        return found;
    }

    /** The medium layout JSON straight from the resources: packaged jar, else the source tree. */
    private static JsonObject mediumLayoutAsset(GameTestHelper helper) {
        try (InputStream in = MarbleLayout.class
                .getResourceAsStream("/assets/completionist_jar_1_21_1/marble_layout/medium.json")) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Path path = Path.of("src/main/resources/assets/completionist_jar_1_21_1/marble_layout/medium.json");
        check(Files.exists(path), "marble_layout/medium.json not reachable from classpath or cwd");
        try (Reader reader = Files.newBufferedReader(path)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The large layout JSON straight from the resources: packaged jar, else the source tree. */
    private static JsonObject largeLayoutAsset(GameTestHelper helper) {
        try (InputStream in = MarbleLayout.class
                .getResourceAsStream("/assets/completionist_jar_1_21_1/marble_layout/large.json")) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Path path = Path.of("src/main/resources/assets/completionist_jar_1_21_1/marble_layout/large.json");
        check(Files.exists(path), "marble_layout/large.json not reachable from classpath or cwd");
        try (Reader reader = Files.newBufferedReader(path)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first jar item entity dropped near {@link #JAR_POS}. */
    private static ItemStack findJarDrop(GameTestHelper helper) {
        // Takes the first jar item in reach, so a test must leave at most one jar item near
        // JAR_POS.
        AABB bounds = new AABB(helper.absolutePos(JAR_POS)).inflate(3);
        for (ItemEntity entity : helper.getLevel().getEntitiesOfClass(ItemEntity.class, bounds)) {
            if (entity.getItem().is(ModBlocks.ADVANCEMENT_JAR_ITEM.get())) return entity.getItem();
        }
        check(false, "no jar item drop found near " + JAR_POS);
        // Never reached, since check(false, ...) throws. It only satisfies the compiler.
        return ItemStack.EMPTY;
    }

    private static void placeJarAs(GameTestHelper helper, ServerPlayer player) {
        helper.setBlock(JAR_POS, ModBlocks.ADVANCEMENT_JAR.get().defaultBlockState());
        BlockState state = helper.getLevel().getBlockState(helper.absolutePos(JAR_POS));
        // Calls setPlacedBy directly with an empty stack, so there are no JAR_CONTENTS to restore
        // and the given player becomes owner without going through item placement.
        ModBlocks.ADVANCEMENT_JAR.get().setPlacedBy(helper.getLevel(), helper.absolutePos(JAR_POS), state, player, ItemStack.EMPTY);
    }

    private static AdvancementJarBlockEntity jar(GameTestHelper helper) {
        AdvancementJarBlockEntity be = (AdvancementJarBlockEntity) helper.getBlockEntity(JAR_POS);
        check(be != null && be.getType() == ModBlocks.ADVANCEMENT_JAR_BE.get(),
                "no advancement jar block entity");
        return be;
    }

    private static void checkTab(AdvancementJarBlockEntity be, int completed, int total, String message) {
        checkTab(be.getProgress().tabs(), completed, total, message);
    }

    /**
     * The list form serves both a block entity's cached tabs and an item's JarContents tabs.
     */
    private static void checkTab(List<ProgressSnapshot.Tab> tabs, int completed, int total, String message) {
        for (ProgressSnapshot.Tab tab : tabs) {
            // Only the test tab is checked, found by its root advancement id. Vanilla and other
            // tabs in the breakdown are ignored.
            if (TAB_ROOT.equals(tab.id())) {
                check(tab.completed() == completed && tab.total() == total,
                        message + ": got " + tab.completed() + "/" + tab.total());
                return;
            }
        }
        check(false, message + ": test tab missing from breakdown");
    }

    /** Grants every displayed advancement; returns how many were granted. */
    private static int grantAllDisplayed(GameTestHelper helper, ServerPlayer player) {
        int count = 0;
        for (AdvancementNode node : helper.getLevel().getServer().getAdvancements().tree().nodes()) {
            AdvancementHolder holder = node.holder();
            // Only advancements with a display count toward the jar, so only those are granted.
            // Awarding every criterion completes each one whatever its requirements. The count
            // also includes advancements that were already earned.
            if (holder.value().display().isPresent()) {
                for (String criterion : holder.value().criteria().keySet()) {
                    player.getAdvancements().award(holder, criterion);
                }
                count++;
            }
        }
        return count;
    }

    private static void revokeFirstDisplayed(GameTestHelper helper, ServerPlayer player) {
        // Which advancement is revoked depends on the tree's iteration order. The callers only
        // need the completed count to drop by one.
        for (AdvancementNode node : helper.getLevel().getServer().getAdvancements().tree().nodes()) {
            AdvancementHolder holder = node.holder();
            if (holder.value().display().isPresent()) {
                for (String criterion : holder.value().criteria().keySet()) {
                    player.getAdvancements().revoke(holder, criterion);
                }
                return;
            }
        }
        check(false, "no displayed advancement to revoke");
    }

    private static void grantAll(GameTestHelper helper, ServerPlayer player, String namespace, String path) {
        AdvancementHolder holder = advancement(helper, namespace, path);
        // Awarding every criterion completes the advancement whatever its requirement grouping.
        for (String criterion : holder.value().criteria().keySet()) {
            player.getAdvancements().award(holder, criterion);
        }
    }

    private static void revokeAll(GameTestHelper helper, ServerPlayer player, String namespace, String path) {
        AdvancementHolder holder = advancement(helper, namespace, path);
        for (String criterion : holder.value().criteria().keySet()) {
            player.getAdvancements().revoke(holder, criterion);
        }
    }

    private static AdvancementHolder advancement(GameTestHelper helper, String namespace, String path) {
        AdvancementHolder holder = helper.getLevel().getServer().getAdvancements()
                .get(ResourceLocation.parse(namespace + ":" + path));
        check(holder != null, "advancement not loaded: " + namespace + ":" + path);
        return holder;
    }

    /** The packaged {@code en_us.json}, straight from the built resources (jar) or the source tree. */
    private static JsonObject langAsset() {
        // The built resources on the classpath win. The fallback path is relative, so it resolves
        // only when the working directory is the project root.
        try (InputStream in = AdvancementJarGameTests.class
                .getResourceAsStream("/assets/completionist_jar_1_21_1/lang/en_us.json")) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Path path = Path.of("src/main/resources/assets/completionist_jar_1_21_1/lang/en_us.json");
        check(Files.exists(path), "lang/en_us.json not reachable from classpath or cwd");
        try (Reader reader = Files.newBufferedReader(path)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the specifiers in {@code value} other than the accepted {@code %s}, indexed
     * {@code %n$s} (n >= 1) and literal {@code %%} -- e.g. {@code %d} or {@code %1$d}. An empty result
     * means every specifier is accepted.
     */
    private static List<String> forbiddenSpecifiers(String value) {
        // Scans left to right, and each accepted specifier moves i past itself. A rejected
        // specifier is reported by its first two characters only, so "%1$d" shows up as "%1" and a
        // trailing lone "%" shows up as "%". An empty list means the value is fine.
        List<String> bad = new ArrayList<>();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '%') continue;
            // The pair is consumed together, so "100%%" yields no specifier, and "%%s" is a
            // literal percent followed by a plain s.
            if (i + 1 < value.length() && value.charAt(i + 1) == '%') { i++; continue; } // plain literal %%
            if (i + 1 < value.length()) {
                int digits = i + 1;
                while (digits < value.length() && Character.isDigit(value.charAt(digits))) digits++;
                // The indexed form needs at least one digit and then '$'. The index is 1-based, so
                // "%0$s" falls through and is reported as "%0".
                if (digits > i + 1 && digits < value.length() && value.charAt(digits) == '$') {
                    int index = Integer.parseInt(value.substring(i + 1, digits));
                    if (index >= 1 && digits + 1 < value.length() && value.charAt(digits + 1) == 's') {
                        // Lands on the 's'; the loop's own increment then steps past it.
                        i = digits + 1; // %n$s
                        continue;
                    }
                }
            }
            if (i + 1 < value.length() && value.charAt(i + 1) == 's') { i++; continue; } // %s
            // Anything still here is neither %%, %s nor %n$s with n >= 1.
            bad.add("%" + (i + 1 < value.length() ? value.charAt(i + 1) : ""));
        }
        return bad;
    }

    /**
     * Placeholder args ("ARG0", "ARG1", ...) for every accepted specifier in {@code value}, indexed or
     * sequential alike, so each specifier has an argument to format.
     */
    private static Object[] derivedArgs(String value) {
        // maxIndex is the highest zero-based argument slot any accepted specifier uses, and -1
        // gives an empty array. Indexed and sequential specifiers are tracked apart: "%s %3$s"
        // needs three args (ARG0..ARG2), while "%2$s %1$s" needs two.
        int maxIndex = -1;
        // Counts only plain %s, in order of appearance. An indexed %n$s does not advance it.
        int sequential = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '%') continue;
            if (i + 1 < value.length() && value.charAt(i + 1) == '%') { i++; continue; }
            if (i + 1 < value.length()) {
                int digits = i + 1;
                while (digits < value.length() && Character.isDigit(value.charAt(digits))) digits++;
                if (digits > i + 1 && digits < value.length() && value.charAt(digits) == '$') {
                    int index = Integer.parseInt(value.substring(i + 1, digits));
                    if (index >= 1 && digits + 1 < value.length() && value.charAt(digits + 1) == 's') {
                        // %n$s is 1-based, so it uses slot n - 1.
                        maxIndex = Math.max(maxIndex, index - 1);
                        i = digits + 1;
                        continue;
                    }
                }
            }
            if (i + 1 < value.length() && value.charAt(i + 1) == 's') {
                maxIndex = Math.max(maxIndex, sequential++);
                i++;
            }
        }
        // Each slot gets its own distinct string, so every accepted specifier has something to
        // format.
        Object[] args = new Object[maxIndex + 1];
        for (int i = 0; i < args.length; i++) args[i] = "ARG" + i;
        return args;
    }

    /**
     * Throws at once, so the first failing condition ends the test with its message.
     */
    private static void check(boolean condition, String message) {
        if (!condition) throw new AssertionError(message);
    }
}
