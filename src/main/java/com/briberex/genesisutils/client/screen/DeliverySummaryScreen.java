/*
 * Shows a read-only summary of an active permanent delivery zone from an
 * OpenDeliverySummaryPayload, with transport as the only editable setting. State keeps the payload
 * unchanged and tracks the chosen transport. Each selection is sent to the server at once, and
 * then the form is rebuilt from the same State.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.delivery.DeliveryRequiredBridge;
import com.briberex.genesisutils.delivery.DeliveryTransportMode;
import com.briberex.genesisutils.delivery.DeliveryZoneKind;
import com.briberex.genesisutils.network.OpenDeliverySummaryPayload;
import com.briberex.genesisutils.network.UpdateDeliveryZoneTransportPayload;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DeliverySummaryScreen {
    private DeliverySummaryScreen() {
    }

    public static void open(OpenDeliverySummaryPayload payload) {
        State state = new State(payload, DeliveryTransportMode.fromId(payload.transport()));
        render(state);
    }

    private static void render(State state) {
        OpenDeliverySummaryPayload payload = state.payload;
        // Every value but transport is recomputed on each render from the unchanged payload, so it
        // reads the same after each rebuild.
        DeliveryZoneKind kind = DeliveryZoneKind.fromId(payload.kind());
        // The zone center is the marker plus the offset on each axis: a marker at 10, 70, 10 with
        // offsets -2, 0, 3 gives 8, 70, 13.
        int centerX = payload.x() + payload.offsetX();
        int centerY = payload.y() + payload.offsetY();
        int centerZ = payload.z() + payload.offsetZ();
        GenesisShell.openForm("Permanent Zone Active", 400f, 300f, body -> {
            // A null or blank name shows as "Delivery Zone", the same fallback
            // DeliveryMarkerScreen uses.
            body.addChild(GenesisWidgets.wrap(
                    GenesisWidgets.body(payload.name() != null && !payload.name().isBlank()
                            ? payload.name()
                            : "Delivery Zone")));
            body.addChild(GenesisWidgets.muted("Type  " + kind.label()));
            body.addChild(GenesisWidgets.muted(
                    "Marker  " + payload.x() + ", " + payload.y() + ", " + payload.z()));
            body.addChild(GenesisWidgets.muted(
                    "Zone center  " + centerX + ", " + centerY + ", " + centerZ));
            body.addChild(GenesisWidgets.muted(
                    "Offset  " + payload.offsetX() + " / " + payload.offsetY() + " / " + payload.offsetZ()));
            body.addChild(GenesisWidgets.muted(
                    "Size ±  " + payload.radiusX() + " / " + payload.radiusY() + " / " + payload.radiusZ()));
            // This line depends only on DeliveryRequiredBridge.isLoaded() and is the same for
            // every zone.
            body.addChild(GenesisWidgets.muted(
                    DeliveryRequiredBridge.isLoaded()
                            ? "CDR redirects into this zone"
                            : "CDR not installed"));
            body.addChild(GenesisWidgets.accent("This zone does not expire."));
            body.addChild(GenesisWidgets.muted("Transport"));
            // Unlike the marker editor there is no save step: each click sends the new transport
            // by name with the marker coordinates right away, then rebuilds. The label order must
            // match DeliveryTransportMode's ordinals.
            body.addChild(GenesisWidgets.segmented(
                    List.of("Land", "Sea", "Air"),
                    () -> state.transport.ordinal(),
                    index -> {
                        state.transport = DeliveryTransportMode.values()[index];
                        PacketDistributor.sendToServer(new UpdateDeliveryZoneTransportPayload(
                                payload.x(), payload.y(), payload.z(), state.transport.name()));
                        render(state);
                    },
                    true));
            Button close = GenesisShell.styledButton("Close", 80f);
            close.setOnClick(e -> Minecraft.getInstance().setScreen(null));
            body.addChild(close);
        });
    }

    /**
     * payload stays fixed for the life of the form; transport starts from the payload and then
     * follows the selection.
     */
    private static final class State {
        final OpenDeliverySummaryPayload payload;
        DeliveryTransportMode transport;

        State(OpenDeliverySummaryPayload payload, DeliveryTransportMode transport) {
            this.payload = payload;
            this.transport = transport;
        }
    }
}
