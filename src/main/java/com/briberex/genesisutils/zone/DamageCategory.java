package com.briberex.genesisutils.zone;

/**
 * War damage severity by share of the original blocks destroyed. Declared from least to most
 * severe: DiscordWarDamageNotifier compares ordinals to detect escalation.
 */
public enum DamageCategory {
    MINOR("Minor", 0xF1C40F),
    MODERATE("Moderate", 0xE67E22),
    MAJOR("Major", 0xE74C3C),
    DESTROYED("Destroyed", 0x992D22);

    private final String displayName;
    private final int discordColor;

    DamageCategory(String displayName, int discordColor) {
        this.displayName = displayName;
        this.discordColor = discordColor;
    }

    public String displayName() {
        return displayName;
    }

    public int discordColor() {
        return discordColor;
    }

    /**
     * Thresholds from the war_damage config comment: Minor under 15 %, Moderate under 40 %, Major
     * under 75 %, Destroyed from 75 %.
     */
    public static DamageCategory fromPercent(double percent) {
        if (percent < 15) return MINOR;
        if (percent < 40) return MODERATE;
        if (percent < 75) return MAJOR;
        return DESTROYED;
    }
}
