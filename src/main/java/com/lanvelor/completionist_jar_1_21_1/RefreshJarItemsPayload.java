/*
 * A client-to-server packet with no fields. register declares it play-to-server with a unit codec,
 * and handle refreshes the sender's carried jar items when the packet arrives.
 */
package com.lanvelor.completionist_jar_1_21_1;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Sent from the client to ask the server to refresh the jar items the player carries. */
public record RefreshJarItemsPayload() implements CustomPacketPayload {

    public static final RefreshJarItemsPayload INSTANCE = new RefreshJarItemsPayload();

    public static final Type<RefreshJarItemsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("completionist_jar_1_21_1", "refresh_jar_items"));

    /**
     * The unit codec writes no bytes and always decodes to INSTANCE, so every packet is the same
     * object.
     */
    public static final StreamCodec<ByteBuf, RefreshJarItemsPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<RefreshJarItemsPayload> type() {
        return TYPE;
    }

    static void register(RegisterPayloadHandlersEvent event) {
        // The registrar string is the network version, and client and server must register with
        // the same one.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(TYPE, STREAM_CODEC, RefreshJarItemsPayload::handle);
    }

    private static void handle(RefreshJarItemsPayload payload, IPayloadContext context) {
        // The context player is only a ServerPlayer on the server side, so any other player gets
        // no refresh.
        if (context.player() instanceof ServerPlayer player) {
            JarItemRefresh.refreshCarried(player);
        }
    }
}
