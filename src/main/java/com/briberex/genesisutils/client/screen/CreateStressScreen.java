/*
 * Builds a client-side admin window for viewing and editing stress values per category, drawn
 * entirely from one server payload. open wraps the payload in a State, which holds the search text
 * and a draft value, and render asks GenesisShell to open a window. The window has a toolbar with
 * a tab switcher and reset buttons above two columns: a filtered category list and a detail pane.
 * Every action that would change data (switching tab, picking a category, applying, nudging,
 * resetting) only sends a payload to the server. The displayed values come only from the payload
 * passed to open. The one State object is shared by the search field, slider, value field and
 * nudge buttons.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.AdminTool;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.OpenCreateStressPayload;
import com.briberex.genesisutils.network.RequestCreateStressPayload;
import com.briberex.genesisutils.network.ResetCreateStressPayload;
import com.briberex.genesisutils.network.SetCreateStressPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Slider;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;

/**
 * "Create Stress" — editor for the Create stress-value tables. A presentation layer over
 * {@link OpenCreateStressPayload}: this screen asks for a category's members and sets values via
 * {@link RequestCreateStressPayload} / {@link SetCreateStressPayload} /
 * {@link ResetCreateStressPayload}, then re-renders from the server's reply.
 *
 * <p><b>Layout:</b> a left category pane (search + scrolling list) next to a right detail pane
 * (selected category's value controls + a scrolling member panel).
 */
public final class CreateStressScreen {

    /**
     * Not instantiable; the static open method is the only entry point.
     */
    private CreateStressScreen() {
    }

    /**
     * Each call builds a fresh State, so the search text resets to empty and the draft resets to
     * the payload's effective value on every open.
     */
    public static void open(OpenCreateStressPayload payload) {
        State state = new State(payload);
        render(state);
    }

    // ===== main shell ===================================================

    private static void render(State state) {
        OpenCreateStressPayload payload = state.payload;
        // A null tab is treated as "impact", and the tab is lowercased so the switch below matches
        // regardless of case; for example, "RPM" becomes "rpm", which selects segment 2.
        String tab = payload.tab() == null ? "impact" : payload.tab().toLowerCase(Locale.ROOT);
        GenesisShell.open("Create Stress", AdminTool.CREATE, body -> {
            // Toolbar: stress-table tab switcher + reset actions.
            UIElement tabs = GenesisWidgets.segmented(List.of("Impact", "Capacity", "RPM"), () -> switch (tab) {
                // Maps the normalized tab name to a segment index, and any unrecognized name falls
                // back to index 0 (Impact).
                case "capacity" -> 1;
                case "rpm" -> 2;
                default -> 0;
            }, i -> {
                // Inverse of the mapping above: segment index back to tab name, keeping the
                // currently selected category in the request.
                String next = switch (i) {
                    case 1 -> "capacity";
                    case 2 -> "rpm";
                    default -> "impact";
                };
                // Switching tabs asks the server for the same category in the other table.
                PacketDistributor.sendToServer(new RequestCreateStressPayload(next, payload.selectedCategory()));
            }, true);
            tabs.setId("create_tabs");
            tabs.layout(layout -> GenesisShell.fill(layout).maxWidth(280));

            Button resetCat = GenesisShell.styledButton("Reset category", 84);
            resetCat.setId("create_reset_category");
            // Sends payload.tab() exactly as received, not the lowercased copy used by the
            // switcher, together with the current selected category.
            resetCat.setOnClick(e -> PacketDistributor.sendToServer(
                    new ResetCreateStressPayload(payload.tab(), payload.selectedCategory())));
            Button resetAll = GenesisShell.styledButton("Reset all", 56);
            resetAll.setId("create_reset_all");
            // The literal string "all" is sent in place of a category id.
            resetAll.setOnClick(e -> PacketDistributor.sendToServer(
                    new ResetCreateStressPayload(payload.tab(), "all")));

            UIElement resets = new UIElement();
            // flexShrink(0) keeps the reset buttons at full width while the tab switcher takes the
            // remaining toolbar space.
            resets.layout(layout -> layout.flexShrink(0).flexDirection(YogaFlexDirection.ROW).gapAll(4));
            resets.addChildren(resetCat, resetAll);

            UIElement toolbar = new UIElement();
            toolbar.layout(layout -> layout.flexShrink(0).flexDirection(YogaFlexDirection.ROW)
                    .alignItems(YogaAlign.CENTER).justifyContent(YogaJustify.SPACE_BETWEEN).gapAll(4));
            // SPACE_BETWEEN pushes the tabs to the left edge and the reset group to the right.
            toolbar.addChildren(tabs, resets);
            body.addChild(toolbar);

            UIElement columns = new UIElement();
            columns.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.ROW)
                    .alignItems(YogaAlign.STRETCH).gapAll(6));
            // Child order sets the column order: categories on the left, details on the right.
            columns.addChild(categoryPane(state));
            columns.addChild(detailPane(state));
            body.addChild(columns);
        });
    }

    // ===== left category pane ============================================

    private static UIElement categoryPane(State state) {
        ScrollerView scroller = GenesisShell.scroller("create.categories");
        scroller.setId("create_categories");
        // The initial fill uses state.filter, which is empty on a fresh State, so every category
        // is listed.
        fillCategories(state, scroller);

        // The search box drives the fill directly: only this scroller's rows are rebuilt.
        TextField search = GenesisWidgets.textField(state.filter, "Search categories…", value -> {
            // A null value is stored as an empty string, so the trim in fillCategories always has
            // a string to work on.
            state.filter = value == null ? "" : value;
            fillCategories(state, scroller);
        });
        search.setId("create_search");
        search.layout(layout -> layout.widthAuto().height(18).flexShrink(0));

        UIElement pane = new UIElement();
        pane.setId("create_category_pane");
        // 40% width capped at 260 with no shrinking; the detail pane, which uses fill, takes
        // whatever width remains.
        pane.layout(layout -> layout.widthPercent(40).maxWidth(260).minWidth(0).minHeight(0).flexShrink(0)
                .flexDirection(YogaFlexDirection.COLUMN).gapAll(4).paddingAll(6));
        pane.style(style -> style.background(GenesisTheme.raised()).overlay(GenesisTheme.panelBorder()));
        pane.addChildren(search, scroller);
        return pane;
    }

    /** Rebuilds only {@code scroller}'s category rows from the current filter text. */
    private static void fillCategories(State state, ScrollerView scroller) {
        OpenCreateStressPayload payload = state.payload;
        // The filter is a case-insensitive substring test against either the display name or the
        // category id; for example, q "cog" keeps a row named "Cogwheel" even if its id does not
        // contain "cog".
        String q = state.filter.trim().toLowerCase(Locale.ROOT);
        // Existing rows are cleared first, so each keystroke replaces the list instead of
        // appending to it.
        scroller.clearAllScrollViewChildren();

        int shown = 0;
        for (OpenCreateStressPayload.CategoryRow row : payload.categories()) {
            if (!q.isEmpty()
                    && !row.displayName().toLowerCase(Locale.ROOT).contains(q)
                    && !row.categoryId().toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            GenesisShell.addScrollChild(scroller, categoryRow(payload, row));
            shown++;
        }
        // When no row was added, one placeholder is shown instead; its text tells an empty data
        // set apart from a filter that matched nothing.
        if (shown == 0) {
            GenesisShell.addScrollChild(scroller, GenesisWidgets.clip(GenesisWidgets.muted(
                    payload.categories().isEmpty() ? "No Create stress data found" : "No categories match search")));
        }
    }

    /** Category row: name + effective value + member count + modified marker. */
    private static UIElement categoryRow(OpenCreateStressPayload payload, OpenCreateStressPayload.CategoryRow row) {
        // A row counts as selected when its id equals the payload's selected category.
        boolean selected = row.categoryId().equals(payload.selectedCategory());
        Label name = GenesisWidgets.clip(GenesisWidgets.body(row.displayName()));
        Label meta = GenesisWidgets.clip(GenesisWidgets.muted(
                format(row.effectiveValue()) + " · ×" + row.memberCount() + (row.modified() ? " *" : "")));
        if (row.modified()) {
            // Modified rows get amber text, the same colour as the MODIFIED marker in the detail
            // pane.
            meta.textStyle(ts -> ts.textColor(0xFFE8A045));
        }
        UIElement text = new UIElement();
        text.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN).gapAll(1));
        text.addChildren(name, meta);

        UIElement accent = new UIElement();
        accent.layout(layout -> layout.width(3).height(20).flexShrink(0));
        accent.style(style -> style.background(selected ? GenesisTheme.accentBar() : GenesisTheme.mutedFill()));

        UIElement rowEl = new UIElement();
        rowEl.style(style -> style.background(selected ? GenesisTheme.railActive() : GenesisTheme.row()));
        rowEl.layout(layout -> layout.height(28).flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER).gapAll(5).paddingHorizontal(4));
        rowEl.addChildren(accent, GenesisWidgets.itemIcon(row.iconBlockId()), text);
        // Hover recolours only unselected rows; leaving the row restores the background chosen by
        // the same selected test used at build time.
        rowEl.addEventListener("mouseEnter", e -> {
            if (!selected) {
                rowEl.style(style -> style.background(GenesisTheme.rowHover()));
            }
        });
        rowEl.addEventListener("mouseLeave", e -> rowEl.style(
                style -> style.background(selected ? GenesisTheme.railActive() : GenesisTheme.row())));
        // Clicking does not highlight anything locally; it requests the category in the current
        // tab, and the highlight moves only when a new payload is opened.
        rowEl.addEventListener("mouseClick", e -> PacketDistributor.sendToServer(
                new RequestCreateStressPayload(payload.tab(), row.categoryId())));
        return rowEl;
    }

    // ===== right detail pane =============================================

    private static UIElement detailPane(State state) {
        OpenCreateStressPayload payload = state.payload;
        UIElement pane = new UIElement();
        pane.setId("create_detail_pane");
        pane.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN).gapAll(4)
                .paddingAll(6));
        pane.style(style -> style.background(GenesisTheme.raised()).overlay(GenesisTheme.panelBorder()));

        // Title + the tab's unit, base value and modified marker.
        String selectedName = payload.selectedCategory().isBlank()
                ? "—"
                : payload.categories().stream()
                .filter(r -> r.categoryId().equals(payload.selectedCategory()))
                .map(OpenCreateStressPayload.CategoryRow::displayName)
                .findFirst().orElse(payload.selectedCategory());
        // The title is a dash when nothing is selected; otherwise it is the matching row's display
        // name, falling back to the raw category id if no row matches.
        pane.addChild(GenesisWidgets.clip(GenesisWidgets.accent(selectedName)));
        // Combines the tab's unit label with the base value, adding the marker when the payload
        // reports the value as modified.
        Label unit = GenesisWidgets.clip(GenesisWidgets.muted(
                unitLabel(payload.tab()) + " · base " + format(payload.baseValue())
                        + (payload.modified() ? " · MODIFIED" : "")));
        if (payload.modified()) {
            unit.textStyle(ts -> ts.textColor(0xFFE8A045));
        }
        pane.addChild(unit);

        // With no selection the pane stops after the header, so no editor, nudge row or member
        // list is built.
        if (payload.selectedCategory().isBlank()) {
            pane.addChild(GenesisWidgets.clip(GenesisWidgets.muted("Select a category to edit.")));
            return pane;
        }

        // Value editor: a slider whose range fits the base/draft value, plus a typed value field.
        // Both edit the local draft; Apply pushes it to the server.
        TextField valueField = GenesisWidgets.textField(format(state.editValue), value -> {
            // Unparseable text is ignored and leaves the draft unchanged, and negative input is
            // clamped; for example, "-3" sets the draft to 0, while "abc" throws, is caught, and
            // changes nothing.
            try {
                state.editValue = Math.max(0, Double.parseDouble(value.trim()));
            } catch (Exception ignored) {
            }
        });
        // Restricts typing in the field to doubles between 0 and 1,000,000.
        valueField.setNumbersOnlyDouble(0, 1_000_000);
        valueField.layout(layout -> layout.width(64).height(18).flexShrink(0));
        // The slider's upper bound is twice the larger of the base and draft values, but never
        // below 64; for example, base 8 and draft 40 give 80, while base 4 and draft 4 give 8,
        // which is raised to 64. The range is computed only here, when the pane is built.
        float max = Math.max(64f, (float) Math.max(payload.baseValue(), state.editValue) * 2f);
        Slider.Horizontal slider = new Slider.Horizontal();
        slider.setRange(0, max);
        slider.setValue((float) state.editValue, false);
        slider.setOnValueChanged(v -> {
            // A slider move updates the draft and writes the formatted value back into the text
            // field, keeping the two controls in step.
            state.editValue = Math.max(0.0, v);
            valueField.setText(format(state.editValue), false);
        });
        slider.layout(layout -> GenesisShell.fill(layout).height(14));
        Button apply = GenesisShell.styledButton("Apply", 44);
        apply.setId("create_apply");
        // Apply sends the current draft for the selected category in the payload's tab; nothing on
        // screen changes until the server's reply is opened.
        apply.setOnClick(e -> PacketDistributor.sendToServer(new SetCreateStressPayload(
                payload.tab(), payload.selectedCategory(), state.editValue)));
        UIElement valueRow = new UIElement();
        valueRow.layout(layout -> layout.flexShrink(0).flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER).gapAll(4));
        valueRow.addChildren(slider, valueField, apply);
        pane.addChild(valueRow);

        // Member count + quick +/- steps that apply immediately.
        UIElement nudgeRow = new UIElement();
        nudgeRow.layout(layout -> layout.flexShrink(0).flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER).gapAll(4));
        // The count comes from the size of the members list in the payload.
        Label membersLabel = GenesisWidgets.clip(GenesisWidgets.muted("Members (" + payload.members().size() + ")"));
        membersLabel.layout(GenesisShell::fill);
        nudgeRow.addChildren(membersLabel,
                nudgeButton(state, "−1", -1), nudgeButton(state, "−0.5", -0.5),
                nudgeButton(state, "+0.5", 0.5), nudgeButton(state, "+1", 1));
        pane.addChild(nudgeRow);

        // Member panel.
        ScrollerView members = GenesisShell.scroller("create.members:" + payload.selectedCategory());
        // The scroller key includes the selected category id, so each category's member list gets
        // its own key.
        members.setId("create_members");
        // An empty member list shows a single placeholder row instead of nothing.
        if (payload.members().isEmpty()) {
            GenesisShell.addScrollChild(members, GenesisWidgets.clip(GenesisWidgets.muted("No members in this category.")));
        } else {
            for (OpenCreateStressPayload.MemberRow member : payload.members()) {
                GenesisShell.addScrollChild(members, memberRow(member));
            }
        }
        pane.addChild(members);
        return pane;
    }

    /**
     * Each nudge button is 28 wide, and a click both changes the draft and sends it straight away,
     * with no need to press Apply.
     */
    private static Button nudgeButton(State state, String label, double delta) {
        Button button = GenesisShell.styledButton(label, 28);
        button.setOnClick(e -> nudge(state, delta));
        return button;
    }

    /** One member block: item icon + display name + origin mod. */
    private static UIElement memberRow(OpenCreateStressPayload.MemberRow member) {
        UIElement row = new UIElement();
        row.style(style -> style.background(GenesisTheme.row()));
        row.layout(layout -> layout.height(20).flexDirection(YogaFlexDirection.ROW).alignItems(YogaAlign.CENTER)
                .gapAll(5).paddingHorizontal(4));
        Label name = GenesisWidgets.clip(GenesisWidgets.body(member.displayName()));
        // The name takes the remaining width of the row, and the mod id label is passed through
        // capped with 45.
        name.layout(GenesisShell::fill);
        Label mod = GenesisWidgets.capped(GenesisWidgets.muted(member.modId()), 45);
        row.addChildren(GenesisWidgets.itemIcon(member.blockId()), name, mod);
        return row;
    }

    /** Adjusts the draft by {@code delta} (never below zero) and applies it. */
    private static void nudge(State state, double delta) {
        // The result is clamped at zero; for example, a draft of 0.3 with −1 becomes 0, not −0.7.
        // The slider and text field are not refreshed here.
        state.editValue = Math.max(0, state.editValue + delta);
        PacketDistributor.sendToServer(new SetCreateStressPayload(
                state.payload.tab(), state.payload.selectedCategory(), state.editValue));
    }

    // ===== helpers ====================================================

    private static String unitLabel(String tab) {
        // A null or unrecognized tab falls through to the impact label.
        return switch (tab == null ? "" : tab.toLowerCase(Locale.ROOT)) {
            case "capacity" -> "SU capacity / RPM";
            case "rpm" -> "generated RPM (tooltip)";
            default -> "SU impact / RPM";
        };
    }

    private static String format(double value) {
        // Values within 1e-6 of a whole number print without decimals, so 4.0000001 shows as "4";
        // anything else gets two decimals, so 2.5 shows as "2.50".
        if (Math.abs(value - Math.rint(value)) < 1e-6) {
            return Integer.toString((int) Math.rint(value));
        }
        // Locale.ROOT keeps the decimal separator a dot whatever the client locale is.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** Tiny per-open UI state. */
    private static final class State {
        /**
         * The payload this screen was built from; every server request reads its tab and selected
         * category from here.
         */
        final OpenCreateStressPayload payload;
        /**
         * The current search text, shared by the search field and fillCategories.
         */
        String filter = "";
        /**
         * The unsent draft value, written by the text field, the slider and the nudge buttons, and
         * read by Apply and nudge.
         */
        double editValue;

        State(OpenCreateStressPayload payload) {
            this.payload = payload;
            // The draft starts at the server's effective value, so the slider and field open
            // showing the current setting.
            this.editValue = payload.effectiveValue();
        }
    }
}
