/*
 * Builds the LDLib drop-rate preview for one crate tier from an OpenCrateOddsPayload, shown in a
 * GenesisShell window before a crate is opened. The body stacks an intro note, a key-status line,
 * a scrollable list of item rows with their percentages, and a Cancel/Open action bar. Open sends
 * ConfirmOpenCratePayload only when the payload reports a key and at least one entry, and then
 * closes the screen; Cancel just closes it. The screen keeps no state of its own, since everything
 * comes from the payload captured by the builder and click handlers.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.crate.CrateService;
import com.briberex.genesisutils.crate.CrateTier;
import com.briberex.genesisutils.network.ConfirmOpenCratePayload;
import com.briberex.genesisutils.network.OpenCrateOddsPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;

/** Drop rates preview (LDLib) shown before a crate is opened. */
public final class CrateOddsScreen {

    /**
     * Not instantiable; the static open method is the entry point.
     */
    private CrateOddsScreen() {
    }

    public static void open(OpenCrateOddsPayload payload) {
        CrateTier tier = CrateTier.fromId(payload.tierId());
        GenesisShell.openSimple(tier.displayName() + " Crate — Drop Rates", 420, 320, body -> {
            body.addChild(GenesisWidgets.wrap(GenesisWidgets.muted(
                    "Official drop chances (weights → %). Review before opening.")));

            // The status line is red when no matching key is held and green when one is.
            if (!payload.hasKey()) {
                Label missing = GenesisWidgets.muted("Missing " + tier.displayName() + " Crate Key");
                missing.textStyle(ts -> ts.textColor(0xFFC45C5C).fontSize(8f).adaptiveWidth(true));
                body.addChild(missing);
            } else {
                Label ready = GenesisWidgets.muted("Matching key found — ready to open");
                ready.textStyle(ts -> ts.textColor(0xFF5CB87A).fontSize(8f).adaptiveWidth(true));
                body.addChild(ready);
            }

            // The scroller key includes the tier id, so each tier uses a distinct key.
            ScrollerView scroller = GenesisShell.scroller("crate.odds:" + payload.tierId());
            scroller.setId("crate_odds_list");
            scroller.viewContainer(container -> container.layout(layout -> layout.gapAll(3f)));
            // An empty loot table shows a placeholder row instead of an empty list.
            if (payload.entries().isEmpty()) {
                GenesisShell.addScrollChild(scroller, GenesisWidgets.muted("No loot configured"));
            } else {
                for (OpenCrateOddsPayload.OddsEntry entry : payload.entries()) {
                    GenesisShell.addScrollChild(scroller, oddsRow(entry, tier));
                }
            }
            body.addChild(scroller);

            UIElement actions = new UIElement();
            // flexShrink(0) keeps the action bar from being squeezed by a long list above it, and
            // SPACE_BETWEEN puts Cancel at the left and Open at the right.
            actions.layout(layout -> layout.flexShrink(0)
                    .flexDirection(YogaFlexDirection.ROW)
                    .justifyContent(YogaJustify.SPACE_BETWEEN));
            Button cancel = GenesisShell.styledButton("Cancel", 80);
            cancel.setOnClick(e -> Minecraft.getInstance().setScreen(null));
            // The label reflects the key status, but the button stays clickable, so the click
            // handler decides what happens.
            Button open = GenesisShell.styledButton(payload.hasKey() ? "Open Crate" : "Need Key", 100);
            open.setOnClick(e -> {
                // Without a key, or with no loot configured, the click is ignored and the screen
                // stays open.
                if (!payload.hasKey() || payload.entries().isEmpty()) {
                    return;
                }
                // Only the tier id goes to the server, and the screen closes after the send.
                PacketDistributor.sendToServer(new ConfirmOpenCratePayload(payload.tierId()));
                Minecraft.getInstance().setScreen(null);
            });
            actions.addChildren(cancel, open);
            body.addChild(actions);
        });
    }

    /**
     * Builds one 26 px row: an item icon, a clipped name that fills the remaining width, and a
     * percentage that never shrinks.
     */
    private static UIElement oddsRow(OpenCrateOddsPayload.OddsEntry entry, CrateTier tier) {
        ItemStack stack = entry.stack();
        String name = stack.getHoverName().getString();
        // The stack size is appended, as in "Diamond ×3", only when more than one.
        if (stack.getCount() > 1) {
            name += " ×" + stack.getCount();
        }
        Label title = GenesisWidgets.clip(GenesisWidgets.body(name));
        title.layout(GenesisShell::fill);

        Label pct = GenesisWidgets.accent(CrateService.formatPercent(entry.percent()));
        pct.textStyle(ts -> ts.textColor(tier.accentColor()).fontSize(8f).adaptiveWidth(true));
        pct.layout(layout -> layout.flexShrink(0));

        UIElement row = new UIElement();
        row.style(style -> style.background(GenesisTheme.row()));
        row.layout(layout -> layout.height(26)
                .flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER)
                .paddingHorizontal(8)
                .gapAll(8));
        row.addChildren(
                GenesisWidgets.itemIcon(stack.getItem().builtInRegistryHolder().key().location().toString()),
                title,
                pct);
        return row;
    }
}
