/*
 * Draws the client screen for the charcoal pit menu. It shows twelve log slot frames with burn
 * bars on the left, a charcoal level gauge in the middle, twelve output frames on the right and
 * the player inventory below. All state is read from the CharcoalPitMenu each frame or tick, and
 * the screen itself holds only the Start button. containerTick enables that button when the pit is
 * formed, idle and holding at least one log, and clicking it sends menu button 0 to the server.
 * render draws the container layers first, then item tooltips, then a gauge tooltip.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.pit.CharcoalPitBlockEntity;
import com.briberex.genesisutils.pit.CharcoalPitMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Charcoal pit screen.
 * <p>
 * Two log columns with per-slot burn progress bars, a charcoal level tank with
 * flames while burning, and two charcoal output columns above the player
 * inventory.
 */
public class CharcoalPitScreen extends AbstractContainerScreen<CharcoalPitMenu> {

    // Colour palette (ARGB)
    private static final int CHARCOAL_DARK  = 0xFF1A2030;
    private static final int CHARCOAL_MID   = 0xFF2A3444;
    private static final int CHARCOAL_LIGHT = 0xFF3A4A5C;
    private static final int FLAME_LOW      = 0xFFE8A045;
    private static final int FLAME_HIGH     = 0xFFC4A35A;
    private static final int BAR_EMPTY      = 0xFF3A4A5C;
    private static final int PROGRESS_LOW    = 0xFFC45C5C;
    private static final int PROGRESS_HIGH   = 0xFFE8A045;

    private Button startButton;

    public CharcoalPitScreen(CharcoalPitMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        // A height of 222 leaves room for the pit panels above a standard inventory; imageHeight -
        // 94 puts the inventory label at 128, just above the inventory plate at 137.
        this.imageHeight = 222;
        this.inventoryLabelY = imageHeight - 94;
        this.titleLabelY = 6;
    }

    @Override
    protected void init() {
        super.init();

        // The Start button does no local work: it forwards button id 0 through the vanilla
        // inventory button click, which the server passes to the menu.
        startButton = Button.builder(
                Component.literal("Start"),
                b -> {
                    // The click is skipped if either the client or its game mode is missing.
                    if (minecraft != null && minecraft.gameMode != null) {
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                    }
                }
        ).bounds(leftPos + 62, topPos + 110, 52, 16).build();
        addRenderableWidget(startButton);
    }

    // --- button state every tick ---------------------------------------------------------------

    @Override
    protected void containerTick() {
        super.containerTick();

        boolean processing = menu.isProcessing();
        boolean formed = menu.isFormed();

        // Any valid logs present?
        boolean hasLogs = false;
        // Only the first INPUT_SLOTS menu slots are scanned, and the loop stops at the first log
        // found.
        for (int i = 0; i < CharcoalPitBlockEntity.INPUT_SLOTS; i++) {
            if (CharcoalPitBlockEntity.isLog(menu.getSlot(i).getItem())) {
                hasLogs = true;
                break;
            }
        }

        // All three conditions must hold; while burning, the button stays disabled and its text
        // becomes "Burning…".
        startButton.active = formed && !processing && hasLogs;
        startButton.setMessage(Component.literal(processing ? "Burning…" : "Start"));
    }

    // --- background ---------------------------------------------------------------------------

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // Outer background
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xF0161C24);
        g.renderOutline(x, y, imageWidth, imageHeight, CHARCOAL_LIGHT);

        // Top header band
        g.fill(x, y, x + imageWidth, y + 14, 0xF00E141C);
        // A 2-pixel accent strip along the top edge of the 14-pixel header band.
        g.fill(x, y, x + imageWidth, y + 2, FLAME_HIGH);

        // LEFT panel: bg + 2 logs columns of 6
        int lpX = x + 7;
        int lpY = y + 15;
        int lpW = 45;   // two 18-px columns + padding
        int lpH = 113;

        g.fill(lpX, lpY, lpX + lpW, lpY + lpH, 0xF01C2430);
        g.renderOutline(lpX, lpY, lpW, lpH, CHARCOAL_LIGHT);

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 2; col++) {
                // Slots are numbered row by row: row 0 holds 0 and 1, and row 5 holds 10 and 11.
                // The same index selects the burn progress.
                int i = row * 2 + col;
                int sx = x + 16 + col * 18;
                int sy = y + 18 + row * 18;
                // Frames start one pixel up and left so the 18-pixel frame surrounds a 16-pixel
                // item at (sx, sy). The burn bar goes at x + 8 for column 0, left of its slot, and
                // at x + 52 for column 1, right of its slot.
                drawSlot(g, sx - 1, sy - 1);        // slot itself

                // burn mini-progress bar beside each log: left of the left column, right of the right
                drawProgressBar(g, x + 8 + col * 44, sy, menu.slotProgress(i));
            }
        }

        // MID: recessed charcoal-pile readout with a live level gauge
        int tankX = x + 56;
        // This 68 by 88 gauge rectangle at (56, 18) must match the hover test in render.
        int tankY = y + 18;
        int tankW = 68;
        int tankH = 88;

        g.fill(tankX, tankY, tankX + tankW, tankY + tankH, 0xF01C2430);
        g.renderOutline(tankX, tankY, tankW, tankH, CHARCOAL_LIGHT);
        // Fill level that climbs as charcoal accumulates (full at 768).
        drawCharcoalTank(g, tankX + 2, tankY + 2, tankW - 4, tankH - 4, menu.charcoalTotal());

        // Gauge calibration tick marks on the left scale
        drawLevelTicks(g, tankX + 2, tankY + 2, tankH - 4);

        // RIGHT panel: bg + 2 charcoal output columns of 6
        int rpX = x + 125;
        int rpY = y + 15;
        int rpW = 45;
        int rpH = 113;

        g.fill(rpX, rpY, rpX + rpW, rpY + rpH, 0xF01C2430);
        g.renderOutline(rpX, rpY, rpW, rpH, CHARCOAL_LIGHT);

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 2; col++) {
                // Output frames use the same 18-pixel grid as the logs, starting at x + 134.
                int sx = x + 134 + col * 18;
                int sy = y + 18 + row * 18;
                drawSlot(g, sx - 1, sy - 1);
            }
        }

        // FLAMES: small ambers when processing with a flicker
        if (menu.isProcessing()) {
            // Flames are drawn only while processing and after the gauge, so they sit on top of
            // the fill near its bottom.
            drawFlames(g, x + 78, y + 96);
        }

        // Player inventory chest plate
        g.fill(x + 7, y + 137, x + imageWidth - 7, y + imageHeight - 7, 0xF01C2430);
        // Three rows of main inventory start at y + 140, then the hotbar follows at y + 198 after
        // a 4-pixel gap.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(g, x + 8 + col * 18 - 1, y + 140 + row * 18 - 1);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(g, x + 8 + col * 18 - 1, y + 198 - 1);
        }
    }

    // --- drawing helpers -----------------------------------------------------------------------

    private void drawSlot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 18, y + 18, CHARCOAL_LIGHT);
        // A 1-pixel light border around a dark 16-pixel interior.
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF222A36);
    }

    private void drawProgressBar(GuiGraphics g, int x, int y, int progress) {
        int h = 16;
        int w = 3;
        g.fill(x, y, x + w, y + h, BAR_EMPTY);
        // Zero or negative progress leaves only the empty bar.
        if (progress <= 0) return;
        float pct = Mth.clamp(progress / (float) CharcoalPitBlockEntity.PROCESS_TIME, 0.0f, 1.0f);
        // Progress is a fraction of PROCESS_TIME, clamped to 0..1. At half, 16 * 0.5 gives 8
        // filled pixels, and Math.max keeps any positive progress at least 1 pixel tall, so a
        // fraction of 0.01 still shows. The bar fills from the bottom and shifts from red toward
        // amber.
        int filled = Math.max(1, Math.round(h * pct));
        int color = lerpColor(PROGRESS_LOW, PROGRESS_HIGH, pct);
        g.fill(x, y + h - filled, x + w, y + h, color);
    }

    /**
     * Charcoal-pile display that climbs up as charcoal accumulates, full at
     * 8 x 96 = 768, with the current count drawn under a charcoal icon.
     */
    private void drawCharcoalTank(GuiGraphics g, int x, int y, int w, int h, int charcoalCount) {
        // With the 84-pixel inner height used here, 384 charcoal gives a fill of 0.5 and a
        // 42-pixel bar.
        float fill = Mth.clamp(charcoalCount / (8.0f * 96.0f), 0.0f, 1.0f);
        int fillH = Math.round(h * fill);
        // At that height, counts of 4 or less round to zero pixels and take this branch, showing
        // Empty without the count.
        if (fillH <= 0) {
            g.drawCenteredString(font, "Empty", x + w / 2, y + h / 2 - 4, 0xFF9AA8B5);
            return;
        }
        // Bottom-up fill in three shades
        int top = y + h - fillH;
        // Each layer is filled to the bottom and then overdrawn by the next, leaving the top third
        // dark, the middle third mid and the bottom third light. At fillH 42 the bands start at
        // top, top + 14 and top + 28.
        g.fill(x, top, x + w, y + h, CHARCOAL_DARK);
        int mid = top + fillH / 3;
        g.fill(x, mid, x + w, y + h, CHARCOAL_MID);
        int low = top + fillH * 2 / 3;
        g.fill(x, low, x + w, y + h, CHARCOAL_LIGHT);

        // Smoldering embers (random-ish dark sparks)
        for (int i = 0; i < fillH; i += 4) {
            // Sparks step every 4 pixels down the fill. Their x comes from the step and the count
            // modulo w - 2, so with w 64 and count 100, step 4 gives (28 + 100) % 62 = 4. The
            // pattern changes only when the count does.
            int sx = x + ((i * 7 + charcoalCount) % Math.max(1, w - 2));
            int sy = top + i;
            if (sy < y + h) {
                g.fill(sx, sy, sx + 1, sy + 1, 0xFF1A1A1A);
            }
        }

        // Center count text + a small charcoal icon
        if (charcoalCount > 0) {
            // The 16-pixel icon sits 4 pixels below the gauge top with the number at 22, whatever
            // the fill height.
            g.renderItem(new ItemStack(Items.CHARCOAL), x + w / 2 - 8, y + 4);
            g.drawCenteredString(font, Integer.toString(charcoalCount), x + w / 2, y + 22, 0xFFE0E0E0);
        }
    }

    private void drawLevelTicks(GuiGraphics g, int x, int y, int h) {
        for (int i = 0; i <= 8; i++) {
            // Nine ticks run from the bottom (i = 0) to the top (i = 8), one per eighth of the
            // full 768. With h 84, i = 1 lands 84 / 8 = 10 pixels up by integer division, and even
            // ticks are longer.
            int ty = y + h - (h * i / 8);
            int len = (i % 2 == 0) ? 5 : 3;
            g.fill(x, ty, x + len, ty + 1, 0xFF8A7340);
        }
    }

    private void drawFlames(GuiGraphics g, int x, int y) {
        // t advances every 80 ms, and offsetting each flame by i * 3 gives the three flames
        // different heights from 6 to 9 pixels, all standing on y + 8.
        long t = (System.currentTimeMillis() / 80); // quick flicker
        for (int i = 0; i < 3; i++) {
            int flicker = (int) ((t + i * 3) % 4);
            int fh = 6 + flicker;
            g.fill(x + i * 7, y + 8 - fh, x + i * 7 + 4, y + 8, FLAME_LOW);
            g.fill(x + i * 7 + 1, y + 8 - fh + 1, x + i * 7 + 3, y + 7, FLAME_HIGH);
        }
    }

    private static int lerpColor(int a, int b, float t) {
        // Alpha from both inputs is dropped and the result is always opaque; t of 0 gives a's
        // colour and t of 1 gives b's.
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = Math.round(ar + (br - ar) * t);
        int gg = Math.round(ag + (bg - ag) * t);
        int bl = Math.round(ab + (bb - ab) * t);
        return 0xFF000000 | (r << 16) | (gg << 8) | bl;
    }

    // --- labels --------------------------------------------------------------------------------

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates here are relative to the image corner.
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFFC4A35A, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF9AA8B5, false);

        if (menu.isFormed()) {
            // A 5 by 5 pit with 3 walls reads "5×5 ×3h".
            String size = menu.sizeX() + "×" + menu.sizeZ() + " ×" + menu.walls() + "h";
            g.drawString(font, size, 58, 8, 0xFF9AA8B5, false);
        } else {
            g.drawString(font, "Not formed", 58, 8, 0xFFC45C5C, false);
        }
        if (menu.isProcessing()) {
            g.drawString(font, "Locked", 100, 112, 0xFFC45C5C, false);
        }
    }

    // --- tooltip -------------------------------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Order matters: super.render draws the background once, then slots and widgets; item
        // tooltips follow, with the gauge tooltip drawn last on top.
        super.render(g, mouseX, mouseY, partialTick);
        // Draws the tooltip of the hovered item, if any.
        renderTooltip(g, mouseX, mouseY);

        // Hover tooltip for the level gauge and count
        int tankX = leftPos + 56;
        int tankY = topPos + 18;
        // This is the same 68 by 88 rectangle as the gauge in renderBg. The tooltip shows the
        // exact total, including small counts the fill is too short to show.
        if (mouseX >= tankX && mouseX < tankX + 68 && mouseY >= tankY && mouseY < tankY + 88) {
            g.renderTooltip(font, Component.literal("Charcoal: " + menu.charcoalTotal()), mouseX, mouseY);
        }
    }
}
