/*
 * Three zone kinds with display labels; BOTH passes both the delivery and the pickup check, which
 * PermanentDeliveryData uses to filter zones.
 */
package com.briberex.genesisutils.delivery;

import java.util.Locale;

public enum DeliveryZoneKind {
    DELIVERY("Delivery drop-off"),
    PICKUP("Market pickup"),
    BOTH("Delivery + Pickup");

    private final String label;

    DeliveryZoneKind(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public boolean allowsDelivery() {
        return this == DELIVERY || this == BOTH;
    }

    public boolean allowsPickup() {
        return this == PICKUP || this == BOTH;
    }

    /**
     * Case is ignored but spaces are not trimmed; null or unknown ids fall back to BOTH.
     */
    public static DeliveryZoneKind fromId(String id) {
        try {
            return DeliveryZoneKind.valueOf(id.toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return BOTH;
        }
    }
}
