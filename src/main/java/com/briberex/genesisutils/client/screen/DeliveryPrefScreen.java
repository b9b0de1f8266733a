/*
 * Lets the player pick a PlayerTransportPreference for delivery and one for pickup, starting from
 * the choices in an OpenDeliveryPrefPayload. Selections change only the local State and rebuild
 * the form. Nothing reaches the server until Save sends both preferences by enum name, and Cancel
 * closes without sending.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.delivery.PlayerTransportPreference;
import com.briberex.genesisutils.network.OpenDeliveryPrefPayload;
import com.briberex.genesisutils.network.UpdateDeliveryPrefPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaFlexDirection;

public final class DeliveryPrefScreen {
    private DeliveryPrefScreen() {
    }

    /**
     * fromId turns the payload's identifiers into enum values before the first render.
     */
    public static void open(OpenDeliveryPrefPayload payload) {
        State state = new State(
                PlayerTransportPreference.fromId(payload.deliveryPref()),
                PlayerTransportPreference.fromId(payload.pickupPref()));
        render(state);
    }

    private static void render(State state) {
        // The segment labels come straight from the enum's values, so their order always matches
        // the ordinal supplier and the values()[index] lookup below.
        List<String> options = Arrays.stream(PlayerTransportPreference.values())
                .map(PlayerTransportPreference::label)
                .toList();
        GenesisShell.openForm("Transport Preferences", 400f, 260f, body -> {
            body.addChild(GenesisWidgets.wrap(
                    GenesisWidgets.muted("Choose which zones contracts and market orders use.")));
            body.addChild(GenesisWidgets.accent("Delivery"));
            // Each click stores the choice and calls render again, which builds the form anew from
            // the same State, so the other selection survives the rebuild.
            body.addChild(GenesisWidgets.segmented(
                    options,
                    () -> state.delivery.ordinal(),
                    index -> { state.delivery = PlayerTransportPreference.values()[index]; render(state); },
                    true));
            body.addChild(GenesisWidgets.accent("Pickup"));
            body.addChild(GenesisWidgets.segmented(
                    options,
                    () -> state.pickup.ordinal(),
                    index -> { state.pickup = PlayerTransportPreference.values()[index]; render(state); },
                    true));
            body.addChild(GenesisWidgets.wrap(
                    GenesisWidgets.muted("Any matches Land, Sea, and Air markers.")));
            UIElement actions = new UIElement();
            actions.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW).gapAll(8f));
            Button save = GenesisShell.styledButton("Save", 80f);
            // Save is the only path that sends anything; both preferences go by name(), even if
            // only one changed.
            save.setOnClick(e -> {
                PacketDistributor.sendToServer(new UpdateDeliveryPrefPayload(state.delivery.name(), state.pickup.name()));
                Minecraft.getInstance().setScreen(null);
            });
            Button cancel = GenesisShell.styledButton("Cancel", 80f);
            // Cancel drops any selections made on this form.
            cancel.setOnClick(e -> Minecraft.getInstance().setScreen(null));
            actions.addChildren(save, cancel);
            body.addChild(actions);
        });
    }

    /**
     * Holds the two selections across rebuilds of the form.
     */
    private static final class State {
        PlayerTransportPreference delivery;
        PlayerTransportPreference pickup;

        State(PlayerTransportPreference delivery, PlayerTransportPreference pickup) {
            this.delivery = delivery;
            this.pickup = pickup;
        }
    }
}
