package com.briberex.genesisutils.command;

import com.briberex.genesisutils.delivery.PlayerDeliveryPrefsData;
import com.briberex.genesisutils.delivery.PlayerTransportPreference;
import com.briberex.genesisutils.network.OpenDeliveryPrefPayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends the delivery-preference GUI and applies a player's choices back to
 * {@link PlayerDeliveryPrefsData}. Each player only reads and changes their own
 * preferences.
 */
public final class DeliveryPrefService {

    private DeliveryPrefService() {}

    /** Opens the picker seeded with the player's current choices. */
    public static void openGui(ServerPlayer player) {
        // Assumes the store returns a Prefs for every player, including ones who have never set
        // any.
        PlayerDeliveryPrefsData.Prefs current =
                PlayerDeliveryPrefsData.get(player.server).get(player.getUUID());
        PacketDistributor.sendToPlayer(player,
                new OpenDeliveryPrefPayload(current.delivery().name(), current.pickup().name()));
    }

    /**
     * Stores the given delivery and pickup preferences, parsed with
     * {@link PlayerTransportPreference#fromId}, and confirms them in chat.
     */
    public static int setFromCommand(ServerPlayer player, String deliveryId, String pickupId) {
        // Both ids go through fromId unchecked here, so any fallback for unknown ids is decided
        // there.
        PlayerTransportPreference delivery = PlayerTransportPreference.fromId(deliveryId);
        PlayerTransportPreference pickup = PlayerTransportPreference.fromId(pickupId);
        PlayerDeliveryPrefsData.get(player.server).set(player.getUUID(), delivery, pickup);
        player.displayClientMessage(Component.literal("Delivery: " + delivery.label()
                + "  ·  Pickup: " + pickup.label() + "  (/deliverypref for GUI)"), false);
        // Returns 1 as the Brigadier success count.
        return 1;
    }

    /** Shows the current choices in chat. */
    public static int show(ServerPlayer player) {
        PlayerDeliveryPrefsData.Prefs prefs =
                PlayerDeliveryPrefsData.get(player.server).get(player.getUUID());
        player.displayClientMessage(Component.literal(
                "Delivery preference: " + prefs.delivery().label()
                        + "  ·  Pickup preference: " + prefs.pickup().label()), false);
        return 1;
    }
}
