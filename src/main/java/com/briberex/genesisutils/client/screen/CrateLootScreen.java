/*
 * Client-side container screen for editing one crate tier's loot table. The menu supplies the tier
 * and the drop slot, while the rows shown come from OpenAdminCratesPayload data, either through
 * applyOrQueue or through the static pendingPool queue that the constructor consumes. Rows appear
 * in a scrollable six-row list, each with a percentage and −, +, × controls. Clicks on those
 * controls send weight or removal payloads to the server and do not edit the rows locally. Tier
 * buttons request another tier's data, and Back closes the screen and asks for the nation list.
 * The hit boxes in mouseClicked must match the positions drawn in render.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.crate.CrateLootMenu;
import com.briberex.genesisutils.crate.CrateService;
import com.briberex.genesisutils.crate.CrateTier;
import com.briberex.genesisutils.network.OpenAdminCratesPayload;
import com.briberex.genesisutils.network.RemoveCrateLootPayload;
import com.briberex.genesisutils.network.RequestAdminCratesPayload;
import com.briberex.genesisutils.network.RequestNationListPayload;
import com.briberex.genesisutils.network.SetCrateLootWeightPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Loot editor — drag items from your inventory onto the drop slot to add them.
 */
public class CrateLootScreen extends AbstractContainerScreen<CrateLootMenu> {
    /**
     * Holds a payload that arrived while no CrateLootScreen was showing. The constructor takes it
     * only when its tier matches the menu's tier; otherwise it stays queued for a later screen.
     */
    private static OpenAdminCratesPayload pendingPool;

    /**
     * Starts as the menu's tier but is replaced by each applied payload's tier, and is the tier
     * name the click handlers send to the server.
     */
    private CrateTier tier;
    private List<OpenAdminCratesPayload.LootRow> rows = List.of();
    /**
     * Index of the first visible row; applyPool and mouseScrolled keep it within 0..rows.size()-6
     * when there are more than six rows, and at 0 otherwise.
     */
    private int listScroll;

    public CrateLootScreen(CrateLootMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = CrateLootMenu.GUI_WIDTH;
        imageHeight = CrateLootMenu.GUI_HEIGHT;
        inventoryLabelY = CrateLootMenu.INV_LABEL_Y;
        titleLabelY = 6;
        this.tier = menu.tier();
        // A queued payload for a different tier is left in place, so it cannot fill this screen
        // with the wrong tier's rows.
        if (pendingPool != null && CrateTier.fromId(pendingPool.tierId()) == tier) {
            applyPool(pendingPool);
            pendingPool = null;
        }
    }

    /**
     * Routes incoming loot data: an open CrateLootScreen is updated in place, otherwise the
     * payload waits in pendingPool for the next constructor.
     */
    public static void applyOrQueue(OpenAdminCratesPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof CrateLootScreen screen) {
            screen.applyPool(payload);
        } else {
            pendingPool = payload;
        }
    }

    public void applyPool(OpenAdminCratesPayload payload) {
        this.tier = CrateTier.fromId(payload.tierId());
        // Copies the rows into a new list; in this class rows changes only here, so the list
        // always mirrors the last applied payload.
        this.rows = new ArrayList<>(payload.rows());
        // Clamps the scroll to the new row count: with 10 rows and six visible the limit is 4, so
        // a scroll of 7 becomes 4; with four rows the limit is max(0, -2) = 0.
        this.listScroll = Math.min(listScroll, Math.max(0, rows.size() - visibleRows()));
    }

    /**
     * Row count shared by render, scrolling, clicks and applyPool, so changing it here keeps all
     * four consistent.
     */
    private int visibleRows() {
        return 6;
    }

    private int listLeft() {
        return leftPos + 36;
    }

    private int listTop() {
        return topPos + 22;
    }

    private int listRight() {
        return leftPos + imageWidth - 10;
    }

    @Override
    protected void init() {
        super.init();
        // Starts from an empty widget list so the tier row and Back button are added once per
        // init.
        this.clearWidgets();
        // The row starts right of the drop slot and its label, so no tier button covers the slot.
        int bx = leftPos + 68;
        // Each tier button is 52 px wide and the next starts 56 px further right, leaving a 4 px
        // gap.
        for (CrateTier t : CrateTier.values()) {
            boolean selected = t == tier;
            // Clicking a tier only sends a request; the listed rows change only once a payload is
            // applied.
            Button btn = Button.builder(Component.literal(t.displayName()), b ->
                            PacketDistributor.sendToServer(new RequestAdminCratesPayload(t.name())))
                    .bounds(bx, topPos + 18, 52, 14)
                    .build();
            // The current tier's label is tinted gold to mark the selection.
            if (selected) {
                btn.setFGColor(0xC4A35A);
            }
            addRenderableWidget(btn);
            bx += 56;
        }
        // Back closes this screen first, then asks the server for the nation list.
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> {
                    onClose();
                    PacketDistributor.sendToServer(new RequestNationListPayload());
                })
                .bounds(leftPos + imageWidth - 44, topPos + 4, 36, 12)
                .build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        // Panel body, outline, a 2 px gold strip along the top and a darker 14 px header band.
        graphics.fill(left, top, left + imageWidth, top + imageHeight, 0xF0161C24);
        graphics.renderOutline(left, top, imageWidth, imageHeight, 0xFF3A4A5C);
        graphics.fill(left, top, left + imageWidth, top + 2, 0xFFC4A35A);
        graphics.fill(left, top + 2, left + imageWidth, top + 16, 0xF00E141C);

        // Gold-outlined 18x18 box marking the drop target that the empty-list hint points to.
        graphics.fill(left + 7, top + 21, left + 25, top + 39, 0xF01C2430);
        graphics.renderOutline(left + 7, top + 21, 18, 18, 0xFFC4A35A);

        // List area box; rows start at listTop() + 16, which is 2 px below this box's top edge.
        graphics.fill(left + 30, top + 36, left + imageWidth - 8, top + 160, 0xF01C2430);
        graphics.renderOutline(left + 30, top + 36, imageWidth - 38, 124, 0xFF3A4A5C);

        // Inventory backdrop starts 10 px below the inventory label.
        int invTop = top + CrateLootMenu.INV_LABEL_Y + 10;
        graphics.fill(left + 7, invTop, left + imageWidth - 7, top + imageHeight - 7, 0xF01C2430);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's top-left corner, unlike the absolute ones
        // used in render.
        graphics.drawString(font, "Crate Loot", titleLabelX, titleLabelY, 0xFFC4A35A, false);
        graphics.drawString(font, "Drop →", 28, 26, 0xFF9AA8B5, false);
        graphics.drawString(font, this.playerInventoryTitle, 48, this.inventoryLabelY, 0xFF9AA8B5, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, once per frame.
        super.render(graphics, mouseX, mouseY, partialTick);

        int left = listLeft();
        // The first row sits at topPos + 38, and each following row is 20 px lower with an 18 px
        // tall strip.
        int top = listTop() + 16;
        if (rows.isEmpty()) {
            graphics.drawString(font, "Drag loot from inventory into the", left, top + 36, 0xFF9AA8B5, false);
            graphics.drawString(font, "highlighted slot to add a drop.", left, top + 48, 0xFF9AA8B5, false);
        } else {
            // Draws at most six rows starting at listScroll; with 8 rows and a scroll of 2 that is
            // rows 2 to 7.
            int max = Math.min(visibleRows(), rows.size() - listScroll);
            for (int i = 0; i < max; i++) {
                // index is the absolute position in rows, the same index the click handlers send.
                int index = listScroll + i;
                OpenAdminCratesPayload.LootRow row = rows.get(index);
                int y = top + i * 20;
                graphics.fill(left, y, listRight(), y + 18, 0xFF222A36);
                ItemStack stack = row.stack();
                graphics.renderItem(stack, left + 2, y + 1);
                graphics.renderItemDecorations(font, stack, left + 2, y + 1);
                String name = stack.getHoverName().getString();
                if (stack.getCount() > 1) {
                    name += " ×" + stack.getCount();
                }
                // The name is trimmed to 66 px and an ellipsis is added, keeping it clear of the
                // percentage column, whose widest text ("100.0%") starts at listRight - 110.
                if (font.width(name) > nameMaxWidth()) {
                    name = font.plainSubstrByWidth(name, nameMaxWidth() - 4) + "…";
                }
                graphics.drawString(font, name, left + 22, y + 5, 0xFFE8EEF2, false);
                String pct = CrateService.formatPercent(row.percent());
                // Right-aligns the percentage to end 78 px left of listRight, just before the −
                // button at listRight - 70; a 30 px wide string starts at listRight - 108.
                int pctX = listRight() - 78 - font.width(pct);
                graphics.drawString(font, pct, pctX, y + 5, tier.accentColor(), false);

                // These button positions must stay equal to the hit ranges tested in mouseClicked.
                drawMini(graphics, listRight() - 70, y + 2, 14, "−", mouseX, mouseY);
                drawMini(graphics, listRight() - 52, y + 2, 14, "+", mouseX, mouseY);
                drawMini(graphics, listRight() - 32, y + 2, 16, "×", mouseX, mouseY);
            }
            if (rows.size() > visibleRows()) {
                // Footer drawn below the sixth row, at top + 122, and only when the list can
                // scroll.
                graphics.drawString(font, "Scroll · " + rows.size() + " drops", left, top + visibleRows() * 20 + 2, 0xFF9AA8B5, false);
            }
        }

        // Item tooltips are drawn last so they sit above the list.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private int nameMaxWidth() {
        return 70;
    }

    private void drawMini(GuiGraphics graphics, int x, int y, int w, String label, int mouseX, int mouseY) {
        // Hover uses half-open bounds and a fixed 14 px height, matching the horizontal ranges
        // mouseClicked tests.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 14;
        graphics.fill(x, y, x + w, y + 14, hover ? 0xFF334155 : 0xF0161C24);
        graphics.renderOutline(x, y, w, 14, 0xFF3A4A5C);
        graphics.drawCenteredString(font, label, x + w / 2, y + 3, 0xFFE8EEF2);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel input is consumed only when there are more than six rows; for example, 9 rows give
        // a maximum scroll of 3, and each notch moves one row.
        if (!rows.isEmpty() && rows.size() > visibleRows()) {
            int maxScroll = rows.size() - visibleRows();
            if (scrollY > 0) {
                listScroll = Math.max(0, listScroll - 1);
                return true;
            }
            if (scrollY < 0) {
                listScroll = Math.min(maxScroll, listScroll + 1);
                return true;
            }
        }
        // With six or fewer rows, or no vertical scroll, the event goes to the container screen.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks over a visible row are handled; the 18 px hit band leaves the 2 px gap
        // between rows inert.
        if (button == 0 && !rows.isEmpty()) {
            int left = listLeft();
            int top = listTop() + 16;
            int max = Math.min(visibleRows(), rows.size() - listScroll);
            for (int i = 0; i < max; i++) {
                int index = listScroll + i;
                int y = top + i * 20;
                if (mouseY >= y && mouseY < y + 18) {
                    if (mouseX >= listRight() - 70 && mouseX < listRight() - 56) {
                        // − lowers the weight by 10 but not below 1, so 25 becomes 15 and 5
                        // becomes 1.
                        PacketDistributor.sendToServer(new SetCrateLootWeightPayload(tier.name(), index,
                                Math.max(1, rows.get(index).weight() - 10)));
                        return true;
                    }
                    if (mouseX >= listRight() - 52 && mouseX < listRight() - 38) {
                        // + raises the weight by 10 with no upper bound.
                        PacketDistributor.sendToServer(new SetCrateLootWeightPayload(tier.name(), index,
                                rows.get(index).weight() + 10));
                        return true;
                    }
                    if (mouseX >= listRight() - 32 && mouseX < listRight() - 16) {
                        // × asks the server to remove the row at its absolute index.
                        PacketDistributor.sendToServer(new RemoveCrateLootPayload(tier.name(), index));
                        return true;
                    }
                }
            }
        }
        // Clicks elsewhere, including on inventory slots and widgets, get the container screen's
        // default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
