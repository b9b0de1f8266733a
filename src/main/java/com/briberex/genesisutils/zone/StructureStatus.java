package com.briberex.genesisutils.zone;

import java.util.Locale;

/**
 * Review state of a confirmed zone. DESTROYED records are kept so their ids stay resolvable.
 */
public enum StructureStatus {
    PENDING,
    APPROVED,
    REJECTED,
    DESTROYED;

    /**
     * Takes the enum name in any case; blank or unknown names fall back to PENDING.
     */
    public static StructureStatus fromId(String id) {
        if (id == null || id.isBlank()) {
            return PENDING;
        }
        try {
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return PENDING;
        }
    }
}
