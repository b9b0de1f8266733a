/*
 * Defines nation tiers and derives each tier's claim limits from a member count: a free allowance
 * of base plus per-member claims, a purchaseable cap equal to that allowance times the tier's
 * multiplier, and their sum as the total. Tiers can also be parsed from loose text ids, describe
 * their formula for display, and cycle in declaration order.
 */
package com.briberex.genesisutils.nation;

import java.util.Locale;

/**
 * Nation classification. Controls the free claim allowance (base plus per member) and the purchaseable claim cap.
 */
public enum NationTier {
    EMPIRE("Empire", 100, 40, 2.0),
    MAJOR("Major Nation", 50, 30, 1.75),
    LESSER("Lesser Nation", 30, 20, 1.5),
    FLEDGLING("Fledgling Nation", 20, 10, 1.0),
    PERSONAL("Personal Claim", 9, 0, 0.0);

    private final String displayName;
    private final int baseFree;
    private final int perMemberFree;

    // purchaseable cap as a multiple of the free allowance
    private final double purchaseMultiplier;

    NationTier(String displayName, int baseFree, int perMemberFree, double purchaseMultiplier) {
        this.displayName = displayName;
        this.baseFree = baseFree;
        this.perMemberFree = perMemberFree;
        this.purchaseMultiplier = purchaseMultiplier;
    }

    public String displayName() {
        return displayName;
    }

    public int baseFree() {
        return baseFree;
    }

    public int perMemberFree() {
        return perMemberFree;
    }

    public double purchaseMultiplier() {
        return purchaseMultiplier;
    }

    public int freeAllowance(int members) {
        // Zero or negative member counts are treated as one member, so FLEDGLING with 0 members
        // gets 20 + 10 = 30 free claims.
        int m = Math.max(1, members);
        // PERSONAL ignores membership and always returns its flat base.
        if (this == PERSONAL) {
            return baseFree;
        }
        return baseFree + (perMemberFree * m);
    }

    public int purchaseableMax(int members) {
        // A multiplier of zero or less (PERSONAL here) means no purchaseable claims.
        if (purchaseMultiplier <= 0.0) {
            return 0;
        }
        // MAJOR with 3 members gives 50 + 30*3 = 140 free, then 140 * 1.75 = 245.0, floored to
        // 245.
        return (int) Math.floor(freeAllowance(members) * purchaseMultiplier);
    }

    public int totalMax(int members) {
        // For the MAJOR, 3-member case this is 140 + 245 = 385.
        return freeAllowance(members) + purchaseableMax(members);
    }

    public String describeFormula() {
        if (this == PERSONAL) {
            return baseFree + " claims (no purchaseable)";
        }
        return baseFree + " base + " + perMemberFree + "/member, " + formatMult(purchaseMultiplier) + "× purchaseable";
    }

    private static String formatMult(double value) {
        // Multipliers within 0.001 of a whole number print without decimals, so 2.0 shows as "2"
        // while 1.75 stays "1.75".
        if (Math.abs(value - Math.rint(value)) < 0.001) {
            return String.valueOf((int) Math.rint(value));
        }
        return String.valueOf(value);
    }

    public NationTier next() {
        NationTier[] values = values();
        // The modulo wraps the last constant back to the first, so PERSONAL advances to EMPIRE.
        return values[(ordinal() + 1) % values.length];
    }

    public static NationTier fromId(String id) {
        if (id == null || id.isBlank()) {
            return FLEDGLING;
        }
        // Trimming, root-locale upper-casing and replacing spaces with underscores lets " major
        // nation " match MAJOR_NATION regardless of the system locale.
        String key = id.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        return switch (key) {
            case "EMPIRE", "EMPIRES" -> EMPIRE;
            case "MAJOR", "MAJOR_NATION", "MAJOR_NATIONS" -> MAJOR;
            case "LESSER", "LESSER_NATION", "LESSER_NATIONS" -> LESSER;
            case "FLEDGLING", "FLEDGLING_NATION", "FLEDGLING_NATIONS" -> FLEDGLING;
            case "PERSONAL", "PERSONAL_CLAIM" -> PERSONAL;
            default -> {
                try {
                    // Other keys are tried as exact constant names; any failure yields FLEDGLING
                    // instead of an exception.
                    yield valueOf(key);
                } catch (Exception e) {
                    yield FLEDGLING;
                }
            }
        };
    }

    public static NationTier defaultTier() {
        return FLEDGLING;
    }
}
