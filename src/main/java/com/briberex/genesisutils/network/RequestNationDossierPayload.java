/*
 * Sends a free-text query from the client and opens the nation dossier for it on the server. The
 * query is a single UTF-8 string, and the handler passes it untouched to NationDossierService.open
 * on the game thread whenever the sender is a ServerPlayer.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.NationDossierService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestNationDossierPayload(String query) implements CustomPacketPayload {
    public static final Type<RequestNationDossierPayload> TYPE = new Type<>(ModNetworking.id("request_nation_dossier"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestNationDossierPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, RequestNationDossierPayload::query, RequestNationDossierPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestNationDossierPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // No permission level is checked here, unlike the admin payloads, so any connected
            // player's query reaches the service.
            if (ctx.player() instanceof ServerPlayer player) {
                NationDossierService.open(player, payload.query());
            }
        });
    }
}
