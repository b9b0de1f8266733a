/*
 * Builds the client-side admin list of nations from an OpenAdminNationListPayload inside the
 * shared Genesis shell. open adds a subtitle row with a count and a PENDING tag. It then fills a
 * scroller with one row per entry, or with a single placeholder when the list is empty. Each row
 * shows the name, an accent bar and a badge with the entry's pending count. Clicking a row sends a
 * RequestNationDetailPayload for that nation to the server, and nothing else changes on the
 * client.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.AdminTool;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.OpenAdminNationListPayload;
import com.briberex.genesisutils.network.RequestNationDetailPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;

/**
 * LDLib listing of nations from the active bridge; clicking a row requests
 * the nation detail.
 */
public final class AdminNationListScreen {
    private AdminNationListScreen() {
    }

    public static void open(OpenAdminNationListPayload payload) {
        // Read once here; the body lambda uses this same list for both the subtitle count and the
        // rows.
        List<ClientScreens.NationListEntry> nations = payload.nations();
        GenesisShell.open("Nation List", AdminTool.NATIONS, body -> {
            // Subtitle with a pending tag on the right.
            UIElement intro = new UIElement()
                    .layout(layout -> layout.flexShrink(0)
                            .flexDirection(YogaFlexDirection.ROW)
                            .justifyContent(YogaJustify.SPACE_BETWEEN)
                            .alignItems(YogaAlign.CENTER)
                            .gapAll(8));
            // With three entries the subtitle reads "3 nation(s) — click a row to review". The
            // PENDING tag beside it is fixed text in the same amber the badges use for nations
            // with pending items.
            intro.addChildren(
                    GenesisWidgets.fit(GenesisWidgets.muted(
                            nations.isEmpty() ? "No nations found"
                                    : nations.size() + " nation(s) \u2014 click a row to review")),
                    new Label().setText("PENDING")
                            .textStyle(ts -> ts.textColor(0xFFE8A045).fontSize(8).adaptiveWidth(true))
                            .layout(layout -> layout.flexShrink(0)));
            body.addChild(intro);

            ScrollerView scroller = GenesisShell.scroller("nations.list");
            scroller.setId("nation_list");
            scroller.viewContainer(container -> container.layout(layout -> layout.gapAll(4)));
            // An empty list gets one muted placeholder row rather than an empty scroller.
            if (nations.isEmpty()) {
                GenesisShell.addScrollChild(scroller,
                        GenesisWidgets.wrap(GenesisWidgets.muted(
                                "No nations resolved by the active nation bridge.")));
            } else {
                for (ClientScreens.NationListEntry entry : nations) {
                    GenesisShell.addScrollChild(scroller, nationRow(entry));
                }
            }
            body.addChild(scroller);
        });
    }

    /**
     * Row for one nation: left accent, flex-filling truncating name and a
     * pending-count badge. Clicking the row requests the nation detail.
     */
    private static UIElement nationRow(ClientScreens.NationListEntry entry) {
        // A null or blank name, such as "   ", is shown as "Unknown Nation".
        String name = entry.name() == null || entry.name().isBlank() ? "Unknown Nation" : entry.name();
        // Only a count above zero switches the badge to amber text and the pending fill and
        // border; zero or a negative count uses the muted ones.
        boolean hasPending = entry.pendingCount() > 0;

        // The name takes the row's free width and is clipped when too long.
        Label nameLabel = new Label();
        nameLabel.setText(name);
        nameLabel.textStyle(ts -> ts.textColor(0xFFE8EEF2).fontSize(9));
        // The clipped label takes the flexible width from GenesisShell.fill, so the fixed-width
        // accent and badge keep their size.
        GenesisWidgets.clip(nameLabel).layout(GenesisShell::fill);

        Label badge = new Label();
        badge.setText(String.valueOf(entry.pendingCount()));
        badge.textStyle(ts -> ts.textColor(hasPending ? 0xFFE8A045 : 0xFF9AA8B5)
                .fontSize(8)
                .adaptiveWidth(true));
        // The badge is a fixed 28 by 16 box that never shrinks, so a long name is clipped instead
        // of pushing the badge out of the row.
        badge.layout(layout -> layout.width(28).height(16).flexShrink(0));
        badge.style(style -> style.background(hasPending ? GenesisTheme.pendingFill() : GenesisTheme.mutedFill())
                .overlay(hasPending ? GenesisTheme.pendingBorder() : GenesisTheme.mutedBorder()));

        UIElement accent = new UIElement()
                .layout(layout -> layout.width(3).heightPercent(100).flexShrink(0))
                .style(style -> style.background(GenesisTheme.accentBar()));

        UIElement row = new UIElement()
                .style(style -> style.background(GenesisTheme.row()))
                .addChildren(accent, nameLabel, badge);
        row.layout(layout -> layout.height(26)
                .flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER)
                .gapAll(8)
                .paddingHorizontal(8));
        // Hover swaps the row background, and mouseLeave restores the plain row colour so the
        // highlight does not stick.
        row.addEventListener("mouseEnter", e -> row.style(style -> style.background(GenesisTheme.rowHover())));
        row.addEventListener("mouseLeave", e -> row.style(style -> style.background(GenesisTheme.row())));
        // A click only sends the nation id to the server; the row itself does not change.
        row.addEventListener("mouseClick", e ->
                PacketDistributor.sendToServer(new RequestNationDetailPayload(entry.nationId())));
        return row;
    }
}
