/*
 * Implements a one-line selector widget that, while open, draws a list of options directly below
 * itself, at most maxVisible rows high, starting at a row offset. Clicking the header toggles the
 * list. Clicking a row stores that option, passes it to onSelect and closes the list. Clicking
 * anywhere else closes the list and returns false, so the click can go on to other widgets.
 * Because the list is drawn outside the widget's own bounds, renderOverlay redraws everything only
 * while open, so a caller can paint it after other widgets to keep the list on top.
 */
package com.briberex.genesisutils.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Dropdown with scrollable option list. */
public class ScrollableDropdown<T> extends AbstractWidget {
    /**
     * A null or blank label from this function is shown as emptyLabel instead.
     */
    private final Function<T, String> labeler;
    private final Consumer<T> onSelect;
    private final int maxVisible;
    private List<T> options = new ArrayList<>();
    private T selected;
    private boolean open;
    private boolean enabled = true;
    /**
     * Index of the option shown in the top visible row; the handlers keep it between 0 and
     * maxScroll().
     */
    private int scroll;
    private String emptyLabel = "N/A";

    public ScrollableDropdown(int x, int y, int width, int height, T initial, Function<T, String> labeler, Consumer<T> onSelect) {
        this(x, y, width, height, initial, labeler, onSelect, 6);
    }

    public ScrollableDropdown(int x, int y, int width, int height, T initial, Function<T, String> labeler, Consumer<T> onSelect, int maxVisible) {
        super(x, y, width, height, Component.empty());
        this.labeler = labeler;
        this.onSelect = onSelect;
        this.selected = initial;
        // Values below 3 are raised to 3, so a request for 1 row still shows up to three rows.
        this.maxVisible = Math.max(3, maxVisible);
    }

    public void setOptions(List<T> options, T selected) {
        // Copies the list so that later changes to the caller's list do not affect the widget, and
        // resets scroll so a shorter list cannot leave the offset past its end.
        this.options = new ArrayList<>(options);
        this.selected = selected;
        this.scroll = 0;
        if (this.selected == null && !this.options.isEmpty()) {
            this.selected = this.options.getFirst();
        }
    }

    public void setEmptyLabel(String emptyLabel) {
        this.emptyLabel = emptyLabel;
    }

    public void setDropdownEnabled(boolean enabled) {
        this.enabled = enabled;
        // Also sets AbstractWidget's active flag, and closes any open list so it does not stay
        // drawn while input is ignored.
        this.active = enabled;
        if (!enabled) {
            this.open = false;
        }
    }

    public boolean isOpen() {
        return open;
    }

    public T getSelected() {
        return selected;
    }

    public void close() {
        this.open = false;
    }

    private String labelOf(T value) {
        if (value == null) {
            return emptyLabel;
        }
        String label = labeler.apply(value);
        return label == null || label.isBlank() ? emptyLabel : label;
    }

    private int visibleCount() {
        return Math.min(maxVisible, options.size());
    }

    private int maxScroll() {
        // With 10 options and maxVisible 6, six rows show and scroll can reach 4; with 4 options
        // it is 0 and no scrollbar is drawn.
        return Math.max(0, options.size() - visibleCount());
    }

    private int dropdownHeight() {
        // Each list row is as tall as the header, so the list height is rows times height.
        return visibleCount() * this.height;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // A disabled widget always uses ROW; otherwise the header is lit while hovered, focused or
        // open.
        int bg = !enabled ? GenesisUi.ROW : (isHoveredOrFocused() || open) ? GenesisUi.ROW_HOVER : GenesisUi.ROW;
        graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, bg);
        graphics.renderOutline(this.getX(), this.getY(), this.width, this.height, open ? GenesisUi.ACCENT : GenesisUi.BORDER);

        String text = labelOf(selected);
        // Reserves 22 px: 6 px of left padding plus room for the arrow drawn 12 px from the right
        // edge.
        int maxTextWidth = this.width - 22;
        if (font.width(text) > maxTextWidth) {
            // Subtracts the ellipsis width first, so the cut text plus "…" still fits within
            // maxTextWidth.
            text = font.plainSubstrByWidth(text, maxTextWidth - font.width("…")) + "…";
        }
        int color = enabled ? GenesisUi.TEXT : GenesisUi.TEXT_DIM;
        // (height - 8) / 2 centers the 8 px font vertically; a height of 20 gives an offset of 6.
        graphics.drawString(font, text, this.getX() + 6, this.getY() + (this.height - 8) / 2, color, false);
        graphics.drawString(font, open ? "▴" : "▾", this.getX() + this.width - 12, this.getY() + (this.height - 8) / 2, GenesisUi.ACCENT, false);

        if (!open || options.isEmpty()) {
            return;
        }

        int dropY = this.getY() + this.height;
        int dropH = dropdownHeight();
        graphics.fill(this.getX(), dropY, this.getX() + this.width, dropY + dropH, GenesisUi.PANEL_INNER);
        graphics.renderOutline(this.getX(), dropY, this.width, dropH, GenesisUi.ACCENT);

        for (int i = 0; i < visibleCount(); i++) {
            int idx = i + scroll;
            if (idx >= options.size()) {
                break;
            }
            T option = options.get(idx);
            int rowY = dropY + i * this.height;
            boolean hovered = mouseX >= this.getX() && mouseX < this.getX() + this.width
                    && mouseY >= rowY && mouseY < rowY + this.height;
            // Compares by identity or equals, so a null option still matches a null selection.
            boolean selectedRow = option == selected || (option != null && option.equals(selected));
            int rowBg = selectedRow ? GenesisUi.ROW_SELECTED : (hovered ? GenesisUi.ROW_HOVER : GenesisUi.PANEL_INNER);
            graphics.fill(this.getX() + 1, rowY, this.getX() + this.width - 1, rowY + this.height, rowBg);
            String optionLabel = labelOf(option);
            if (font.width(optionLabel) > maxTextWidth) {
                optionLabel = font.plainSubstrByWidth(optionLabel, maxTextWidth - font.width("…")) + "…";
            }
            graphics.drawString(font, optionLabel, this.getX() + 6, rowY + (this.height - 8) / 2, GenesisUi.TEXT, false);
        }

        if (maxScroll() > 0) {
            int trackX = this.getX() + this.width - 5;
            int trackTop = dropY + 2;
            int trackH = dropH - 4;
            graphics.fill(trackX, trackTop, trackX + 3, trackTop + trackH, GenesisUi.BORDER);
            // Positions the thumb by scroll progress; scroll 2 of maxScroll 4 gives 0.5.
            float ratio = options.isEmpty() ? 0f : scroll / (float) maxScroll();
            // With height 20 and 6 of 10 options visible, trackH is 116 and the thumb is 116*6/10
            // = 69 px; it is never shorter than 8 px.
            int thumbH = Math.max(8, trackH * visibleCount() / options.size());
            int thumbY = trackTop + (int) ((trackH - thumbH) * ratio);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, GenesisUi.ACCENT);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left mouse button (0) is handled.
        if (!enabled || !this.visible || button != 0) {
            return false;
        }

        if (mouseX >= this.getX() && mouseX < this.getX() + this.width
                && mouseY >= this.getY() && mouseY < this.getY() + this.height) {
            open = !open;
            // Re-clamps scroll to the range of the current list before the list is drawn.
            scroll = Mth.clamp(scroll, 0, maxScroll());
            return true;
        }

        if (!open || options.isEmpty()) {
            return false;
        }

        int dropY = this.getY() + this.height;
        int dropH = dropdownHeight();
        if (mouseX >= this.getX() && mouseX < this.getX() + this.width
                && mouseY >= dropY && mouseY < dropY + dropH) {
            // Converts the click offset into a row; a click 45 px below dropY with height 20 gives
            // row 2, and scroll 3 then picks index 5.
            int row = (int) ((mouseY - dropY) / this.height);
            int idx = row + scroll;
            if (idx >= 0 && idx < options.size()) {
                selected = options.get(idx);
                onSelect.accept(selected);
                open = false;
            }
            // Consumes the click even if no option matched, because the pointer was inside the
            // list.
            return true;
        }

        // A click outside both the header and the list closes the list and is not consumed.
        open = false;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!open || options.isEmpty()) {
            return false;
        }
        int dropY = this.getY() + this.height;
        int dropH = dropdownHeight();
        // The hit area spans the header and the list together.
        if (mouseX < this.getX() || mouseX >= this.getX() + this.width
                || mouseY < this.getY() || mouseY >= dropY + dropH) {
            return false;
        }
        // Moves one row per event whatever the magnitude; a positive scrollY (wheel up) moves
        // toward the start.
        if (scrollY > 0) {
            scroll = Math.max(0, scroll - 1);
        } else if (scrollY < 0) {
            scroll = Math.min(maxScroll(), scroll + 1);
        }
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }

    public void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (open) {
            this.renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }
}
