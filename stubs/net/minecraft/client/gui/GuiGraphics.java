/**
 * Stand-in for Minecraft's GuiGraphics: draw calls do nothing, except that the strings drawn are
 * added to the text list it was made with (when there is one), so an open screen can be described.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final List<String> drawnText;
    /** Centre of each recorded text, so the host can click text that a screen handles by position. */
    public final List<int[]> standinDrawnAt = new ArrayList<>();

    public GuiGraphics(List<String> drawnText) {
        this.drawnText = drawnText;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (drawnText != null) {
            drawnText.add(text);
            standinDrawnAt.add(new int[] {x + font.width(text) / 2, y + 4});
        }
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }
}
