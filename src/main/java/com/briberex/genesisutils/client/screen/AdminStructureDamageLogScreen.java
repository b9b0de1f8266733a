/*
 * Shows an admin the damage log of one structure, built from an OpenStructureDamageLogPayload.
 * open prepares the entries and a severity colour before the shell body is built. The body then
 * adds a header with the type and two coloured chips, a summary line, a scroller of log rows and a
 * Back button. Back sends a RequestNationDetailPayload for the payload's nation id, the same
 * request the nation list rows send.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.AdminTool;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.OpenStructureDamageLogPayload;
import com.briberex.genesisutils.network.RequestNationDetailPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;

/**
 * Per-structure damage log (admin drill-down). Shows the structure type with
 * damage percent and category chips, the log entries newest first, and a
 * "Back" button that returns to the nation detail.
 */
public final class AdminStructureDamageLogScreen {
    private AdminStructureDamageLogScreen() {
    }

    public static void open(OpenStructureDamageLogPayload payload) {
        // Show newest entries first.
        List<String> entries = new ArrayList<>(payload.entries());
        Collections.reverse(entries);

        String typeLabel = payload.typeLabel() == null || payload.typeLabel().isBlank()
                ? "Structure" : payload.typeLabel();
        // A null category becomes empty, which severityColor maps to grey and the header chip
        // shows as an em dash.
        String category = payload.damageCategory() == null ? "" : payload.damageCategory();
        int severityColor = severityColor(category);

        GenesisShell.open("War Damage Log", AdminTool.NATIONS, body -> {
            UIElement header = new UIElement();
            header.layout(layout -> layout.flexShrink(0).flexDirection(YogaFlexDirection.ROW)
                    .alignItems(YogaAlign.CENTER).gapAll(8));
            // Both chips share one severity colour, so the percent and the category always match
            // in hue.
            header.addChildren(
                    GenesisWidgets.fit(GenesisWidgets.body(typeLabel)),
                    GenesisWidgets.chip(
                            payload.destroyedPercentLabel() == null ? "?" : payload.destroyedPercentLabel(),
                            severityColor),
                    GenesisWidgets.chip(category.isBlank() ? "\u2014" : category, severityColor));
            body.addChild(header);

            // With 40 blocks damaged and originalBlocks of -1, Math.max shows "40/0 blocks". A
            // null nation name shows "?".
            body.addChild(GenesisWidgets.wrap(GenesisWidgets.muted(
                    (payload.nationName() == null ? "?" : payload.nationName())
                            + "  \u00b7  " + payload.blocksDamaged() + "/"
                            + Math.max(0, payload.originalBlocks()) + " blocks  \u00b7  "
                            + entries.size() + " entries")));

            // The scroller key includes the structure id, giving each structure's log its own key.
            ScrollerView scroller = GenesisShell.scroller("damage_log:" + payload.structureId());
            scroller.setId("damage_log");
            if (entries.isEmpty()) {
                GenesisShell.addScrollChild(scroller, GenesisWidgets.muted("No damage recorded yet"));
            } else {
                for (String line : entries) {
                    GenesisShell.addScrollChild(scroller, logRow(line));
                }
            }
            body.addChild(scroller);

            Button back = GenesisShell.styledButton("Back", 70);
            back.setOnClick(e -> PacketDistributor.sendToServer(
                    new RequestNationDetailPayload(payload.nationId())));
            body.addChild(back);
        });
    }

    private static UIElement logRow(String line) {
        // A null line becomes an empty wrapped label, so the row still renders.
        Label text = GenesisWidgets.wrap(GenesisWidgets.body(line == null ? "" : line));
        UIElement row = new UIElement();
        row.style(style -> style.background(GenesisTheme.row()));
        row.layout(layout -> layout.flexDirection(YogaFlexDirection.COLUMN)
                .paddingHorizontal(8)
                .paddingVertical(5));
        row.addChild(text);
        return row;
    }

    /** Color a damage category by severity so the eye scans the log quickly. */
    private static int severityColor(String category) {
        // Locale.ROOT keeps the lowercase conversion independent of the player's locale, so the
        // substring checks behave the same everywhere.
        String key = category == null ? "" : category.toLowerCase(Locale.ROOT);
        // Checks run in order, so "destroyed (major)" is red rather than amber, and "Minor"
        // matches the third test and is green. Anything unmatched, including the empty string, is
        // grey.
        if (key.contains("destroy")) {
            return 0xFFC45C5C;
        }
        if (key.contains("major") || key.contains("heavy")) {
            return 0xFFE8A045;
        }
        if (key.contains("minor") || key.contains("light")) {
            return 0xFF5CB87A;
        }
        return 0xFF9AA8B5;
    }
}
