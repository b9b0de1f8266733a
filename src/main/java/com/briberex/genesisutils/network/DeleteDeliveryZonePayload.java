/*
 * Client -> server request to remove one delivery anchor by its UUID, which the codec writes as
 * two longs (16 bytes). On the server the handler checks for a player at level 4, deletes the
 * anchor and then sends the whole list again so the open screen shows the change.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: delete a delivery anchor by id. The server re-checks
 * hasPermissions(4) since payloads are client-sent data.
 */
public record DeleteDeliveryZonePayload(UUID zoneId) implements CustomPacketPayload {
    public static final Type<DeleteDeliveryZonePayload> TYPE = new Type<>(ModNetworking.id("delete_delivery_zone"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteDeliveryZonePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUUID(payload.zoneId),
            buf -> new DeleteDeliveryZonePayload(buf.readUUID())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DeleteDeliveryZonePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A non-player sender or a player below level 4 gets no response at all, not even a
            // refreshed list.
            if (!(context.player() instanceof ServerPlayer player) || !player.hasPermissions(4)) {
                return;
            }
            // No result of the delete is examined, so the list is sent again even when the id
            // matched nothing.
            AdminUiService.deleteDeliveryZone(player, payload.zoneId);
            AdminUiService.openDeliveryList(player); // refresh the list with the entry removed
        });
    }
}
