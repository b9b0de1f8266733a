/*
 * Lists the transport choices a player can prefer, with display labels, a fixed cycling order for
 * toggling, and conversion to and from the zone transport modes and to saved strings.
 */
package com.briberex.genesisutils.delivery;

import java.util.Locale;

public enum PlayerTransportPreference {
    ANY("Any"),
    LAND("Land"),
    SEA("Sea"),
    AIR("Air");

    private final String label;

    PlayerTransportPreference(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Wraps around: ANY, LAND, SEA, AIR, then back to ANY.
     */
    public PlayerTransportPreference next() {
        return switch (this) {
            case ANY -> LAND;
            case LAND -> SEA;
            case SEA -> AIR;
            case AIR -> ANY;
        };
    }

    /**
     * Compares by constant name, so LAND matches the transport mode named LAND; ANY, or a null
     * mode, matches every mode.
     */
    public boolean matches(DeliveryTransportMode mode) {
        if (this == ANY || mode == null) {
            return true;
        }
        return name().equals(mode.name());
    }

    /**
     * ANY maps to null, meaning no transport constraint.
     */
    public DeliveryTransportMode asModeOrNull() {
        return switch (this) {
            case ANY -> null;
            case LAND -> DeliveryTransportMode.LAND;
            case SEA -> DeliveryTransportMode.SEA;
            case AIR -> DeliveryTransportMode.AIR;
        };
    }

    /**
     * Input is trimmed and upper-cased, e.g. " sea " gives SEA; any unrecognised value falls back
     * to ANY instead of throwing.
     */
    public static PlayerTransportPreference fromId(String id) {
        if (id == null || id.isBlank()) {
            return ANY;
        }
        try {
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return ANY;
        }
    }
}
