/*
 * Sends the delivery and pickup preference strings to the client so that
 * ClientScreens.openDeliveryPref can open the preference screen on the main thread. The wire
 * format is just two UTF-8 strings, with the delivery preference first.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenDeliveryPrefPayload(String deliveryPref, String pickupPref) implements CustomPacketPayload {
    public static final Type<OpenDeliveryPrefPayload> TYPE = new Type<>(ModNetworking.id("open_delivery_pref"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDeliveryPrefPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Order matters: the decoder's first string becomes deliveryPref and the second
                // becomes pickupPref.
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.deliveryPref);
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.pickupPref);
            },
            buf -> new OpenDeliveryPrefPayload(
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * enqueueWork defers opening the screen until the main thread runs it.
     */
    public static void handle(OpenDeliveryPrefPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientScreens.openDeliveryPref.accept(payload));
    }
}
