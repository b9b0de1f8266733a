/*
 * An empty request from the client for the nation list admin screen. handle queues the work onto
 * the main thread, where the sender must be a ServerPlayer with permission level 4 before
 * AdminUiService.openNationList is called.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestNationListPayload() implements CustomPacketPayload {
    public static final Type<RequestNationListPayload> TYPE =
            new Type<>(ModNetworking.id("request_nation_list"));
    /**
     * With no fields, the unit codec sends an empty body and returns one shared instance on
     * decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestNationListPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestNationListPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestNationListPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Senders below level 4 are ignored without any reply.
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                AdminUiService.openNationList(sp);
            }
        });
    }
}
