/*
 * Holds the colours of the Genesis admin screens as packed ARGB ints, with one factory method per
 * surface that wraps a colour in a LowDragLib texture. Each factory builds a new texture object on
 * every call, so no texture instance is shared between elements. Several factories reuse another
 * constant's value instead of a name of their own, so editing one constant can change more
 * surfaces than its name suggests.
 */
package com.briberex.genesisutils.client.ldlib;

import com.lowdragmc.lowdraglib2.gui.texture.ColorBorderTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

/**
 * Visual tokens (colors/textures). Kept free of Minecraft client classes.
 */
public final class GenesisTheme {
    private GenesisTheme() {}

    // Surfaces
    public static final int SCRIM = 0xC0080C10; // dim backdrop
    /**
     * Also feeds mutedFill(). GenesisShell writes this same value as a literal for its body and
     * form backgrounds, so changing it here does not recolour those.
     */
    public static final int PANEL = 0xF0161C24;
    public static final int PANEL_INNER = 0xF01C2430;
    public static final int HEADER = 0xF00E141C;
    public static final int RAIL = 0xF0121820;
    /**
     * Feeds panelBorder() and mutedBorder(), and rowButtonPressed() repeats this value as a
     * literal.
     */
    public static final int BORDER = 0xFF3A4A5C;

    // Accent + text
    public static final int ACCENT = 0xFFC4A35A;
    public static final int ACCENT_DIM = 0xFF8A7340;
    public static final int TEXT = 0xFFE8EEF2;
    public static final int TEXT_MUTED = 0xFF9AA8B5;

    /** Even row fill. */
    public static final int ROW = 0xFF222A36;
    /** Brightened row on hover. */
    public static final int ROW_HOVER = 0xFF2C3644;
    /** Selected row. */
    public static final int ROW_SELECTED = 0xFF334155;

    // Semantic
    public static final int PENDING = 0xFFE8A045;
    public static final int SUCCESS = 0xFF5CB87A;
    public static final int DANGER = 0xFFC45C5C;

    public static IGuiTexture panel() {
        return new ColorRectTexture(PANEL);
    }

    public static IGuiTexture panelBorder() {
        return new ColorBorderTexture(-1, BORDER);
    }

    public static IGuiTexture raised() {
        return new ColorRectTexture(PANEL_INNER);
    }

    /**
     * Shares HEADER with header(), so scroller wells and the shell header change colour together.
     */
    public static IGuiTexture listWell() {
        return new ColorRectTexture(HEADER);
    }

    public static IGuiTexture header() {
        return new ColorRectTexture(HEADER);
    }

    public static IGuiTexture rail() {
        return new ColorRectTexture(RAIL);
    }

    public static IGuiTexture row() {
        return new ColorRectTexture(ROW);
    }

    public static IGuiTexture rowHover() {
        return new ColorRectTexture(ROW_HOVER);
    }

    public static IGuiTexture accentBar() {
        return new ColorRectTexture(ACCENT);
    }

    /**
     * The three plain button states use the same values as ROW, ROW_HOVER and ROW_SELECTED, but as
     * literals.
     */
    public static IGuiTexture buttonBase() {
        return new ColorRectTexture(0xFF222A36);
    }

    public static IGuiTexture buttonHover() {
        return new ColorRectTexture(0xFF2C3644);
    }

    public static IGuiTexture buttonPressed() {
        return new ColorRectTexture(0xFF334155);
    }

    /** In-list action button fill, one step brighter than a plain button. */
    public static IGuiTexture rowButtonBase() {
        // Each row-button state takes the next plain-button value up: base matches buttonHover(),
        // hover matches buttonPressed(), and pressed matches BORDER.
        return new ColorRectTexture(0xFF2C3644);
    }

    public static IGuiTexture rowButtonHover() {
        return new ColorRectTexture(0xFF334155);
    }

    public static IGuiTexture rowButtonPressed() {
        return new ColorRectTexture(0xFF3A4A5C);
    }

    /**
     * Uses the same fill as buttonPressed(), so the highlighted rail tool matches a held plain
     * button.
     */
    public static IGuiTexture railActive() {
        return new ColorRectTexture(0xFF334155);
    }

    public static IGuiTexture pendingFill() {
        return new ColorRectTexture(0xFF3A2A14);
    }

    public static IGuiTexture pendingBorder() {
        return new ColorBorderTexture(1, PENDING);
    }

    public static IGuiTexture mutedFill() {
        return new ColorRectTexture(PANEL);
    }

    public static IGuiTexture mutedBorder() {
        return new ColorBorderTexture(1, BORDER);
    }
}
