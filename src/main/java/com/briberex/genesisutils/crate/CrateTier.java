package com.briberex.genesisutils.crate;

import java.util.Locale;

/**
 * The three crate tiers. The tier picks both the crate item and the key that opens it.
 */
public enum CrateTier {

    /**
     * The declaration order is the tier ladder used by next(). The colours are ARGB with a fully
     * opaque alpha of 0xFF.
     */
    COMMON("Common", 0xFF8FA65A),
    RARE("Rare", 0xFF4A8AD4),
    LEGENDARY("Legendary", 0xFFE0B040);

    private final String displayName;
    private final int accentColor;

    CrateTier(String displayName, int accentColor) {
        this.displayName = displayName;
        this.accentColor = accentColor;
    }

    public String displayName() {
        return displayName;
    }

    /** ARGB accent colour of this tier. */
    public int accentColor() {
        return accentColor;
    }

    /** The registry path of this tier's crate item, e.g. {@code "crate_rare"}. */
    public String crateItemId() {
        // Locale.ROOT keeps the id stable whatever the default locale is.
        return "crate_" + name().toLowerCase(Locale.ROOT);
    }

    /** The registry path of this tier's key item, e.g. {@code "crate_key_rare"}. */
    public String keyItemId() {
        return "crate_key_" + name().toLowerCase(Locale.ROOT);
    }

    /** Parses an id back to a tier; defaults to {@link #COMMON} on anything unknown. */
    public static CrateTier fromId(String id) {
        // A null or blank id falls back to COMMON.
        if (id == null || id.isBlank()) return COMMON;
        try {
            // Matching ignores case and surrounding spaces, so " rare " gives RARE. An unknown
            // name makes valueOf throw, and that is caught below.
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return COMMON;
        }
    }

    /** The next tier up the ladder, wrapping to {@link #COMMON} after {@link #LEGENDARY}. */
    public CrateTier next() {
        CrateTier[] all = values();
        // For example, LEGENDARY has ordinal 2, and (2 + 1) % 3 = 0 gives COMMON.
        return all[(ordinal() + 1) % all.length];
    }
}
