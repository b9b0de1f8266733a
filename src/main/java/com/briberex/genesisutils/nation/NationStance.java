/*
 * Fixed set of diplomatic stances, each paired with a chat formatting and an RGB colour for text.
 * The parsing helpers map any bad input to NEUTRAL rather than failing. fromOrdinalSafe depends on
 * declaration order, so adding or reordering constants changes which stance a given ordinal maps
 * to.
 */
package com.briberex.genesisutils.nation;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.TextColor;

/**
 * Diplomatic stances with their chat formatting and colour.
 */
public enum NationStance {

    MEMBER(ChatFormatting.GREEN, 0x55FF55),
    ALLY(ChatFormatting.BLUE, 0x5555FF),
    FRIENDLY(ChatFormatting.YELLOW, 0xFFFF55),
    NEUTRAL(ChatFormatting.WHITE, 0xFFFFFF),
    HOSTILE(ChatFormatting.GOLD, 0xFFAA00),
    ENEMY(ChatFormatting.DARK_RED, 0x8B0000);

    private final ChatFormatting formatting;
    private final int rgb;

    NationStance(ChatFormatting formatting, int rgb) {
        this.formatting = formatting;
        this.rgb = rgb;
    }

    public ChatFormatting formatting() {
        return formatting;
    }

    public int rgb() {
        return rgb;
    }

    public TextColor textColor() {
        return TextColor.fromRgb(rgb);
    }

    public String displayName() {
        // Capitalises only the first letter, e.g. HOSTILE becomes "Hostile".
        return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Trimmed and matched case-insensitively; null, blank or unknown ids give NEUTRAL.
     */
    public static NationStance fromId(String id) {
        if (id == null || id.isBlank()) {
            return NEUTRAL;
        }
        try {
            return NationStance.valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return NEUTRAL;
        }
    }

    public static NationStance fromOrdinalSafe(int ordinal) {
        NationStance[] all = values();
        // Out-of-range values such as -1 or 6 give NEUTRAL instead of throwing.
        if (ordinal < 0 || ordinal >= all.length) {
            return NEUTRAL;
        }
        return all[ordinal];
    }
}
