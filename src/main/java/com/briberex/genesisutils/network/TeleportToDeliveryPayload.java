/*
 * Lets an operator teleport to a delivery zone chosen in the admin UI. The client sends only the
 * zone's UUID, and handle passes it to AdminUiService.teleportToDelivery on the server thread when
 * the sender is a ServerPlayer with permission level 4.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TeleportToDeliveryPayload(UUID zoneId) implements CustomPacketPayload {
    public static final Type<TeleportToDeliveryPayload> TYPE = new Type<>(ModNetworking.id("teleport_to_delivery"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportToDeliveryPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUUID(payload.zoneId),
            buf -> new TeleportToDeliveryPayload(buf.readUUID())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TeleportToDeliveryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(4)) {
                AdminUiService.teleportToDelivery(player, payload.zoneId);
            }
        });
    }
}
