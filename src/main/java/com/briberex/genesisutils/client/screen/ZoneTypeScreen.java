/*
 * Drives the type step of the zone wizard. The opening payload is resolved into a mutable State
 * and normalized so the category and subtype lie in the lists the type allows. It is then shown as
 * three dropdowns. Changing the type normalizes again and rebuilds the whole form, so the category
 * and subtype lists follow the new type. Category and subtype changes only update State. Continue
 * sends the chosen enum names and the position to the server and closes the screen.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.OpenZoneTypePayload;
import com.briberex.genesisutils.network.SelectZoneTypePayload;
import com.briberex.genesisutils.zone.BuildingCategory;
import com.briberex.genesisutils.zone.BuildingSubtype;
import com.briberex.genesisutils.zone.BuildingType;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.utils.UIElementProvider;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Step 1 of the Zone Block wizard. Selects building type / category / subtype
 * with LDLib {@link Selector} dropdowns; sends {@link SelectZoneTypePayload} to continue.
 */
public final class ZoneTypeScreen {

    private ZoneTypeScreen() {}

    public static void open(OpenZoneTypePayload payload) {
        State s = new State(payload);
        render(s);
    }

    private static void render(State s) {
        GenesisShell.openForm("Zone Block — Building Type", 360, 280, body -> {
            body.addChild(GenesisWidgets.chip("Step 1 / 3 — Type", GenesisTheme.ACCENT));
            body.addChild(GenesisWidgets.muted("Coords  " + s.pos.getX() + ", " + s.pos.getY() + ", " + s.pos.getZ()));

            body.addChild(GenesisWidgets.muted("Type"));
            // Only the type selector rebuilds the form, because its value decides the candidate
            // lists of the other two selectors. normalize runs before render so the rebuilt
            // selectors preselect allowed values.
            var typeSel = selector(BuildingType.all(), s.type, BuildingType::displayName, v -> {
                s.type = v;
                s.normalize();
                render(s);
            });
            typeSel.setId("zone_type");
            body.addChild(typeSel);

            body.addChild(GenesisWidgets.muted("Category"));
            var catSel = selector(s.type.allowedCategories(), s.category,
                    c -> c == BuildingCategory.NONE ? "N/A" : c.displayName(), v -> s.category = v);
            // For a type without categories, the list is replaced by NONE alone, shown as N/A,
            // whatever allowedCategories returned. The subtype selector below does the same.
            if (!s.type.hasCategory()) {
                catSel.setCandidates(List.of(BuildingCategory.NONE));
                catSel.setSelected(BuildingCategory.NONE, false);
            }
            body.addChild(catSel);

            body.addChild(GenesisWidgets.muted("Subtype"));
            var subSel = selector(s.type.allowedSubtypes(), s.subtype,
                    sub -> sub == BuildingSubtype.NONE ? "N/A" : sub.displayName(), v -> s.subtype = v);
            if (!s.type.hasSubtype()) {
                subSel.setCandidates(List.of(BuildingSubtype.NONE));
                subSel.setSelected(BuildingSubtype.NONE, false);
            }
            subSel.setId("zone_subtype");
            body.addChild(subSel);

            Button cont = GenesisShell.styledButton("Continue", 100);
            cont.setOnClick(e -> {
                // Sends enum name() strings, not display names, together with the block position
                // taken from the opening payload.
                PacketDistributor.sendToServer(new SelectZoneTypePayload(
                        s.pos.getX(), s.pos.getY(), s.pos.getZ(),
                        s.type.name(), s.category.name(), s.subtype.name()));
                // The screen closes right after sending. Nothing here waits for a reply.
                Minecraft.getInstance().setScreen(null);
            });
            body.addChild(cont);
        });
    }

    /**
     * Builds a dropdown over candidates. The initial selection is set before onChange is attached,
     * so presetting never reaches the handler. A null entry is labelled as an empty string. The
     * fixed height of 22 and flexShrink 0 stop each dropdown from being squeezed in the form's
     * column.
     */
    private static <T> Selector<T> selector(List<T> candidates, T selected,
                                            Function<T, String> label,
                                            Consumer<T> onChange) {
        Selector<T> sel = new Selector<>();
        sel.setCandidates(candidates);
        sel.setCandidateUIProvider(UIElementProvider.text(
                v -> Component.literal(v == null ? "" : label.apply(v))));
        sel.setSelected(selected, false);
        sel.setOnValueChanged(onChange);
        sel.layout(l -> l.height(22).flexShrink(0));
        sel.style(s -> s.background(GenesisTheme.raised()).overlay(GenesisTheme.panelBorder()));
        return sel;
    }

    /**
     * Mutable selection shared by the closures of each rebuilt form. Only pos is fixed.
     */
    private static final class State {
        final BlockPos pos;
        BuildingType type;
        BuildingCategory category;
        BuildingSubtype subtype;

        State(OpenZoneTypePayload p) {
            this.pos = new BlockPos(p.x(), p.y(), p.z());
            this.type = BuildingType.fromId(p.buildingType());
            this.category = BuildingCategory.fromId(p.category());
            this.subtype = BuildingSubtype.fromId(p.subtype());
            normalize();
        }

        /**
         * Falls back to the first allowed entry when the current one is not in the type's list.
         * getFirst throws on an empty list, so every type must allow at least one category and one
         * subtype. For example, a category kept from a previous type that the new type does not
         * list is replaced by the new list's first entry.
         */
        void normalize() {
            if (!type.allowedCategories().contains(category)) {
                category = type.allowedCategories().getFirst();
            }
            if (!type.allowedSubtypes().contains(subtype)) {
                subtype = type.allowedSubtypes().getFirst();
            }
        }
    }
}
