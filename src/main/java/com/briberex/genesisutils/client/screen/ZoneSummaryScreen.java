/*
 * Shows a read-only review form built only from the payload fields: the type label, nation, origin
 * and the three radii, plus a lock note. The Close button only clears the screen and sends nothing
 * to the server.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.OpenZoneSummaryPayload;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import net.minecraft.client.Minecraft;

/** Read-only summary after a Zone Block has been confirmed. */
public final class ZoneSummaryScreen {

    private ZoneSummaryScreen() {}

    public static void open(OpenZoneSummaryPayload payload) {
        GenesisShell.openForm("Structure Confirmed", 360, 240, body -> {
            body.addChild(GenesisWidgets.chip("Step 3 / 3 — Review", GenesisTheme.ACCENT));
            body.addChild(GenesisWidgets.wrap(GenesisWidgets.body(payload.typeLabel())));
            body.addChild(GenesisWidgets.wrap(GenesisWidgets.muted("Nation  " + payload.nationName())));
            body.addChild(GenesisWidgets.muted("Origin  " + payload.x() + ", " + payload.y() + ", " + payload.z()));
            // Radii are shown as sent, not as full widths. For example, radii 3/0/5 read as "3 / 0
            // / 5", not 7 × 1 × 11.
            body.addChild(GenesisWidgets.muted("Size ±  " + payload.radiusX() + " / " + payload.radiusY() + " / "
                    + payload.radiusZ()));
            Label locked = GenesisWidgets.wrap(GenesisWidgets.muted("Locked until the Zone Block is broken."));
            // Recolours the lock note with the theme's pending colour so it stands apart from the
            // other muted lines.
            locked.textStyle(ts -> ts.textColor(GenesisTheme.PENDING));
            body.addChild(locked);

            Button close = GenesisShell.styledButton("Close", 80);
            close.setOnClick(e -> Minecraft.getInstance().setScreen(null));
            body.addChild(close);
        });
    }
}
