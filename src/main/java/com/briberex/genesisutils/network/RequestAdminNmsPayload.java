/*
 * An empty client-to-server request to open the admin NMS screen, honoured only for a ServerPlayer
 * with permission level 4. Both the check and the call to AdminUiService.openNms run in the task
 * queued on the main thread.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestAdminNmsPayload() implements CustomPacketPayload {
    public static final Type<RequestAdminNmsPayload> TYPE =
            new Type<>(ModNetworking.id("request_admin_nms"));
    /**
     * The payload carries no data, so the unit codec puts nothing on the wire for the body.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestAdminNmsPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestAdminNmsPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestAdminNmsPayload ignored, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Requests from players below operator level 4 are dropped without any reply.
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                AdminUiService.openNms(sp);
            }
        });
    }
}
