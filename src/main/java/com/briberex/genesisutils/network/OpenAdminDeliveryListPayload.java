/*
 * Server -> client snapshot of delivery anchors for the admin list screen. The hand-written codec
 * writes a VarInt count followed by each entry's fields in a fixed order. The decoder reads them
 * back in exactly that order into new DeliveryEntry records. On the client, the handler passes the
 * decoded payload to the ClientScreens.openDeliveryList consumer on the main thread.
 */
package com.briberex.genesisutils.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client: all registered delivery anchors for the admin delivery-locations
 * list screen.
 */
public record OpenAdminDeliveryListPayload(List<ClientScreens.DeliveryEntry> zones) implements CustomPacketPayload {
    public static final Type<OpenAdminDeliveryListPayload> TYPE = new Type<>(ModNetworking.id("open_admin_delivery_list"));
    /**
     * Encoder and decoder must stay in step. Adding, removing or reordering a field on one side
     * only shifts every later read and corrupts the rest of the list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminDeliveryListPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The count prefix tells the decoder how many entries follow; an empty list goes
                // out as a single zero byte.
                buf.writeVarInt(payload.zones.size());
                for (ClientScreens.DeliveryEntry entry : payload.zones) {
                    buf.writeUUID(entry.zoneId());
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.name());
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.kind());
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.transport());
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.dimension());
                    // Coordinates and radii are written as VarInts: values from 0 to 127 take one
                    // byte, while any negative value takes five.
                    buf.writeVarInt(entry.x());
                    buf.writeVarInt(entry.y());
                    buf.writeVarInt(entry.z());
                    buf.writeVarInt(entry.radiusX());
                    buf.writeVarInt(entry.radiusY());
                    buf.writeVarInt(entry.radiusZ());
                    buf.writeBoolean(entry.active());
                }
            },
            buf -> {
                int count = buf.readVarInt();
                // The decoded count presizes the list; for a count of 3, three entries are read
                // back to back.
                List<ClientScreens.DeliveryEntry> zones = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // Java evaluates arguments left to right, so these reads follow the write
                    // order: UUID, name, kind, transport, dimension, x, y, z, the three radii,
                    // then active.
                    zones.add(new ClientScreens.DeliveryEntry(
                            buf.readUUID(),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readBoolean()
                    ));
                }
                return new OpenAdminDeliveryListPayload(zones);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenAdminDeliveryListPayload payload, IPayloadContext context) {
        // The openDeliveryList field is read when the queued work runs, so whichever consumer it
        // holds at that moment receives the payload.
        context.enqueueWork(() -> ClientScreens.openDeliveryList.accept(payload));
    }
}
