/*
 * Carries a position, three radii, three offsets, three labels and a zone number from the server
 * to the client, where handle opens the delivery summary screen on the client's main thread.
 * STREAM_CODEC writes and reads the fields in one fixed order, so the sending and receiving sides
 * must use the same layout.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenDeliverySummaryPayload(
        int x, int y, int z,
        int radiusX, int radiusY, int radiusZ,
        int offsetX, int offsetY, int offsetZ,
        String kind,
        String transport,
        String name,
        int cdrZoneId
) implements CustomPacketPayload {
    /**
     * Channel id under which the payload is registered; both sides must agree on the
     * "open_delivery_summary" path or the packet is not routed to this record.
     */
    public static final Type<OpenDeliverySummaryPayload> TYPE =
            new Type<>(ModNetworking.id("open_delivery_summary"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDeliverySummaryPayload> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> {
                        // Fields go out as VarInts in declaration order, and the decoder below
                        // reads them in the same order, so reordering one side alone shifts every
                        // later field. A small non-negative value takes one byte, while any
                        // negative coordinate or offset takes five.
                        b.writeVarInt(p.x);
                        b.writeVarInt(p.y);
                        b.writeVarInt(p.z);
                        b.writeVarInt(p.radiusX);
                        b.writeVarInt(p.radiusY);
                        b.writeVarInt(p.radiusZ);
                        b.writeVarInt(p.offsetX);
                        b.writeVarInt(p.offsetY);
                        b.writeVarInt(p.offsetZ);
                        // Strings are length-prefixed UTF-8. The three labels sit between the
                        // offsets and cdrZoneId, so a field inserted here must be mirrored at the
                        // same spot in the decoder.
                        ByteBufCodecs.STRING_UTF8.encode(b, p.kind);
                        ByteBufCodecs.STRING_UTF8.encode(b, p.transport);
                        ByteBufCodecs.STRING_UTF8.encode(b, p.name);
                        b.writeVarInt(p.cdrZoneId);
                    },
                    b -> new OpenDeliverySummaryPayload(
                            b.readVarInt(), b.readVarInt(), b.readVarInt(),
                            b.readVarInt(), b.readVarInt(), b.readVarInt(),
                            b.readVarInt(), b.readVarInt(), b.readVarInt(),
                            ByteBufCodecs.STRING_UTF8.decode(b),
                            ByteBufCodecs.STRING_UTF8.decode(b),
                            ByteBufCodecs.STRING_UTF8.decode(b),
                            b.readVarInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the screen call off the network thread onto the main thread.
     * ClientScreens.openDeliverySummary is read when that task runs, not when the packet arrives.
     */
    public static void handle(OpenDeliverySummaryPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientScreens.openDeliverySummary.accept(p));
    }
}
