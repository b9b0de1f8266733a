/*
 * Three transport modes with display labels, which callers can cycle through or parse back from a
 * stored id.
 */
package com.briberex.genesisutils.delivery;

import java.util.Locale;

public enum DeliveryTransportMode {
    LAND("Land"),
    SEA("Sea"),
    AIR("Air");

    private final String label;

    DeliveryTransportMode(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public DeliveryTransportMode next() {
        return switch (this) {
            case LAND -> SEA;
            case SEA -> AIR;
            case AIR -> LAND;
        };
    }

    /**
     * Matching ignores case and surrounding spaces, so " sea " gives SEA; null, blank or unknown
     * ids all fall back to LAND.
     */
    public static DeliveryTransportMode fromId(String id) {
        if (id == null || id.isBlank()) {
            return LAND;
        }
        try {
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return LAND;
        }
    }
}
