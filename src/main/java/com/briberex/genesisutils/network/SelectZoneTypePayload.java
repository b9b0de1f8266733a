/*
 * Lets a player pick a building type, category and subtype for a zone block at a given position,
 * then moves them on to the size screen. handle, on the server thread, requires a ServerPlayer
 * within reach of the block. It then applies the parsed ids to the ZoneBlockEntity there and opens
 * the next screen; any other block entity at that position is ignored.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.zone.BuildingCategory;
import com.briberex.genesisutils.zone.BuildingSubtype;
import com.briberex.genesisutils.zone.BuildingType;
import com.briberex.genesisutils.zone.ZoneBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SelectZoneTypePayload(int x, int y, int z, String buildingType, String category, String subtype)
        implements CustomPacketPayload {
    public static final Type<SelectZoneTypePayload> TYPE = new Type<>(ModNetworking.id("select_zone_type"));

    /**
     * composite encodes each field with its codec in the order listed, decodes in the same order,
     * then calls the canonical constructor. The list must stay aligned with the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectZoneTypePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SelectZoneTypePayload::x,
            ByteBufCodecs.VAR_INT, SelectZoneTypePayload::y,
            ByteBufCodecs.VAR_INT, SelectZoneTypePayload::z,
            ByteBufCodecs.STRING_UTF8, SelectZoneTypePayload::buildingType,
            ByteBufCodecs.STRING_UTF8, SelectZoneTypePayload::category,
            ByteBufCodecs.STRING_UTF8, SelectZoneTypePayload::subtype,
            SelectZoneTypePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SelectZoneTypePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            BlockPos pos = new BlockPos(payload.x, payload.y, payload.z);
            // No permission level is checked in this handler; the reach test against the sent
            // position is the only gate before the zone is changed.
            if (!player.canInteractWithBlock(pos, 4.0)) {
                return;
            }
            BlockEntity be = player.level().getBlockEntity(pos);
            if (be instanceof ZoneBlockEntity zone) {
                zone.applyTypeSelection(
                        BuildingType.fromId(payload.buildingType),
                        BuildingCategory.fromId(payload.category),
                        BuildingSubtype.fromId(payload.subtype)
                );
                zone.openSizeScreen(player);
            }
        });
    }
}
