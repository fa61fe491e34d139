// Stand-in for NeoForge 21.1's NetworkRegistry, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The registered serverbound payloads, and their delivery to the server. */
public final class NetworkRegistry {
    private record Registration(String version, StreamCodec<? super ByteBuf, ?> codec, IPayloadHandler<?> handler) {
    }

    private static final Map<ResourceLocation, Registration> SERVERBOUND = new HashMap<>();

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, String version, StreamCodec<? super ByteBuf, ?> codec, IPayloadHandler<?> handler) {
        if (SERVERBOUND.putIfAbsent(type.id(), new Registration(version, codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /**
     * Carries a payload to the server as the wire would: encoded with its registered codec into a
     * buffer, decoded from it, and handed to its handler with the sending player.
     */
    public static void sendToServer(CustomPacketPayload payload, ServerPlayer sender) {
        Registration registration = SERVERBOUND.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) registration.codec();
        ByteBuf buffer = Unpooled.buffer();
        try {
            codec.encode(buffer, payload);
            CustomPacketPayload received = codec.decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
            }
            ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(received, () -> sender);
        } finally {
            buffer.release();
        }
    }
}
