/*
 * A field-less request asking the server to open the delivery list admin view for the sending
 * player. handle runs on the main thread and passes the player to AdminUiService.openDeliveryList
 * only when the player holds permission level 4.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestDeliveryListPayload() implements CustomPacketPayload {
    public static final Type<RequestDeliveryListPayload> TYPE =
            new Type<>(ModNetworking.id("request_delivery_list"));
    /**
     * Unit codec: the body is zero bytes, and decoding returns the single shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestDeliveryListPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestDeliveryListPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The payload argument is unused because the request has no fields; all context comes from
     * ctx.player().
     */
    public static void handle(RequestDeliveryListPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                AdminUiService.openDeliveryList(sp);
            }
        });
    }
}
