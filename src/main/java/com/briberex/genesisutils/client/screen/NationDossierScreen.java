/*
 * Renders a read-only nation dossier from an OpenNationDossierPayload in one openForm call, with
 * no state kept between opens. The payload's fields become a tier row, claim counts, an activity
 * status colored by statusColor, a member list and one chip per approved structure type. Close is
 * the only action.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.OpenNationDossierPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaWrap;

public final class NationDossierScreen {
    private NationDossierScreen() {
    }

    public static void open(OpenNationDossierPayload payload) {
        // A null or blank nation name falls back to "Unknown Nation" as the form title.
        String title = payload.nationName() != null && !payload.nationName().isBlank()
                ? payload.nationName()
                : "Unknown Nation";
        GenesisShell.openForm(title, 480f, 340f, body -> {
            UIElement tierRow = new UIElement();
            tierRow.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW)
                    .alignItems(YogaAlign.CENTER)
                    .gapAll(8f));
            Label formula = GenesisWidgets.clip(GenesisWidgets.muted(payload.tierFormula()));
            // The formula label is clipped and set to fill, so it takes the width left beside the
            // tier chip.
            formula.layout(GenesisShell::fill);
            tierRow.addChildren(GenesisWidgets.chip("Tier  " + payload.tierLabel(), 0xFFC4A35A), formula);
            body.addChild(tierRow);

            body.addChild(GenesisWidgets.wrap(
                    GenesisWidgets.body("Claims  " + payload.claimedChunks() + "  (NMS soft cap " + payload.totalMax() + ")")));
            body.addChild(GenesisWidgets.muted("Upkeep  EmbersClaims (ETC)"));

            int statusColor = statusColor(payload.activityStatus());
            // The idle suffix is added only when idleDays is above zero: 3 appends " · idle 3d"
            // and 0 appends nothing.
            Label status = GenesisWidgets.muted("Status  " + payload.activityStatus()
                    + (payload.idleDays() > 0 ? " · idle " + payload.idleDays() + "d" : ""));
            status.textStyle(ts -> ts.textColor(statusColor).fontSize(8f).adaptiveWidth(true));
            body.addChild(status);

            body.addChild(GenesisWidgets.accent("Members (" + payload.players().size() + ")"));
            // An empty member list shows a placeholder instead of an empty joined string; the
            // header count above still reads 0.
            if (payload.players().isEmpty()) {
                body.addChild(GenesisWidgets.muted("(none resolved)"));
            } else {
                body.addChild(GenesisWidgets.wrap(
                        GenesisWidgets.body(String.join(", ", payload.players()))));
            }

            body.addChild(GenesisWidgets.accent("Approved structures (" + payload.approvedTotal() + ")"));
            UIElement chips = new UIElement();
            chips.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW)
                    .wrap(YogaWrap.WRAP)
                    .gapAll(4f));
            if (payload.approvedStructuresPerType().isEmpty()) {
                chips.addChild(GenesisWidgets.muted("(none)"));
            } else {
                // One chip per map entry, count first: an entry with key "X" and value 2 reads "2×
                // X". Chip order follows the map's iteration order.
                for (Map.Entry<String, Integer> entry : payload.approvedStructuresPerType().entrySet()) {
                    chips.addChild(GenesisWidgets.chip(
                            entry.getValue() + "× " + entry.getKey(),
                            0xFF9AA8B5));
                }
            }
            body.addChild(chips);

            Button close = GenesisShell.styledButton("Close", 70f);
            close.setOnClick(e -> Minecraft.getInstance().setScreen(null));
            body.addChild(close);
        });
    }

    /**
     * These are case-insensitive substring checks, and FROZEN is checked before WARN, so a status
     * containing both gets the FROZEN color. A null status or any other text gets the default
     * color.
     */
    private static int statusColor(String status) {
        if (status != null && status.toUpperCase(Locale.ROOT).contains("FROZEN")) {
            return 0xFFC45C5C;
        }
        if (status != null && status.toUpperCase(Locale.ROOT).contains("WARN")) {
            return 0xFFE8A045;
        }
        return 0xFF5CB87A;
    }
}
