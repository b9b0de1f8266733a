/*
 * Shows an admin detail page for one nation, built from the payload the server sends: summary
 * counts, the number of structures per type, member names, and one row per structure with
 * moderation buttons. open works out the type tally and the totals once, before the shell is
 * built. Each row button only sends a request payload to the server and changes nothing on the
 * client, and Back asks the server for the nation list.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.AdminTool;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.OpenAdminNationDetailPayload;
import com.briberex.genesisutils.network.RequestNationListPayload;
import com.briberex.genesisutils.network.RequestStructureDamageLogPayload;
import com.briberex.genesisutils.network.SetStructureStatusPayload;
import com.briberex.genesisutils.network.TeleportToStructurePayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaWrap;

/**
 * Nation detail: stats, type breakdown, members, and structure rows with moderation actions.
 */
public final class AdminNationDetailScreen {
    private AdminNationDetailScreen() {}

    public static void open(OpenAdminNationDetailPayload payload) {
        // A null or blank nation name falls back to "Unknown Nation" for the title.
        String title = payload.nationName() == null || payload.nationName().isBlank()
                ? "Unknown Nation" : payload.nationName();
        // Pending structures are added first, so they are listed above approved ones.
        List<ClientScreens.StructureEntry> rows = new ArrayList<>();
        rows.addAll(payload.pendingStructures());
        rows.addAll(payload.approvedStructures());
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ClientScreens.StructureEntry entry : rows) {
            // Counts structures per type label by merging 1 into each key; the map's order does
            // not matter because the entries are sorted afterwards.
            counts.merge(entry.typeLabel(), 1, Integer::sum);
        }
        // The server's per-type map is used only when no structure rows came with the payload.
        if (counts.isEmpty()) {
            counts.putAll(payload.structuresPerType());
        }
        List<Map.Entry<String, Integer>> typeEntries = new ArrayList<>(counts.entrySet());
        // The sort ignores case, giving e.g. "bank", "Farm", "house".
        typeEntries.sort(Comparator.comparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER));
        int typedTotal = typeEntries.stream().mapToInt(Map.Entry::getValue).sum();
        // The shown total is the larger of the server total and the tally. A server total of 10
        // with 7 rows shows 10, and a total of 0 with 3 rows shows 3.
        int structureTotal = Math.max(payload.totalStructures(), typedTotal);

        GenesisShell.open(title, AdminTool.NATIONS, body -> {
            ScrollerView page = GenesisShell.scroller("nation.detail:" + payload.nationId());
            page.setId("nation_detail");
            page.viewContainer(container -> container.layout(layout -> layout.gapAll(4f)));

            UIElement stats = new UIElement();
            stats.layout(layout -> layout
                    .flexDirection(YogaFlexDirection.ROW)
                    .wrap(YogaWrap.WRAP)
                    .gapColumn(16f)
                    .gapRow(2f));
            stats.addChildren(
                    GenesisWidgets.body("Structures  " + structureTotal),
                    GenesisWidgets.body("Chunks claimed  " + payload.claimedChunks()));
            GenesisShell.addScrollChild(page, stats);

            GenesisShell.addScrollChild(page,
                    GenesisWidgets.accent("By type (" + typeEntries.size() + ")"));
            UIElement typeWrap = new UIElement();
            typeWrap.layout(layout -> layout
                    .flexDirection(YogaFlexDirection.ROW)
                    .wrap(YogaWrap.WRAP)
                    .gapAll(4f));
            if (typeEntries.isEmpty()) {
                typeWrap.addChild(GenesisWidgets.muted("(none)"));
            } else {
                for (Map.Entry<String, Integer> typeEntry : typeEntries) {
                    // Each chip reads like "3× Farm", with the count before the type name.
                    typeWrap.addChild(GenesisWidgets.chip(
                            typeEntry.getValue() + "× " + typeEntry.getKey(), 0xFF9AA8B5));
                }
            }
            GenesisShell.addScrollChild(page, typeWrap);

            GenesisShell.addScrollChild(page,
                    GenesisWidgets.accent("Players (" + payload.players().size() + ")"));
            if (payload.players().isEmpty()) {
                GenesisShell.addScrollChild(page, GenesisWidgets.muted("(no members resolved)"));
            } else {
                GenesisShell.addScrollChild(page, GenesisWidgets.wrap(GenesisWidgets.body(
                        String.join(", ", payload.players()))));
            }

            GenesisShell.addScrollChild(page,
                    GenesisWidgets.accent("Structures (" + rows.size() + ")"));
            if (rows.isEmpty()) {
                GenesisShell.addScrollChild(page, GenesisWidgets.muted("No structures yet"));
            } else {
                for (ClientScreens.StructureEntry structureEntry : rows) {
                    GenesisShell.addScrollChild(page, structureRow(payload, structureEntry));
                }
            }
            body.addChild(page);

            Button back = GenesisShell.styledButton("Back to list", 90f);
            // Back sends a list request; any return to the nation list depends on the server
            // answering it.
            back.setOnClick(event -> PacketDistributor.sendToServer(new RequestNationListPayload()));
            body.addChild(back);
        });
    }

    private static UIElement structureRow(
            OpenAdminNationDetailPayload payload, ClientScreens.StructureEntry entry) {
        // Status is matched against exact uppercase strings. Any other status counts as neither
        // pending nor approved, so it gets a green chip with its raw text and only the TP button.
        boolean pending = "PENDING".equals(entry.status());
        boolean approved = "APPROVED".equals(entry.status());
        int statusColor = pending ? 0xFFE8A045 : 0xFF5CB87A;
        UIElement status = GenesisWidgets.chip(pending ? "PENDING" : entry.status(), statusColor);
        Label type = GenesisWidgets.clip(GenesisWidgets.body(entry.typeLabel()));
        String coords = entry.x() + ", " + entry.y() + ", " + entry.z()
                + "  ·  " + entry.blockCount() + " blocks";
        // A damage count is added to the meta line only for approved structures with at least one
        // hit, e.g. "10, 64, -5  ·  120 blocks  ·  2 dmg".
        if (approved && entry.damageCount() > 0) {
            coords += "  ·  " + entry.damageCount() + " dmg";
        }
        Label meta = GenesisWidgets.clip(GenesisWidgets.muted(coords));
        UIElement text = new UIElement();
        text.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN).gapAll(2f));
        text.addChildren(type, meta);

        UIElement actions = new UIElement();
        actions.layout(layout -> layout
                .flexShrink(0)
                .flexDirection(YogaFlexDirection.ROW)
                .gapAll(4f));
        // Approve and Reject send the structure id and nation id with the new status string. This
        // row is not redrawn here, so the screen shows the change only if the server sends fresh
        // data.
        if (pending) {
            Button approve = GenesisShell.rowButton("Approve", 56f);
            approve.textStyle(ts -> ts.textColor(0xFF5CB87A).fontSize(8f));
            approve.setOnClick(e -> PacketDistributor.sendToServer(
                    new SetStructureStatusPayload(entry.structureId(), payload.nationId(), "APPROVED")));
            Button reject = GenesisShell.rowButton("Reject", 52f);
            reject.textStyle(ts -> ts.textColor(0xFFC45C5C).fontSize(8f));
            reject.setOnClick(e -> PacketDistributor.sendToServer(
                    new SetStructureStatusPayload(entry.structureId(), payload.nationId(), "REJECTED")));
            actions.addChildren(approve, reject);
        } else if (approved) {
            Button log = GenesisShell.rowButton("Log", 36f);
            // The Log button is tinted only when the structure has damage entries; it sends the
            // log request either way.
            if (entry.damageCount() > 0) {
                log.textStyle(ts -> ts.textColor(0xFFE8A045).fontSize(8f));
            }
            log.setOnClick(e -> PacketDistributor.sendToServer(
                    new RequestStructureDamageLogPayload(entry.structureId(), payload.nationId())));
            actions.addChild(log);
        }
        // Every row gets a TP button whatever its status.
        Button tp = GenesisShell.rowButton("TP", 28f);
        tp.setOnClick(event -> PacketDistributor.sendToServer(
                new TeleportToStructurePayload(entry.structureId())));
        actions.addChild(tp);

        UIElement row = new UIElement();
        row.style(style -> style.background(GenesisTheme.row()));
        // The 40-pixel row height leaves room for the two-line text column of type and meta.
        row.layout(layout -> layout
                .height(40f)
                .flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER)
                .paddingHorizontal(8f)
                .gapAll(8f));
        row.addChildren(status, text, actions);
        return row;
    }
}
