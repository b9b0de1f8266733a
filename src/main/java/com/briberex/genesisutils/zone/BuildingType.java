package com.briberex.genesisutils.zone;

import java.util.List;
import java.util.Locale;

/**
 * Kinds of structure a zone block can register, each with the categories and subtypes it accepts.
 */
public enum BuildingType {
    HOUSE("House", List.of(), List.of()),
    WORKSHOP("Workshop", List.of(BuildingCategory.CIVILIAN), List.of());

    private final String displayName;
    private final List<BuildingCategory> categories;
    private final List<BuildingSubtype> subtypes;

    BuildingType(String displayName, List<BuildingCategory> categories, List<BuildingSubtype> subtypes) {
        this.displayName = displayName;
        this.categories = categories;
        this.subtypes = subtypes;
    }

    public String displayName() {
        return displayName;
    }

    public boolean hasCategory() {
        return !categories.isEmpty();
    }

    public boolean hasSubtype() {
        return !subtypes.isEmpty();
    }

    /**
     * Never empty: types without categories allow NONE alone, so callers can take getFirst().
     */
    public List<BuildingCategory> allowedCategories() {
        return hasCategory() ? categories : List.of(BuildingCategory.NONE);
    }

    /** Never empty, as for categories. */
    public List<BuildingSubtype> allowedSubtypes() {
        return hasSubtype() ? subtypes : List.of(BuildingSubtype.NONE);
    }

    /**
     * NONE parts are left out, e.g. "House" or "Civilian Workshop".
     */
    public String fullDisplayName(BuildingCategory category, BuildingSubtype subtype) {
        String label = category == BuildingCategory.NONE ? displayName : category.displayName() + " " + displayName;
        return subtype == BuildingSubtype.NONE ? label : label + " (" + subtype.displayName() + ")";
    }

    public static List<BuildingType> all() {
        return List.of(values());
    }

    /**
     * Takes the enum name in any case; blank or unknown names fall back to HOUSE.
     */
    public static BuildingType fromId(String id) {
        if (id == null || id.isBlank()) {
            return HOUSE;
        }
        try {
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return HOUSE;
        }
    }
}
