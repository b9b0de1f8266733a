/*
 * A field-less request from a client asking the server to open the Discord ranks admin interface
 * for the sender. handle checks the sender's permission level on the main thread before handing
 * off to DiscordAdminUiService.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.DiscordAdminUiService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestAdminDiscordRanksPayload() implements CustomPacketPayload {
    public static final Type<RequestAdminDiscordRanksPayload> TYPE =
            new Type<>(ModNetworking.id("request_admin_discord_ranks"));
    /**
     * unit writes zero bytes and always decodes to this one shared instance, which works because
     * the record has no state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestAdminDiscordRanksPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestAdminDiscordRanksPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestAdminDiscordRanksPayload ignored, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Level 4 is the highest operator level. Senders below it, or a context whose player
            // is not a ServerPlayer, get no response.
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                DiscordAdminUiService.open(sp);
            }
        });
    }
}
