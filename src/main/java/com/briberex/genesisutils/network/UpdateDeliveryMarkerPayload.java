/*
 * Pushes a delivery marker's settings from the setup screen to the server: its block position,
 * per-axis radius, per-axis offset, zone kind, transport mode and name. STREAM_CODEC writes nine
 * VarInts and three strings and reads them back in the same order. handle, on the server thread,
 * requires a ServerPlayer with permission level 2 and looks up the block entity at the position.
 * If that is a DeliveryMarkerBlockEntity, it converts kind and transport with their fromId parsers
 * and passes everything to applySetup.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.delivery.DeliveryMarkerBlockEntity;
import com.briberex.genesisutils.delivery.DeliveryTransportMode;
import com.briberex.genesisutils.delivery.DeliveryZoneKind;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateDeliveryMarkerPayload(int x, int y, int z,
                                          int radiusX, int radiusY, int radiusZ,
                                          int offsetX, int offsetY, int offsetZ,
                                          String kind, String transport, String name)
        implements CustomPacketPayload {

    public static final Type<UpdateDeliveryMarkerPayload> TYPE =
            new Type<>(ModNetworking.id("update_delivery_marker"));

    /**
     * Order on the wire: position x, y, z, then radius x, y, z, then offset x, y, z, then kind,
     * transport and name. The decoder relies on left-to-right argument evaluation to read them
     * back in that order. A VarInt takes one byte for 0 to 127, but a negative value such as an
     * offset of -3 takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateDeliveryMarkerPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.x);
                buf.writeVarInt(p.y);
                buf.writeVarInt(p.z);
                buf.writeVarInt(p.radiusX);
                buf.writeVarInt(p.radiusY);
                buf.writeVarInt(p.radiusZ);
                buf.writeVarInt(p.offsetX);
                buf.writeVarInt(p.offsetY);
                buf.writeVarInt(p.offsetZ);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.kind);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.transport);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.name);
            },
            buf -> new UpdateDeliveryMarkerPayload(
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpdateDeliveryMarkerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Permission level 2 is required here, lower than the level 4 that the admin-screen
            // payloads in this package check.
            if (!(context.player() instanceof ServerPlayer player) || !player.hasPermissions(2)) {
                return;
            }
            BlockEntity be = player.level().getBlockEntity(new BlockPos(payload.x, payload.y, payload.z));
            if (be instanceof DeliveryMarkerBlockEntity marker) {
                marker.applySetup(payload.name,
                        DeliveryZoneKind.fromId(payload.kind),
                        DeliveryTransportMode.fromId(payload.transport),
                        payload.radiusX, payload.radiusY, payload.radiusZ,
                        payload.offsetX, payload.offsetY, payload.offsetZ);
            }
        });
    }
}
