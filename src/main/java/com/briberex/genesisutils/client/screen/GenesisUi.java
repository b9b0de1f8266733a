/*
 * Supplies packed ARGB color constants and static GuiGraphics helpers for fills, outlines and
 * text, so screens share one look. The class holds no state, so the helpers can be called in any
 * order, but later fills paint over earlier ones.
 */
package com.briberex.genesisutils.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Shared visual palette and helpers for Genesis in-game screens. */
public final class GenesisUi {
    /**
     * Colors are packed as 0xAARRGGBB; an alpha of F0 leaves panels slightly see-through, while FF
     * is fully opaque.
     */
    public static final int PANEL = 0xF0161C24;
    public static final int PANEL_INNER = 0xF01C2430;
    public static final int HEADER = 0xF00E141C;
    public static final int BORDER = 0xFF3A4A5C;
    public static final int ACCENT = 0xFFC4A35A;
    public static final int ACCENT_DIM = 0xFF8A7340;
    public static final int TEXT = 0xFFE8EEF2;
    public static final int TEXT_MUTED = 0xFF9AA8B5;
    public static final int TEXT_DIM = 0xFF6B7A88;
    public static final int ROW = 0xFF222A36;
    public static final int ROW_HOVER = 0xFF2C3644;
    public static final int ROW_SELECTED = 0xFF334155;
    public static final int PENDING = 0xFFE8A045;
    public static final int SUCCESS = 0xFF5CB87A;
    public static final int DANGER = 0xFFC45C5C;
    /**
     * An alpha of C0 (192 of 255) darkens the whole screen while still letting the world show
     * through.
     */
    public static final int SCRIM = 0xC0080C10;

    private GenesisUi() {
    }

    public static void drawScrim(GuiGraphics graphics, int width, int height) {
        graphics.fill(0, 0, width, height, SCRIM);
    }

    /**
     * Draws the body fill first, then a one-pixel accent line on the top row, then the outline
     * last, so the border stays on top of both fills.
     */
    public static void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, PANEL);
        graphics.fill(x, y, x + w, y + 1, ACCENT);
        graphics.renderOutline(x, y, w, h, BORDER);
    }

    public static void drawHeaderBar(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, HEADER);
        // Repaints the bar's bottom pixel row in ACCENT_DIM as a divider; with h of 22 the line
        // covers y+21 up to y+22.
        graphics.fill(x, y + h - 1, x + w, y + h, ACCENT_DIM);
    }

    public static void drawSectionLabel(GuiGraphics graphics, Font font, String label, int x, int y) {
        graphics.drawString(font, label, x, y, ACCENT, false);
    }

    public static void drawMuted(GuiGraphics graphics, Font font, String text, int x, int y) {
        graphics.drawString(font, text, x, y, TEXT_MUTED, false);
    }

    public static void drawTitle(GuiGraphics graphics, Font font, String title, int centerX, int y) {
        // Centers the text on centerX and passes no shadow flag, unlike the other text helpers,
        // which pass false.
        graphics.drawCenteredString(font, title, centerX, y, TEXT);
    }

    public static Component literal(String text) {
        return Component.literal(text);
    }
}
