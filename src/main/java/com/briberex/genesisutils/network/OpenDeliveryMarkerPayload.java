/*
 * Sends a delivery marker to the client, which opens the marker screen through
 * ClientScreens.openDeliveryMarker. The marker data is a position, three radii, three offsets,
 * three text fields, a maximum radius and a confirmation flag. STREAM_CODEC writes them as one
 * flat field sequence with no counts or nesting.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenDeliveryMarkerPayload(
        int x, int y, int z,
        int radiusX, int radiusY, int radiusZ,
        int offsetX, int offsetY, int offsetZ,
        String kind, String transport, String name,
        int maxRadius, boolean confirmed) implements CustomPacketPayload {
    public static final Type<OpenDeliveryMarkerPayload> TYPE = new Type<>(ModNetworking.id("open_delivery_marker"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDeliveryMarkerPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // All nine ints are VarInts in x/y/z triples: position, then radius, then offset.
                buf.writeVarInt(payload.x);
                buf.writeVarInt(payload.y);
                buf.writeVarInt(payload.z);
                buf.writeVarInt(payload.radiusX);
                buf.writeVarInt(payload.radiusY);
                buf.writeVarInt(payload.radiusZ);
                buf.writeVarInt(payload.offsetX);
                buf.writeVarInt(payload.offsetY);
                buf.writeVarInt(payload.offsetZ);
                // kind, transport and name are written without null checks, in the same order the
                // decoder passes them to the constructor.
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.kind);
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.transport);
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.name);
                // maxRadius and confirmed come after the three strings; the decoder's single
                // constructor call relies on left-to-right argument evaluation to read them at the
                // same point.
                buf.writeVarInt(payload.maxRadius);
                buf.writeBoolean(payload.confirmed);
            },
            buf -> new OpenDeliveryMarkerPayload(
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readVarInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenDeliveryMarkerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientScreens.openDeliveryMarker.accept(payload));
    }
}
