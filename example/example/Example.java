// The example host: plays the game's part (the loader, a server, a client) just enough to start the mod and run one typical flow.
package example;

import com.lanvelor.completionist_jar_1_21_1.AdvancementJar;
import com.lanvelor.completionist_jar_1_21_1.AdvancementJarBlockEntity;
import com.lanvelor.completionist_jar_1_21_1.AdvancementJarClient;
import com.lanvelor.completionist_jar_1_21_1.AdvancementJarJadePlugin;
import com.lanvelor.completionist_jar_1_21_1.ModBlocks;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PathResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaClientRegistration;
import snownee.jade.impl.config.PluginConfig;

public final class Example {
    /**
     * Used for the language asset path and to look up the quest jar item by its registry name.
     */
    public static final String MODID = "completionist_jar_1_21_1";

    /** What the start made: the mod bus, the functional-blocks tab contents and Jade's registration. */
    public record Game(IEventBus modBus, BuildCreativeModeTabContentsEvent functionalBlocks,
                       WailaClientRegistration jade) {
    }

    /**
     * Set by the first boot and returned by every later one, so the mod bus, registries and Jade
     * registration are built at most once per JVM.
     */
    private static Game game;

    private Example() {
    }

    /**
     * Starts the mod once per JVM as the game would: declares the loaded mods, constructs the two
     * {@code @Mod} classes on a fresh mod bus, posts the registration and setup events, registers
     * the Jade plugin and loads the client resources (language and marble layouts).
     */
    public static synchronized Game boot(String... loadedMods) throws Exception {
        // A later call returns the cached Game and ignores its loadedMods, so the first caller
        // decides which mods count as loaded.
        if (game != null) {
            return game;
        }
        // Declared before the mod classes are constructed, so they and the handlers posted below
        // all see these ids in ModList.
        ModList.declareLoaded(loadedMods);
        IEventBus modBus = BusBuilder.builder().build();
        // Both constructors receive the same bus, so listeners from either one get every event
        // posted below.
        new AdvancementJar(modBus);
        new AdvancementJarClient(modBus);
        // Blocks go first because block items and block entity types are built around blocks that
        // are already registered.
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.DATA_COMPONENT_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE));
        modBus.post(new RegisterPayloadHandlersEvent());
        // post returns the event itself; it is kept in Game so the functional-blocks tab entries
        // the mod added can be read later.
        BuildCreativeModeTabContentsEvent tab = modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS));
        // Renderers registered through the event are handed to the client dispatcher, which main
        // later uses to draw the jar block entity.
        Minecraft.getInstance().getBlockEntityRenderDispatcher()
                .registerAll(modBus.post(new EntityRenderersEvent.RegisterRenderers()).getBlockEntityRenderers());
        modBus.post(new RegisterClientExtensionsEvent());
        // The collected reload listeners are held back until the language and the resource path
        // are ready below.
        RegisterClientReloadListenersEvent reloads = modBus.post(new RegisterClientReloadListenersEvent());

        WailaClientRegistration jade = new WailaClientRegistration();
        // The plugin is registered only when it carries @WailaPlugin, the annotation Jade finds
        // plugins by; without it the tooltip gets no jar lines.
        if (AdvancementJarJadePlugin.class.isAnnotationPresent(WailaPlugin.class)) {
            new AdvancementJarJadePlugin().registerClient(jade);
        }

        // The directory or archive the mod's classes were loaded from; its assets act as the
        // client resource pack.
        Path resources = Path.of(AdvancementJar.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // English strings are loaded so that translated components print as the text the tests
        // compare, such as "Owner: Steve".
        try (InputStream lang = AdvancementJar.class.getResourceAsStream("/assets/" + MODID + "/lang/en_us.json")) {
            Language.getInstance().load(lang);
        }
        PathResourceManager clientResources = new PathResourceManager(PackType.CLIENT_RESOURCES, resources);
        // Every listener the mod registered reloads from this one resource manager, built on the
        // mod's own assets.
        reloads.getListeners().forEach(listener -> listener.reload(clientResources));
        game = new Game(modBus, tab, jade);
        return game;
    }

    /** A server with an overworld and a small advancement tree: a displayed root with two displayed children, and one hidden. */
    public static MinecraftServer startServer() {
        // Each call builds a new server; nothing carries over from an earlier one through this
        // method.
        MinecraftServer server = new MinecraftServer();
        // recipes/misc/jar has no title and so no DisplayInfo: it can be earned but is not
        // counted, which leaves three counted advancements under the root.
        server.getAdvancements().load(List.of(
                advancement("story/root", null, "Minecraft"),
                advancement("story/mine_stone", "story/root", "Stone Age"),
                advancement("story/smelt_iron", "story/root", "Acquire Hardware"),
                advancement("recipes/misc/jar", "story/root", null)));
        return server;
    }

    /**
     * A null parent makes a root and a null title leaves the display empty; ids use the default
     * namespace, so "story/root" becomes minecraft:story/root.
     */
    public static AdvancementHolder advancement(String path, String parent, String title) {
        return new AdvancementHolder(ResourceLocation.withDefaultNamespace(path), new Advancement(
                Optional.ofNullable(parent).map(ResourceLocation::withDefaultNamespace),
                Optional.ofNullable(title).map(t -> new DisplayInfo(Component.literal(t)))));
    }

    /** A player joins the server. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        // The UUID comes from the name's bytes, so the same name gets the same UUID on every
        // server; that lets a player rejoin a fresh server as the same owner.
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        // Placed above the floor blocks, which the examples and tests set at y 63.
        player.setPos(0.5, 100, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The player right-clicks a face of a block with what is in their main hand. */
    public static void use(ServerPlayer player, BlockPos pos, Direction face) {
        // The hit is the block's centre with inside set to false, as for a click on the given face
        // with whatever the main hand holds.
        player.gameMode.useItemOn(player, player.level(), player.getItemInHand(InteractionHand.MAIN_HAND),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    public static void main(String[] args) throws Exception {
        // Declares the mod itself plus ftbquests and jade, the two mods the quest part and the
        // tooltip part below rely on.
        boot(MODID, "ftbquests", "jade");
        MinecraftServer server = startServer();
        ServerPlayer steve = join(server, "Steve");
        ServerLevel level = server.overworld();
        BlockPos floor = new BlockPos(0, 63, 0);
        // A jar placed on this floor's top face lands at floor.above(), the position used for
        // every later interaction.
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);

        // Steve places a jar from its item, earns an advancement and uses the jar with an empty hand.
        steve.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.ADVANCEMENT_JAR_ITEM.get()));
        use(steve, floor, Direction.UP);
        // mine_stone is one of the three displayed advancements, so the jar now counts 1 of 3.
        steve.getAdvancements().award(server.getAdvancements().get(ResourceLocation.withDefaultNamespace("story/mine_stone")), "get_stone");
        // Uses the jar itself; the last chat message afterwards is the jar's report.
        use(steve, floor.above(), Direction.NORTH);
        List<Component> chat = steve.getReceivedMessages();
        System.out.println(chat.get(chat.size() - 1).getString());

        // The client joins as Steve, draws the jar and its item, and shows the jar's Jade tooltip.
        Minecraft client = Minecraft.getInstance();
        ClientLevel clientLevel = new ClientLevel();
        // The client connection wraps the server player, so requests sent from the client reach
        // Steve on this same server.
        client.join(new ClientPacketListener(steve), clientLevel, new LocalPlayer(clientLevel, steve.getGameProfile()));
        RecordingBufferSource jarQuads = new RecordingBufferSource(client.getBlockAtlas());
        RecordingBufferSource itemQuads = new RecordingBufferSource(client.getBlockAtlas());
        client.getBlockEntityRenderDispatcher().render(level.getBlockEntity(floor.above()), 0, new PoseStack(), jarQuads, 0xF000F0);
        ItemStack item = ((AdvancementJarBlockEntity) level.getBlockEntity(floor.above())).toItemStack();
        IClientItemExtensions.of(item.getItem()).getCustomRenderer().renderByItem(item, ItemDisplayContext.GUI, new PoseStack(), itemQuads, 0xF000F0, 0);
        // Each quad has four vertices, so dividing the vertex counts by four gives the number of
        // quads drawn.
        System.out.println("Drawn: jar " + jarQuads.vertices().size() / 4 + " quads, item " + itemQuads.vertices().size() / 4 + " quads");
        // The tooltip is built for the client player looking at the jar, with a default plugin
        // config.
        game.jade().buildTooltip(new BlockAccessor(level, client.player, floor.above()), new PluginConfig())
                .getLines().forEach(line -> System.out.println(line.getString()));

        // With FTB Quests: Steve places a quest jar beside the jar, his team completes a quest, he uses it.
        ServerQuestFile quests = ServerQuestFile.create();
        Chapter basics = quests.addChapter(1, Component.literal("Basics"));
        // Quest 20 sits in the second chapter, and quest 10 is added to Basics when it is
        // completed, so two quests exist at the final use and one of them is done.
        quests.addChapter(2, Component.literal("Exploration")).addQuest(20);
        Team team = FTBTeamsAPI.api().loadManager().createTeam("Steve's team");
        // Steve joins the team, so the quest completed by the team counts for his quest jar.
        FTBTeamsAPI.api().getManager().addMember(team, steve.getUUID());
        steve.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(MODID, "quest_jar"))));
        // Clicking the jar's east face places the quest jar at its east neighbour, the block used
        // at the final use.
        use(steve, floor.above(), Direction.EAST);
        quests.getOrCreateTeamData(team).complete(basics.addQuest(10));
        use(steve, floor.above().relative(Direction.EAST), Direction.NORTH);
        System.out.println(chat.get(chat.size() - 1).getString());
        server.stopServer();
    }
}
