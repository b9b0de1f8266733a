/*
 * Sends a block position, the current radii, three building labels and a radius cap to the client,
 * so that handle can open the zone sizing screen on the main thread. The hand-written codec pairs
 * each write with a read in the same position.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenZoneSizePayload(
        int x, int y, int z, int radiusX, int radiusY, int radiusZ, String buildingType, String category, String subtype, int maxRadius
) implements CustomPacketPayload {
    public static final Type<OpenZoneSizePayload> TYPE =
            new Type<>(ModNetworking.id("open_zone_size"));

    /**
     * Order is x, y, z, radiusX..Z, the three strings, then maxRadius. The decoder lambda reads
     * the same sequence, so both must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenZoneSizePayload> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> {
                        b.writeVarInt(p.x);
                        b.writeVarInt(p.y);
                        b.writeVarInt(p.z);
                        // Radii use the same VarInt form as the coordinates: a radius of 5 costs
                        // one byte, and a value of 300 costs two.
                        b.writeVarInt(p.radiusX);
                        b.writeVarInt(p.radiusY);
                        b.writeVarInt(p.radiusZ);
                        ByteBufCodecs.STRING_UTF8.encode(b, p.buildingType);
                        ByteBufCodecs.STRING_UTF8.encode(b, p.category);
                        ByteBufCodecs.STRING_UTF8.encode(b, p.subtype);
                        // maxRadius travels as data only; nothing in this record clamps radiusX..Z
                        // against it.
                        b.writeVarInt(p.maxRadius);
                    },
                    b -> new OpenZoneSizePayload(b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                            ByteBufCodecs.STRING_UTF8.decode(b), ByteBufCodecs.STRING_UTF8.decode(b), ByteBufCodecs.STRING_UTF8.decode(b),
                            b.readVarInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the receiving side. The screen consumer is looked up inside the queued task on the
     * main thread.
     */
    public static void handle(OpenZoneSizePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientScreens.openZoneSize.accept(p));
    }
}
