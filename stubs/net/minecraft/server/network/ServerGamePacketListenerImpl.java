// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl, written for this build from the mod's calls; not the real game.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/** A player's connection as the server sees it; the stand-in keeps what was sent so the host can read it. */
public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    public List<Packet<?>> getSentPackets() {
        return sent;
    }
}
