package com.briberex.genesisutils.network;

import com.briberex.genesisutils.zone.ZoneBlockEntity;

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
 * Client -> server: commits the zone block at the given position. Unlike the delivery marker
 * confirm, no permission level is checked here: only the player's reach, as for the type choice;
 * any other rule lives in ZoneBlockEntity.confirm.
 */
public record ConfirmZonePayload(int x, int y, int z) implements CustomPacketPayload {
    public static final Type<ConfirmZonePayload> TYPE = new Type<>(ModNetworking.id("confirm_zone"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfirmZonePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConfirmZonePayload::x,
            ByteBufCodecs.VAR_INT, ConfirmZonePayload::y,
            ByteBufCodecs.VAR_INT, ConfirmZonePayload::z,
            ConfirmZonePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ConfirmZonePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Ignores anything without a server-side player, such as a payload handled outside the
            // server.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            BlockPos pos = new BlockPos(payload.x, payload.y, payload.z);
            // A block out of reach is never looked up, so no distant chunk is loaded for it.
            if (!player.canInteractWithBlock(pos, 4.0)) {
                return;
            }
            BlockEntity be = player.level().getBlockEntity(pos);
            // On success the client is told to drop its preview, reusing ClearZonePreviewPayload.
            if (be instanceof ZoneBlockEntity zone && zone.confirm(player)) {
                PacketDistributor.sendToPlayer(player, new ClearZonePreviewPayload());
            }
        });
    }
}
