/*
 * Drives the size step of the zone wizard on the client. The opening payload becomes a mutable
 * State, the border preview is set, and a form is built from that state. Each stepper press
 * changes one radius within 0..maxRadius, moves the preview, sends the new radii to the server and
 * rebuilds the whole form from the same State. Confirm sends the radii once more, then sends the
 * confirm packet, clears the preview and closes. Cancel only clears the preview and closes,
 * sending nothing.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ZoneBorderRenderer;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.ConfirmZonePayload;
import com.briberex.genesisutils.network.OpenZoneSizePayload;
import com.briberex.genesisutils.network.UpdateZoneSizePayload;
import com.briberex.genesisutils.zone.BuildingCategory;
import com.briberex.genesisutils.zone.BuildingSubtype;
import com.briberex.genesisutils.zone.BuildingType;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaFlexDirection;

/**
 * Step 2 of the Zone Block wizard. Size is adjusted with +/- buttons and synced
 * to the server; the border preview is shown through {@link ZoneBorderRenderer}.
 */
public final class ZoneSizeScreen {

    private ZoneSizeScreen() {}

    public static void open(OpenZoneSizePayload payload) {
        State s = State.from(payload);
        // The preview is set before the form opens so the border shows from the start. Confirm and
        // Cancel both clear it.
        ZoneBorderRenderer.setPreview(s.pos, s.rx, s.ry, s.rz);
        render(s);
    }

    private static void render(State s) {
        GenesisShell.openForm("Zone Size", 360, 280, body -> {
            body.addChild(GenesisWidgets.chip("Step 2 / 3 — Size", GenesisTheme.ACCENT));
            body.addChild(GenesisWidgets.wrap(GenesisWidgets.muted(s.typeLabel)));
            // Radii are half-extents around pos, so each side spans 2r+1 blocks. For example,
            // radii 3/0/5 show as 7 × 1 × 11 blocks.
            body.addChild(GenesisWidgets.accent(
                    (s.rx * 2 + 1) + " × " + (s.ry * 2 + 1) + " × " + (s.rz * 2 + 1) + " blocks"));

            // The value supplier reads s each time it is called. Every press also rebuilds the
            // form, so the shown number follows the current radius.
            body.addChild(GenesisWidgets.stepper("± X", () -> String.valueOf(s.rx),
                    () -> adjust(s, 'x', -1), () -> adjust(s, 'x', 1), true).root());
            body.addChild(GenesisWidgets.stepper("± Y", () -> String.valueOf(s.ry),
                    () -> adjust(s, 'y', -1), () -> adjust(s, 'y', 1), true).root());
            body.addChild(GenesisWidgets.stepper("± Z", () -> String.valueOf(s.rz),
                    () -> adjust(s, 'z', -1), () -> adjust(s, 'z', 1), true).root());

            UIElement actions = new UIElement();
            actions.layout(l -> l.flexDirection(YogaFlexDirection.ROW).gapAll(8));

            Button confirm = GenesisShell.styledButton("Confirm Structure", 140);
            confirm.setOnClick(e -> {
                // Sends the current radii ahead of the confirm packet, so the server gets the
                // final size before the confirmation for the same position.
                sync(s);
                PacketDistributor.sendToServer(new ConfirmZonePayload(s.pos.getX(), s.pos.getY(), s.pos.getZ()));
                ZoneBorderRenderer.clear();
                Minecraft.getInstance().setScreen(null);
            });

            Button cancel = GenesisShell.styledButton("Cancel", 80);
            cancel.setOnClick(e -> {
                ZoneBorderRenderer.clear();
                Minecraft.getInstance().setScreen(null);
            });

            actions.addChildren(confirm, cancel);
            body.addChild(actions);
        });
    }

    /**
     * An unknown axis character changes nothing but still resets the preview, resends and
     * rebuilds. For example, with rx 4 and maxRadius 4, delta +1 gives clamp(5, 4) = 4, so the
     * value stays at the limit.
     */
    private static void adjust(State s, char axis, int delta) {
        switch (axis) {
            case 'x' -> s.rx = clamp(s.rx + delta, s.maxRadius);
            case 'y' -> s.ry = clamp(s.ry + delta, s.maxRadius);
            case 'z' -> s.rz = clamp(s.rz + delta, s.maxRadius);
            default -> {}
        }
        ZoneBorderRenderer.setPreview(s.pos, s.rx, s.ry, s.rz);
        sync(s);
        render(s);
    }

    private static void sync(State s) {
        PacketDistributor.sendToServer(new UpdateZoneSizePayload(
                s.pos.getX(), s.pos.getY(), s.pos.getZ(), s.rx, s.ry, s.rz));
    }

    /**
     * Limits value to 0..max. With a negative max, min yields max and max(0, …) then yields 0. For
     * example, max -2 and value 1 gives 0.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * Mutable holder shared by every lambda of each rebuilt form. pos, typeLabel and maxRadius
     * stay fixed, while the three radii change with each press.
     */
    private static final class State {
        final BlockPos pos;
        final String typeLabel;
        final int maxRadius;
        int rx;
        int ry;
        int rz;

        State(BlockPos pos, String typeLabel, int maxRadius, int rx, int ry, int rz) {
            this.pos = pos;
            this.typeLabel = typeLabel;
            this.maxRadius = maxRadius;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
        }

        /**
         * Resolves the three ids in the payload to one display label once. The radii start as sent
         * in the payload, without clamping.
         */
        static State from(OpenZoneSizePayload p) {
            var type = BuildingType.fromId(p.buildingType());
            var label = type.fullDisplayName(
                    BuildingCategory.fromId(p.category()),
                    BuildingSubtype.fromId(p.subtype()));
            return new State(new BlockPos(p.x(), p.y(), p.z()), label, p.maxRadius(),
                    p.radiusX(), p.radiusY(), p.radiusZ());
        }
    }
}
