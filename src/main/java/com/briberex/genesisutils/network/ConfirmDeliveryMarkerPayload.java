/*
 * Carries a delivery marker's block coordinates from client to server and runs the confirm inside
 * enqueued work, so the level is read and changed on the server thread rather than the network
 * thread.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.delivery.DeliveryMarkerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: commits a delivery marker. Re-checks permission level 2 on the
 * server, confirms that the block entity at the position is a DeliveryMarkerBlockEntity
 * and calls confirm(player). On success clears the client-side zone preview by
 * reusing {@link ClearZonePreviewPayload}.
 */
public record ConfirmDeliveryMarkerPayload(int x, int y, int z) implements CustomPacketPayload {
    public static final Type<ConfirmDeliveryMarkerPayload> TYPE = new Type<>(ModNetworking.id("confirm_delivery_marker"));
    /**
     * The three components are written as x, y, z and passed back to the constructor in that same
     * order. VarInt keeps small coordinates short, but any negative coordinate takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfirmDeliveryMarkerPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConfirmDeliveryMarkerPayload::x,
            ByteBufCodecs.VAR_INT, ConfirmDeliveryMarkerPayload::y,
            ByteBufCodecs.VAR_INT, ConfirmDeliveryMarkerPayload::z,
            ConfirmDeliveryMarkerPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ConfirmDeliveryMarkerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // If the sender is not a server player or is below permission level 2, the packet is
            // dropped without any reply to the client.
            if (!(context.player() instanceof ServerPlayer player) || !player.hasPermissions(2)) {
                return;
            }
            BlockEntity be = player.level().getBlockEntity(new BlockPos(payload.x, payload.y, payload.z));
            // The preview is cleared only when the block entity is a marker and confirm returns
            // true. Any other block, or a false result, leaves the client's preview in place.
            if (be instanceof DeliveryMarkerBlockEntity marker && marker.confirm(player)) {
                PacketDistributor.sendToPlayer(player, new ClearZonePreviewPayload());
            }
        });
    }
}
