// Stand-in for Minecraft 1.21.1's Minecraft (the client), written for this build from the mod's calls; not the real game.
package net.minecraft.client;

import java.util.function.Function;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/** The client: its texture atlas, renderers, and once it has joined a server, its connection, level and player. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final TextureAtlas blockAtlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private ClientPacketListener connection;
    public ClientLevel level;
    public LocalPlayer player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The connection to the server, or null before joining one. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Host side: the client joins a server through a connection, in a level, as a player. */
    public void join(ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.connection = connection;
        this.level = level;
        this.player = player;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        if (!TextureAtlas.LOCATION_BLOCKS.equals(location)) {
            throw new IllegalArgumentException("No texture atlas " + location);
        }
        return blockAtlas::getSprite;
    }

    /** Host side: the block atlas itself, to tell drawn sprites apart. */
    public TextureAtlas getBlockAtlas() {
        return blockAtlas;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }
}
