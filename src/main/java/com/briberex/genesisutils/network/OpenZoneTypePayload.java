/*
 * Tells the client which block and which building labels to use when opening the zone type screen.
 * Unlike the other payloads here, it builds its codec with StreamCodec.composite, which pairs each
 * field with a codec and rebuilds the record through the canonical constructor.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenZoneTypePayload(
        int x, int y, int z, String buildingType, String category, String subtype
) implements CustomPacketPayload {
    public static final Type<OpenZoneTypePayload> TYPE =
            new Type<>(ModNetworking.id("open_zone_type"));

    /**
     * composite encodes in argument order and passes the decoded values to
     * OpenZoneTypePayload::new by position. The pairs must therefore follow the record component
     * order x, y, z, buildingType, category, subtype.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenZoneTypePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OpenZoneTypePayload::x,
                    ByteBufCodecs.VAR_INT, OpenZoneTypePayload::y,
                    ByteBufCodecs.VAR_INT, OpenZoneTypePayload::z,
                    ByteBufCodecs.STRING_UTF8, OpenZoneTypePayload::buildingType,
                    ByteBufCodecs.STRING_UTF8, OpenZoneTypePayload::category,
                    ByteBufCodecs.STRING_UTF8, OpenZoneTypePayload::subtype,
                    OpenZoneTypePayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Queues the screen opening onto the main thread instead of running it on the network thread.
     */
    public static void handle(OpenZoneTypePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientScreens.openZoneType.accept(payload));
    }
}
