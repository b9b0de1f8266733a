package com.briberex.genesisutils.zone;

import java.util.Locale;

/**
 * Finer kind within a building type; no type defines subtypes yet, so only NONE exists.
 */
public enum BuildingSubtype {
    NONE("None");

    private final String displayName;

    BuildingSubtype(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Takes the enum name in any case; blank or unknown names fall back to NONE.
     */
    public static BuildingSubtype fromId(String id) {
        if (id == null || id.isBlank()) {
            return NONE;
        }
        try {
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return NONE;
        }
    }
}
