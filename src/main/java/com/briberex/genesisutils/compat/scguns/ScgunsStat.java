/*
 * Editable gun stats, each carrying a display label, a group name ("projectile", "general" or
 * "reloads") and a min, max and step. A stat's id is its lowercase constant name, and `fromId`
 * maps text back to a constant, falling back to DAMAGE. `clamp` keeps a value within the stat's
 * range, and `isIntegerStat` marks the stats that hold whole numbers.
 */
package com.briberex.genesisutils.compat.scguns;

import java.util.Locale;

/**
 * Editable Scorched Guns gun fields, with label, group and value range.
 */
public enum ScgunsStat {
    // projectile
    DAMAGE("Damage", "projectile", 0.5, 100.0, 0.5),
    ARMOR_PEN("Armor pen", "projectile", 0.0, 50.0, 0.5),
    SPEED("Projectile speed", "projectile", 0.0, 50.0, 0.5),
    LIFE("Projectile life (ticks)", "projectile", 1.0, 400.0, 1.0),
    SIZE("Projectile size", "projectile", 0.01, 2.0, 0.01),
    FALLOFF_START("Falloff start", "projectile", -1.0, 200.0, 1.0),
    FALLOFF_END("Falloff end", "projectile", -1.0, 200.0, 1.0),
    FALLOFF_MIN("Falloff min mult", "projectile", 0.0, 1.0, 0.05),
    CRIT_DAMAGE_MULT("Crit damage mult", "projectile", -1.0, 50.0, 0.5),
    // weapon / general
    RATE("Fire rate (ticks)", "general", 1.0, 40.0, 1.0),
    HOT_BARREL_RATE("Hot barrel rate", "general", 0.0, 100.0, 1.0),
    PROJECTILE_AMOUNT("Projectiles / shot", "general", 1.0, 32.0, 1.0),
    RECOIL_ANGLE("Recoil angle", "general", 0.0, 40.0, 0.1),
    RECOIL_KICK("Recoil kick", "general", 0.0, 20.0, 0.1),
    SPREAD("Spread", "general", 0.0, 30.0, 0.1),
    RESTING_SPREAD("Resting spread", "general", 0.0, 30.0, 0.1),
    MELEE_DAMAGE("Melee damage", "general", 0.0, 40.0, 0.5),
    CRITICAL_CHANCE("Critical chance", "general", 0.0, 1.0, 0.01),
    // reloads
    MAX_AMMO("Magazine size", "reloads", 1.0, 200.0, 1.0),
    RELOAD_TIMER("Reload timer (ticks)", "reloads", 0.0, 200.0, 1.0),
    EMPTY_MAG_TIMER("Empty mag timer", "reloads", 0.0, 200.0, 1.0);

    private final String label;
    private final String group;
    private final double min;
    private final double max;
    private final double step;

    /**
     * Nothing here enforces the step; `clamp` checks only min and max.
     */
    ScgunsStat(String label, String group, double min, double max, double step) {
        this.label = label;
        this.group = group;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public String label() {
        return label;
    }

    public String group() {
        return group;
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    public double step() {
        return step;
    }

    /**
     * For example, ARMOR_PEN gives "armor_pen", which `fromId` turns back into ARMOR_PEN.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Trims and uppercases before lookup, so " Armor_Pen " finds ARMOR_PEN. Null, blank or unknown
     * text such as "armor pen" returns DAMAGE rather than throwing.
     */
    public static ScgunsStat fromId(String id) {
        if (id == null || id.isBlank()) return DAMAGE;
        try {
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return DAMAGE;
        }
    }

    /**
     * For example, SPREAD.clamp(45) gives 30 and SPREAD.clamp(-2) gives 0.
     */
    public double clamp(double value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * These seven stats are listed by hand, so the step is not what decides this. FALLOFF_START
     * and MELEE_DAMAGE return false.
     */
    public boolean isIntegerStat() {
        return this == LIFE || this == RATE || this == HOT_BARREL_RATE
                || this == PROJECTILE_AMOUNT || this == MAX_AMMO
                || this == RELOAD_TIMER || this == EMPTY_MAG_TIMER;
    }
}
