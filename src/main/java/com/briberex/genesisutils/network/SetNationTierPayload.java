/*
 * Asks the server to set a nation's tier, identified by the nation's UUID and a tier id string.
 * handle forwards the request to AdminUiService.setNationTier on the server thread, but only for
 * players at permission level 4.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetNationTierPayload(UUID nationId, String tierId) implements CustomPacketPayload {
    public static final Type<SetNationTierPayload> TYPE = new Type<>(ModNetworking.id("set_nation_tier"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetNationTierPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.nationId);
                // A null tierId is sent as "FLEDGLING", so the decoder always receives a string
                // and this codec never delivers a null tier.
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.tierId != null ? payload.tierId : "FLEDGLING");
            },
            buf -> new SetNationTierPayload(buf.readUUID(), ByteBufCodecs.STRING_UTF8.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetNationTierPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(4)) {
                // The decoded string is passed through as it is; interpreting the id is left to
                // setNationTier.
                AdminUiService.setNationTier(player, payload.nationId(), payload.tierId());
            }
        });
    }
}
