/*
 * Asks the server to open the detail view of one nation, identified by UUID, for an operator. The
 * UUID is the only body data, and handle passes it unchanged to AdminUiService.openNationDetail.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestNationDetailPayload(UUID nationId) implements CustomPacketPayload {
    public static final Type<RequestNationDetailPayload> TYPE =
            new Type<>(ModNetworking.id("request_nation_detail"));
    /**
     * writeUUID puts the two 64-bit halves on the wire, so the body is always 16 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestNationDetailPayload> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> b.writeUUID(p.nationId),
                    b -> new RequestNationDetailPayload(b.readUUID())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The level-4 check runs on the main thread inside the queued task; a lower-level sender's
     * nationId is never used.
     */
    public static void handle(RequestNationDetailPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                AdminUiService.openNationDetail(sp, p.nationId);
            }
        });
    }
}
