/*
 * Builds the client form for editing a delivery zone marker from an OpenDeliveryMarkerPayload.
 * State.from copies the payload into a mutable State that every widget callback reads and writes,
 * and each edit is pushed to the server through State.sync as it happens. Radius and offset
 * changes also redraw the border preview around the derived center. A payload marked confirmed
 * gets a read-only summary instead. Confirm sends the latest values and then a confirm request
 * keyed by the marker position, and Confirm, Cancel and Close all clear the preview before
 * closing.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ZoneBorderRenderer;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.delivery.DeliveryTransportMode;
import com.briberex.genesisutils.delivery.DeliveryZoneKind;
import com.briberex.genesisutils.network.ConfirmDeliveryMarkerPayload;
import com.briberex.genesisutils.network.OpenDeliveryMarkerPayload;
import com.briberex.genesisutils.network.UpdateDeliveryMarkerPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaFlexDirection;

public final class DeliveryMarkerScreen {
    private DeliveryMarkerScreen() {
    }

    /**
     * Confirmed zones get no border preview, so only an editable marker draws one before the form
     * opens.
     */
    public static void open(OpenDeliveryMarkerPayload payload) {
        State state = State.from(payload);
        if (!state.confirmed) {
            state.updatePreview();
        }
        render(state);
    }

    private static void render(State state) {
        float height = state.confirmed ? 240f : 330f;
        GenesisShell.openForm("Permanent Delivery Zone", 420f, height, body -> {
            body.addChild(GenesisWidgets.muted(
                    "Marker  " + state.pos.getX() + ", " + state.pos.getY() + ", " + state.pos.getZ()));
            if (state.confirmed) {
                body.addChild(GenesisWidgets.chip("Locked", 0xFFE8A045));
                body.addChild(GenesisWidgets.body(state.name));
                body.addChild(GenesisWidgets.muted("Type  " + state.kind.label()));
                body.addChild(GenesisWidgets.muted("Transport  " + state.transport.label()));
                body.addChild(GenesisWidgets.muted(
                        "Size ±  " + state.radiusX + " / " + state.radiusY + " / " + state.radiusZ));
                Button close = GenesisShell.styledButton("Close", 80f);
                close.setOnClick(e -> {
                    ZoneBorderRenderer.clear();
                    Minecraft.getInstance().setScreen(null);
                });
                body.addChild(close);
                // Returning here keeps the editing widgets below off a locked zone.
                return;
            }

            body.addChild(GenesisWidgets.muted("Name"));
            // Every change to the text sends a full update to the server, not only when the form
            // closes.
            TextField nameField = GenesisWidgets.textField(state.name, value -> {
                state.name = value;
                state.sync();
            });
            body.addChild(nameField);

            body.addChild(GenesisWidgets.muted("Kind"));
            // Labels must stay in DeliveryZoneKind declaration order: the highlighted segment
            // comes from kind.ordinal() and a click maps back through values()[index]. The update
            // is sent before render rebuilds the form.
            body.addChild(GenesisWidgets.segmented(
                    List.of("Delivery", "Pickup", "Both"),
                    () -> state.kind.ordinal(),
                    index -> {
                        state.kind = DeliveryZoneKind.values()[index];
                        state.sync();
                        render(state);
                    },
                    true));

            body.addChild(GenesisWidgets.muted("Transport"));
            // Same ordinal mapping as Kind, here against DeliveryTransportMode, so this label list
            // must follow that enum's declaration order.
            body.addChild(GenesisWidgets.segmented(
                    List.of("Land", "Sea", "Air"),
                    () -> state.transport.ordinal(),
                    index -> {
                        state.transport = DeliveryTransportMode.values()[index];
                        state.sync();
                        render(state);
                    },
                    true));

            body.addChild(GenesisWidgets.accent("Extents"));
            // These labels are built from plain strings, so refresh must rewrite them after each
            // stepper click, because stepper clicks do not rebuild the form the way kind and
            // transport choices do.
            Label centerLabel = GenesisWidgets.muted(state.centerText());
            Label sizeLabel = GenesisWidgets.accent(state.sizeText());
            Runnable refresh = () -> {
                centerLabel.setText(state.centerText());
                sizeLabel.setText(state.sizeText());
            };

            // Each minus or plus callback changes the value by one through a State adjuster, which
            // clamps, updates the preview and syncs, and then refreshes the derived labels.
            UIElement radius = stepperColumn();
            radius.addChildren(
                    GenesisWidgets.stepper("Radius X", () -> String.valueOf(state.radiusX),
                            () -> { state.adjustRadiusX(-1); refresh.run(); },
                            () -> { state.adjustRadiusX(1); refresh.run(); }, true).root(),
                    GenesisWidgets.stepper("Radius Y", () -> String.valueOf(state.radiusY),
                            () -> { state.adjustRadiusY(-1); refresh.run(); },
                            () -> { state.adjustRadiusY(1); refresh.run(); }, true).root(),
                    GenesisWidgets.stepper("Radius Z", () -> String.valueOf(state.radiusZ),
                            () -> { state.adjustRadiusZ(-1); refresh.run(); },
                            () -> { state.adjustRadiusZ(1); refresh.run(); }, true).root());

            UIElement offset = stepperColumn();
            offset.addChildren(
                    GenesisWidgets.stepper("Offset X", () -> String.valueOf(state.offsetX),
                            () -> { state.adjustOffsetX(-1); refresh.run(); },
                            () -> { state.adjustOffsetX(1); refresh.run(); }, true).root(),
                    GenesisWidgets.stepper("Offset Y", () -> String.valueOf(state.offsetY),
                            () -> { state.adjustOffsetY(-1); refresh.run(); },
                            () -> { state.adjustOffsetY(1); refresh.run(); }, true).root(),
                    GenesisWidgets.stepper("Offset Z", () -> String.valueOf(state.offsetZ),
                            () -> { state.adjustOffsetZ(-1); refresh.run(); },
                            () -> { state.adjustOffsetZ(1); refresh.run(); }, true).root());

            UIElement extents = new UIElement();
            extents.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW).gapAll(12f));
            extents.addChildren(radius, offset);
            body.addChild(extents);
            body.addChild(centerLabel);
            body.addChild(sizeLabel);

            UIElement actions = new UIElement();
            actions.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW).gapAll(8f));
            Button confirm = GenesisShell.styledButton("Confirm Permanent Zone", 180f);
            // sync runs first so the server is sent the current name, kind, transport, radii and
            // offsets before the confirm request, which carries only the marker coordinates.
            confirm.setOnClick(e -> {
                state.sync();
                PacketDistributor.sendToServer(new ConfirmDeliveryMarkerPayload(state.pos.getX(), state.pos.getY(), state.pos.getZ()));
                ZoneBorderRenderer.clear();
                Minecraft.getInstance().setScreen(null);
            });
            Button cancel = GenesisShell.styledButton("Cancel", 80f);
            // Cancel sends no request of its own; values already pushed by sync were sent when
            // they changed.
            cancel.setOnClick(e -> {
                ZoneBorderRenderer.clear();
                Minecraft.getInstance().setScreen(null);
            });
            actions.addChildren(confirm, cancel);
            body.addChild(actions);
        });
    }

    /**
     * Passes the layout through GenesisShell.fill, then stacks the three steppers vertically with
     * a gap of 2.
     */
    private static UIElement stepperColumn() {
        UIElement column = new UIElement();
        column.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN).gapAll(2f));
        return column;
    }

    /**
     * Mutable snapshot of the marker being edited: pos, maxRadius and confirmed come from the
     * payload and stay fixed, while the other fields change through widget callbacks and are sent
     * whole by sync.
     */
    private static final class State {
        final BlockPos pos;
        final int maxRadius;
        final boolean confirmed;
        DeliveryZoneKind kind;
        DeliveryTransportMode transport;
        int radiusX;
        int radiusY;
        int radiusZ;
        int offsetX;
        int offsetY;
        int offsetZ;
        String name;

        static State from(OpenDeliveryMarkerPayload payload) {
            State s = new State(new BlockPos(payload.x(), payload.y(), payload.z()), payload.maxRadius(), payload.confirmed());
            s.kind = DeliveryZoneKind.fromId(payload.kind());
            s.transport = DeliveryTransportMode.fromId(payload.transport());
            s.radiusX = payload.radiusX();
            s.radiusY = payload.radiusY();
            s.radiusZ = payload.radiusZ();
            s.offsetX = payload.offsetX();
            s.offsetY = payload.offsetY();
            s.offsetZ = payload.offsetZ();
            // A missing or blank name falls back to "Delivery Zone", so the text field and update
            // packets never start with null or blank.
            s.name = payload.name() != null && !payload.name().isBlank() ? payload.name() : "Delivery Zone";
            return s;
        }

        private State(BlockPos pos, int maxRadius, boolean confirmed) {
            this.pos = pos;
            this.maxRadius = maxRadius;
            this.confirmed = confirmed;
        }

        /**
         * Clamping comes first so that the preview and the server both see the bounded value. With
         * maxRadius 8 and radiusX 8, a plus click gives clampRadius(9) = 8, and that unchanged
         * value is still previewed and synced.
         */
        void adjustRadiusX(int delta) {
            radiusX = clampRadius(radiusX + delta);
            updatePreview();
            sync();
        }

        void adjustRadiusY(int delta) {
            radiusY = clampRadius(radiusY + delta);
            updatePreview();
            sync();
        }

        void adjustRadiusZ(int delta) {
            radiusZ = clampRadius(radiusZ + delta);
            updatePreview();
            sync();
        }

        /**
         * Offsets are clamped to ±maxRadius, so with maxRadius 8 and offsetX -8 a minus click
         * stays at -8.
         */
        void adjustOffsetX(int delta) {
            offsetX = clampOffset(offsetX + delta);
            updatePreview();
            sync();
        }

        void adjustOffsetY(int delta) {
            offsetY = clampOffset(offsetY + delta);
            updatePreview();
            sync();
        }

        void adjustOffsetZ(int delta) {
            offsetZ = clampOffset(offsetZ + delta);
            updatePreview();
            sync();
        }

        /**
         * The center is the marker plus the offsets: a marker at 100, 64, -20 with offsets 2, 0,
         * -1 reads "Center  102, 64, -21".
         */
        String centerText() {
            BlockPos center = pos.offset(offsetX, offsetY, offsetZ);
            return "Center  " + center.getX() + ", " + center.getY() + ", " + center.getZ();
        }

        /**
         * A radius r covers r blocks on each side plus the center block, so radii 3, 0, 5 give 7 ×
         * 1 × 11.
         */
        String sizeText() {
            return (radiusX * 2 + 1) + " × " + (radiusY * 2 + 1) + " × " + (radiusZ * 2 + 1);
        }

        /**
         * The range is 0 to maxRadius inclusive; a negative maxRadius makes every result 0.
         */
        int clampRadius(int v) {
            return Math.max(0, Math.min(maxRadius, v));
        }

        int clampOffset(int v) {
            return Math.max(-maxRadius, Math.min(maxRadius, v));
        }

        void updatePreview() {
            BlockPos center = pos.offset(offsetX, offsetY, offsetZ);
            ZoneBorderRenderer.setPreview(center, radiusX, radiusY, radiusZ, 0.95f, 0.72f, 0.28f, 1f);
        }

        /**
         * Enum fields go by name(), so the server receives constant names, not the labels shown on
         * the form.
         */
        void sync() {
            PacketDistributor.sendToServer(new UpdateDeliveryMarkerPayload(
                    pos.getX(), pos.getY(), pos.getZ(),
                    radiusX, radiusY, radiusZ, offsetX, offsetY, offsetZ,
                    kind.name(), transport.name(), name));
        }
    }
}
