// Stand-in for NeoForge 21.1's PacketDistributor, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Sends payloads from the client to the server it is connected to. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send serverbound payloads without a connection to a server");
        }
        NetworkRegistry.sendToServer(payload, connection.getServerPlayer());
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.sendToServer(more, connection.getServerPlayer());
        }
    }
}
