// Stand-in for Minecraft 1.21.1's ClientPacketListener, written for this build from the mod's calls; not the real game.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

/**
 * The client's connection to a server. The stand-in connects in-process: it holds the server's
 * player for this client, which receives what the client sends.
 */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }
}
