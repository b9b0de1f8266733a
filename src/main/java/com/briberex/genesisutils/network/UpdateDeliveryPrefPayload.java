/*
 * Stores a player's own delivery and pickup transport preferences and confirms them back to that
 * player. The client sends two id strings. handle runs on the server thread for any ServerPlayer,
 * with no permission check. It parses each string with PlayerTransportPreference.fromId, records
 * both under the player's UUID in the server-wide PlayerDeliveryPrefsData, then shows the chosen
 * labels to the player.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.delivery.PlayerDeliveryPrefsData;
import com.briberex.genesisutils.delivery.PlayerTransportPreference;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sent by a player to update their delivery and pickup transport preferences. */
public record UpdateDeliveryPrefPayload(String deliveryPref, String pickupPref)
        implements CustomPacketPayload {
    public static final Type<UpdateDeliveryPrefPayload> TYPE = new Type<>(ModNetworking.id("update_delivery_pref"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateDeliveryPrefPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.deliveryPref);
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.pickupPref);
                    },
                    buf -> new UpdateDeliveryPrefPayload(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf)
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpdateDeliveryPrefPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerTransportPreference delivery = PlayerTransportPreference.fromId(payload.deliveryPref);
            PlayerTransportPreference pickup   = PlayerTransportPreference.fromId(payload.pickupPref);
            // Both preferences are written in one set call, so each payload replaces the pair
            // together rather than one value at a time.
            PlayerDeliveryPrefsData.get(player.server).set(player.getUUID(), delivery, pickup);
            // The true flag shows the message in the action bar instead of chat. The labels come
            // from the parsed values, so the player sees what was passed to set rather than the
            // raw strings sent.
            player.displayClientMessage(
                    Component.literal("Delivery preference: " + delivery.label()
                            + "  ·  Pickup preference: " + pickup.label()), true);
        });
    }
}
