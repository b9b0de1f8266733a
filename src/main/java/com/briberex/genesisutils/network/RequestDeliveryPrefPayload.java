/*
 * Asks the server to open the delivery preference screen for the player who sent it. Unlike the
 * admin requests in this package, handle applies no permission level, so any ServerPlayer sender
 * reaches DeliveryPrefService.openGui.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.DeliveryPrefService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestDeliveryPrefPayload() implements CustomPacketPayload {
    public static final Type<RequestDeliveryPrefPayload> TYPE =
            new Type<>(ModNetworking.id("request_delivery_pref"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestDeliveryPrefPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestDeliveryPrefPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The instanceof test narrows the sender to a ServerPlayer; when the context has no such
     * player, the queued task does nothing.
     */
    public static void handle(RequestDeliveryPrefPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                DeliveryPrefService.openGui(sp);
            }
        });
    }
}
