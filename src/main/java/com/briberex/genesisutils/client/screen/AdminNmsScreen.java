/*
 * Builds the client-side nation management list from an OpenAdminNmsPayload inside the shared
 * Genesis shell. Each row shows the nation name, a line of chunk and member figures, and a button
 * with the current tier. Clicking the button sends a SetNationTierPayload asking the server to
 * move that nation to the next tier in TIER_CYCLE. The row is not updated locally.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.AdminTool;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.OpenAdminNmsPayload;
import com.briberex.genesisutils.network.SetNationTierPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;

public final class AdminNmsScreen {
    /**
     * Cycle order for the tier button, from EMPIRE down to PERSONAL; nextTierId wraps from the
     * last entry back to the first.
     */
    private static final String[] TIER_CYCLE = {"EMPIRE", "MAJOR", "LESSER", "FLEDGLING", "PERSONAL"};

    private AdminNmsScreen() {
    }

    public static void open(OpenAdminNmsPayload payload) {
        List<ClientScreens.NmsNationEntry> nations = payload.nations();
        GenesisShell.open("Nation Management", AdminTool.NMS, body -> {
            body.addChild(GenesisWidgets.wrap(GenesisWidgets.muted(
                    "Click a tier to cycle  \u00B7  free + purchaseable caps by members")));
            ScrollerView scroller = GenesisShell.scroller("nms.nations");
            scroller.setId("nms_list");
            if (nations.isEmpty()) {
                GenesisShell.addScrollChild(scroller, GenesisWidgets.clip(GenesisWidgets.muted("No nations found")));
            } else {
                for (ClientScreens.NmsNationEntry entry : nations) {
                    GenesisShell.addScrollChild(scroller, nationRow(entry));
                }
            }
            body.addChild(scroller);
        });
    }

    private static UIElement nationRow(ClientScreens.NmsNationEntry entry) {
        String name = entry.name() == null || entry.name().isBlank() ? "Unknown Nation" : entry.name();
        Label title = GenesisWidgets.clip(GenesisWidgets.body(name));
        // With 12 claimed of 40, 3 members, 10 free and 30 purchasable, the line reads "12/40
        // claimed · 3m · free 10 + buy 30".
        Label stats = GenesisWidgets.clip(GenesisWidgets.muted(
                entry.claimedChunks() + "/" + entry.totalMax()
                        + " claimed  \u00B7  " + entry.members() + "m  \u00B7  free " + entry.freeAllowance()
                        + " + buy " + entry.purchaseableMax()));
        UIElement text = new UIElement();
        // The text column takes the free width, so the 88-wide tier button stays at the right end
        // of the row.
        text.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN).gapAll(2));
        text.addChildren(title, stats);

        // A null or blank display label falls back to the raw tier id.
        String tierLabel = entry.tierLabel() == null || entry.tierLabel().isBlank() ? entry.tierId() : entry.tierLabel();
        Button tier = GenesisShell.rowButton(tierLabel, 88);
        // Accent-coloured tier label at a small font size.
        tier.textStyle(ts -> ts.textColor(0xFFC4A35A).fontSize(8));
        // The target tier is computed at click time from this entry's tier id, so with "EMPIRE"
        // the payload carries "MAJOR".
        tier.setOnClick(e -> PacketDistributor.sendToServer(new SetNationTierPayload(entry.nationId(), nextTierId(entry.tierId()))));

        UIElement row = new UIElement();
        row.style(style -> style.background(GenesisTheme.row()));
        row.layout(layout -> layout.height(32)
                .flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER)
                .paddingHorizontal(6)
                .gapAll(6));
        row.addChildren(text, tier);
        return row;
    }

    /**
     * Returns the tier after current in TIER_CYCLE. Matching ignores case, so "major" gives
     * "LESSER". A null id is the Fledgling tier, as OpenAdminNmsPayload sends it, so it gives
     * "PERSONAL"; unknown ids give "FLEDGLING".
     */
    private static String nextTierId(String current) {
        String key = current == null ? "FLEDGLING" : current.toUpperCase();
        for (int i = 0; i < TIER_CYCLE.length; i++) {
            if (TIER_CYCLE[i].equals(key)) {
                // The modulo wraps the last tier: "PERSONAL" at index 4 gives (4 + 1) % 5 = 0,
                // which is "EMPIRE".
                return TIER_CYCLE[(i + 1) % TIER_CYCLE.length];
            }
        }
        return "FLEDGLING";
    }
}
