/*
 * Delivers a zone's position, radii, type label, nation name and a confirmation flag to the
 * client, where handle opens the zone summary screen on the main thread. The codec is written by
 * hand and ends with a single boolean byte.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenZoneSummaryPayload(
        int x, int y, int z,
        int radiusX, int radiusY, int radiusZ,
        String typeLabel,
        String nationName,
        boolean confirmed
) implements CustomPacketPayload {
    public static final Type<OpenZoneSummaryPayload> TYPE =
            new Type<>(ModNetworking.id("open_zone_summary"));

    /**
     * Six VarInts, two UTF-8 strings and one boolean, in that order. The decoder must read them
     * identically, or the strings would be parsed from integer bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenZoneSummaryPayload> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> {
                        b.writeVarInt(p.x);
                        b.writeVarInt(p.y);
                        b.writeVarInt(p.z);
                        b.writeVarInt(p.radiusX);
                        b.writeVarInt(p.radiusY);
                        b.writeVarInt(p.radiusZ);
                        ByteBufCodecs.STRING_UTF8.encode(b, p.typeLabel);
                        ByteBufCodecs.STRING_UTF8.encode(b, p.nationName);
                        // writeBoolean emits one byte, 1 for true and 0 for false; readBoolean
                        // below treats any non-zero byte as true.
                        b.writeBoolean(p.confirmed);
                    },
                    b -> new OpenZoneSummaryPayload(
                            b.readVarInt(), b.readVarInt(), b.readVarInt(),
                            b.readVarInt(), b.readVarInt(), b.readVarInt(),
                            ByteBufCodecs.STRING_UTF8.decode(b),
                            ByteBufCodecs.STRING_UTF8.decode(b),
                            b.readBoolean()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Defers to ClientScreens.openZoneSummary on the main thread, so the screen is built outside
     * the network thread.
     */
    public static void handle(OpenZoneSummaryPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientScreens.openZoneSummary.accept(p));
    }
}
