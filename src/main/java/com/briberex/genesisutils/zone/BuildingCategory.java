package com.briberex.genesisutils.zone;

import java.util.Locale;

/**
 * Purpose of a building for types that ask for one; NONE for types that do not.
 */
public enum BuildingCategory {
    NONE("None"),
    CIVILIAN("Civilian");

    private final String displayName;

    BuildingCategory(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Takes the enum name in any case; blank or unknown names fall back to NONE.
     */
    public static BuildingCategory fromId(String id) {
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
