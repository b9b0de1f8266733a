/*
 * Builds a client-side admin editor for gun balance values from one server-sent payload snapshot,
 * with three views: per gun, per fire mode and global. open wraps the payload in a State, and
 * render builds a toolbar with tab switcher and export button, then a body chosen by the state's
 * mode. Rows and detail panes read only from that payload. Every edit, tab change or selection
 * sends a network packet to the server instead of changing local data. The one thing changed
 * locally is the gun search filter, which refills the gun list in place without rebuilding the
 * screen.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.OpenScgunsBalancePayload;
import com.briberex.genesisutils.network.RequestScgunsBalancePayload;
import com.briberex.genesisutils.network.ScgunsBalanceActionPayload;
import com.briberex.genesisutils.network.SetScgunsGlobalPayload;
import com.briberex.genesisutils.network.SetScgunsGunStatPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated; all
 * per-screen data lives in a State passed between the builders.
 */
public final class ScgunsBalanceScreen {

    /**
     * The order GUNS, TYPES, GLOBAL matches the segment indexes 0, 1, 2 used in render and the tab
     * labels "Per-gun", "Per type", "Global".
     */
    private enum Mode {
        GUNS,
        TYPES,
        GLOBAL
    }

    private ScgunsBalanceScreen() {
    }

    /**
     * Each call makes a fresh State, so the search filter always starts empty when a payload is
     * opened.
     */
    public static void open(OpenScgunsBalancePayload payload) {
        State state = new State(payload);
        render(state);
    }

    /**
     * The whole layout is built inside the shell's body callback: the toolbar is added first, then
     * exactly one mode-specific body, so the toolbar sits above the content.
     */
    private static void render(State state) {
        OpenScgunsBalancePayload payload = state.payload;
        GenesisShell.open("Scorched Guns", com.briberex.genesisutils.client.ldlib.AdminTool.SCGUNS, body -> {
            // Computed once per render and captured by the supplier, so the highlighted segment
            // reflects the payload's tab; clicking another segment only sends a request and does
            // not move the highlight locally.
            int tabIndex = state.mode == Mode.TYPES ? 1 : state.mode == Mode.GLOBAL ? 2 : 0;
            UIElement tabs = GenesisWidgets.segmented(
                    List.of("Per-gun", "Per type", "Global"),
                    () -> tabIndex,
                    index -> {
                        // Index 1 maps to "types", 2 to "global", and any other index falls back
                        // to "guns".
                        String tab = switch (index) {
                            case 1 -> "types";
                            case 2 -> "global";
                            default -> "guns";
                        };
                        // The types tab is requested with the payload's fire mode as its id, with
                        // null sent as ""; the other tabs reuse selectedGunId. For example,
                        // clicking "Per type" while fireMode() is null sends id "" with tab
                        // "types".
                        String id = index == 1
                                ? (payload.fireMode() == null ? "" : payload.fireMode())
                                : payload.selectedGunId();
                        PacketDistributor.sendToServer(new RequestScgunsBalancePayload(id, tab));
                    },
                    true);
            tabs.setId("scguns_tabs");
            tabs.layout(layout -> GenesisShell.fill(layout).maxWidth(280));

            com.lowdragmc.lowdraglib2.gui.ui.elements.Button export =
                    GenesisShell.styledButton("Export datapack", 88);
            export.setId("scguns_export");
            // Sends the tab id derived from the current mode, not the clicked segment, together
            // with the selected gun id and a false flag.
            export.setOnClick(event -> PacketDistributor.sendToServer(new ScgunsBalanceActionPayload(
                    "export", payload.selectedGunId(), state.tabId(), false)));

            UIElement toolbar = new UIElement();
            // flexShrink(0) keeps the toolbar at its natural height when the body below needs more
            // room than the shell has.
            toolbar.layout(layout -> layout.flexShrink(0)
                    .flexDirection(YogaFlexDirection.ROW)
                    .alignItems(YogaAlign.CENTER)
                    .justifyContent(YogaJustify.SPACE_BETWEEN)
                    .gapAll(4));
            toolbar.addChildren(tabs, export);
            body.addChild(toolbar);

            // Per-gun and per-type views get a list column plus a detail column; the global view
            // has no list and adds a single detail pane straight to the body.
            switch (state.mode) {
                case TYPES -> body.addChild(columns(typeListPane(payload), typeDetailPane(payload)));
                case GLOBAL -> globalBody(body, payload);
                case GUNS -> body.addChild(columns(gunListPane(state), gunDetailPane(payload)));
            }
        });
    }

    // ──────────────────────────── layout helpers ────────────────────────────

    private static UIElement columns(UIElement list, UIElement detail) {
        // Places the list on the left and the detail pane on the right; STRETCH makes both fill
        // the row's full height.
        UIElement columns = new UIElement();
        columns.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.STRETCH).gapAll(6));
        columns.addChildren(list, detail);
        return columns;
    }

    private static UIElement listPane() {
        UIElement pane = new UIElement();
        // The list takes 38% of the row width, capped at 240, and flexShrink(0) keeps that width;
        // minHeight(0) lets the pane shrink below its content so the scroller inside can scroll
        // rather than push the layout taller.
        pane.layout(layout -> layout.widthPercent(38).maxWidth(240).minWidth(0).minHeight(0)
                .flexShrink(0).flexDirection(YogaFlexDirection.COLUMN).gapAll(4).paddingAll(6));
        pane.style(style -> style.background(GenesisTheme.raised())
                .overlay(GenesisTheme.panelBorder()));
        return pane;
    }

    private static UIElement detailPane() {
        UIElement pane = new UIElement();
        // Unlike the list pane, the detail pane fills whatever width the list leaves.
        pane.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN)
                .gapAll(4).paddingAll(6));
        pane.style(style -> style.background(GenesisTheme.raised())
                .overlay(GenesisTheme.panelBorder()));
        return pane;
    }

    // ─────────────────────────── list and detail panes ───────────────────────────

    private static UIElement gunListPane(State state) {
        com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView gunScroller =
                GenesisShell.scroller("scguns.guns");
        gunScroller.setId("scguns_list");
        // The list is filled before the search field exists, using the current filter, which is
        // empty for a newly opened State.
        fillGuns(state, gunScroller);

        com.lowdragmc.lowdraglib2.gui.ui.elements.TextField search =
                GenesisWidgets.textField(state.filter, "Search guns…", value -> {
                    // A null value is stored as "" so fillGuns can lowercase the filter safely;
                    // only the scroller is refilled, so the field keeps focus and the rest of the
                    // screen is untouched.
                    state.filter = value == null ? "" : value;
                    fillGuns(state, gunScroller);
                });
        search.setId("scguns_search");
        search.layout(layout -> layout.widthAuto().height(18).flexShrink(0));

        UIElement pane = listPane();
        pane.addChildren(search, gunScroller);
        return pane;
    }

    private static UIElement gunDetailPane(OpenScgunsBalancePayload payload) {
        UIElement icon = GenesisWidgets.itemIcon(payload.selectedGunId());
        icon.layout(layout -> layout.width(24).height(24).flexShrink(0));

        // A trailing " *" marks a gun whose values differ from its defaults according to the
        // payload's selectedModified flag.
        Label name = GenesisWidgets.clip(GenesisWidgets.accent(
                payload.selectedName() + (payload.selectedModified() ? " *" : "")));
        // shortId drops the namespace part of the ammo id before the first colon; the globals note
        // is appended only when the payload reports active globals.
        Label meta = GenesisWidgets.clip(GenesisWidgets.muted(payload.fireMode() + " · "
                + shortId(payload.ammoId()) + (payload.hasGlobals() ? " · globals active" : "")));
        if (payload.hasGlobals()) {
            // Uses the same highlight colour constant as the modified markers in listRow and the
            // type detail pane.
            meta.textStyle(style -> style.textColor(0xFFE8A045));
        }
        UIElement text = new UIElement();
        text.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN).gapAll(2));
        text.addChildren(name, meta);

        com.lowdragmc.lowdraglib2.gui.ui.elements.Button reset =
                GenesisShell.styledButton("Reset gun", 58);
        reset.setId("scguns_reset_gun");
        // The reset action always targets the "guns" tab, whatever tab id State holds.
        reset.setOnClick(event -> PacketDistributor.sendToServer(new ScgunsBalanceActionPayload(
                "reset_gun", payload.selectedGunId(), "guns", false)));

        UIElement summary = new UIElement();
        summary.layout(layout -> layout.flexShrink(0).flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER).gapAll(6));
        summary.addChildren(icon, text, reset);

        UIElement pane = detailPane();
        // Passing false makes statsList build slider rows that set absolute per-gun values.
        pane.addChildren(summary, statsList(payload, false, "guns"));
        return pane;
    }

    /**
     * Reuses the payload's guns() list, but in this view each entry is drawn as a fire-mode row
     * with its ammo id as subtitle.
     */
    private static UIElement typeListPane(OpenScgunsBalancePayload payload) {
        com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView typeScroller =
                GenesisShell.scroller("scguns.types");
        // Shares the "scguns_list" id with the gun scroller; only one of the two is built per
        // render because the mode picks a single body.
        typeScroller.setId("scguns_list");
        for (ClientScreens.ScgunsGunListEntry type : payload.guns()) {
            GenesisShell.addScrollChild(typeScroller, typeRow(payload, type));
        }
        // There is no search filter here, so the placeholder appears only when the list itself is
        // empty.
        if (payload.guns().isEmpty()) {
            GenesisShell.addScrollChild(typeScroller,
                    GenesisWidgets.clip(GenesisWidgets.muted("No fire modes found.")));
        }

        UIElement pane = listPane();
        pane.addChildren(GenesisWidgets.clip(GenesisWidgets.muted("Fire modes")), typeScroller);
        return pane;
    }

    private static UIElement typeDetailPane(OpenScgunsBalancePayload payload) {
        Label name = GenesisWidgets.clip(GenesisWidgets.accent(payload.selectedName()));
        // Shows the full ammo id, unlike the gun detail pane which shortens it.
        Label meta = GenesisWidgets.clip(GenesisWidgets.muted(payload.ammoId()
                + (payload.selectedModified() ? " · overrides active" : "")));
        if (payload.selectedModified()) {
            meta.textStyle(style -> style.textColor(0xFFE8A045));
        }
        UIElement text = new UIElement();
        text.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN).gapAll(2));
        text.addChildren(name, meta);

        com.lowdragmc.lowdraglib2.gui.ui.elements.Button clearType =
                GenesisShell.styledButton("Clear", 36);
        clearType.setId("scguns_clear_type");
        // "clear_type" targets only the selected entry, while "clear_types" below sends the same
        // id but a different action name.
        clearType.setOnClick(event -> PacketDistributor.sendToServer(new ScgunsBalanceActionPayload(
                "clear_type", payload.selectedGunId(), "types", false)));

        com.lowdragmc.lowdraglib2.gui.ui.elements.Button clearAll =
                GenesisShell.styledButton("Clear all", 52);
        clearAll.setId("scguns_clear_types");
        clearAll.setOnClick(event -> PacketDistributor.sendToServer(new ScgunsBalanceActionPayload(
                "clear_types", payload.selectedGunId(), "types", false)));

        UIElement summary = new UIElement();
        summary.layout(layout -> layout.flexShrink(0).flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER).gapAll(4));
        summary.addChildren(text, clearType, clearAll);

        UIElement pane = detailPane();
        // The explanation line sits between the summary and the stats, and statsList gets additive
        // rows tagged with tab "types".
        pane.addChildren(summary,
                GenesisWidgets.wrap(GenesisWidgets.muted("Applies to every gun with this fire mode, on top of Global.")),
                statsList(payload, true, "types"));
        return pane;
    }

    /**
     * Clears and rebuilds the scroller on every call, so calling it repeatedly never duplicates
     * rows.
     */
    private static void fillGuns(State state, com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView scroller) {
        OpenScgunsBalancePayload payload = state.payload;
        // Locale.ROOT keeps case folding independent of the player's locale, such as the Turkish
        // dotted and dotless i.
        String q = state.filter.toLowerCase(Locale.ROOT);
        scroller.clearAllScrollViewChildren();

        int shown = 0;
        for (ClientScreens.ScgunsGunListEntry gun : payload.guns()) {
            // A gun passes when the query is empty or appears in its display name or id,
            // case-insensitively; for example query "Rif" becomes "rif" and matches a name
            // containing "RIFLE".
            if (!q.isEmpty()
                    && !gun.displayName().toLowerCase(Locale.ROOT).contains(q)
                    && !gun.id().toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            GenesisShell.addScrollChild(scroller, gunRow(payload, gun));
            shown++;
        }
        // Counting shown rows covers both an empty gun list and a filter that matches nothing.
        if (shown == 0) {
            GenesisShell.addScrollChild(scroller,
                    GenesisWidgets.clip(GenesisWidgets.muted("No guns match.")));
        }
    }

    private static UIElement gunRow(OpenScgunsBalancePayload payload, ClientScreens.ScgunsGunListEntry gun) {
        // A row counts as selected when its id equals selectedGunId; clicking requests that gun on
        // the "guns" tab.
        boolean selected = gun.id().equals(payload.selectedGunId());
        return listRow(gun.displayName(), gun.fireMode(), gun.modified(), selected,
                () -> PacketDistributor.sendToServer(new RequestScgunsBalancePayload(gun.id(), "guns")));
    }

    private static UIElement typeRow(OpenScgunsBalancePayload payload, ClientScreens.ScgunsGunListEntry type) {
        // Selection uses the same selectedGunId comparison, and clicking requests the row's id on
        // the "types" tab.
        boolean selected = type.id().equals(payload.selectedGunId());
        return listRow(type.displayName(), type.ammoId(), type.modified(), selected,
                () -> PacketDistributor.sendToServer(new RequestScgunsBalancePayload(type.id(), "types")));
    }

    /**
     * Shared by gun and type rows: a 3-pixel bar coloured by selection, then a title over a
     * subtitle that gets " *" and the highlight colour when modified.
     */
    private static UIElement listRow(String title, String subtitle, boolean modified, boolean selected, Runnable onClick) {
        Label name = GenesisWidgets.clip(GenesisWidgets.body(title));
        Label meta = GenesisWidgets.clip(GenesisWidgets.muted(subtitle + (modified ? " *" : "")));
        if (modified) {
            meta.textStyle(style -> style.textColor(0xFFE8A045));
        }
        UIElement text = new UIElement();
        text.layout(layout -> GenesisShell.fill(layout).flexDirection(YogaFlexDirection.COLUMN).gapAll(1));
        text.addChildren(name, meta);

        UIElement accent = new UIElement();
        accent.layout(layout -> layout.width(3).height(20).flexShrink(0));
        accent.style(style -> style.background(selected ? GenesisTheme.accentBar() : GenesisTheme.mutedFill()));

        UIElement row = new UIElement();
        row.style(style -> style.background(selected ? GenesisTheme.railActive() : GenesisTheme.row()));
        row.layout(layout -> layout.height(28).flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER).gapAll(5).paddingHorizontal(4));
        row.addChildren(accent, text);
        // Hover recolours only unselected rows, and mouseLeave restores the selection-based
        // background, so a selected row never loses its highlight.
        row.addEventListener("mouseEnter", event -> {
            if (!selected) {
                row.style(style -> style.background(GenesisTheme.rowHover()));
            }
        });
        row.addEventListener("mouseLeave", event -> row.style(style -> style.background(
                selected ? GenesisTheme.railActive() : GenesisTheme.row())));
        // Clicking only runs the request callback; the row's selected look changes only when the
        // screen is rendered again.
        row.addEventListener("mouseClick", event -> onClick.run());
        return row;
    }

    // ──────────────────────────────── global mode ────────────────────────────────

    private static void globalBody(UIElement body, OpenScgunsBalancePayload payload) {
        // Size 0 is passed here because the loop below resets each button's layout to fill with
        // auto width so the three share the row.
        com.lowdragmc.lowdraglib2.gui.ui.elements.Button soft =
                GenesisShell.styledButton("−20% dmg preset", 0);
        soft.setOnClick(event -> PacketDistributor.sendToServer(new ScgunsBalanceActionPayload(
                "apply_preset_soft", payload.selectedGunId(), "global", false)));

        com.lowdragmc.lowdraglib2.gui.ui.elements.Button clear =
                GenesisShell.styledButton("Clear globals", 0);
        clear.setId("scguns_clear_globals");
        clear.setOnClick(event -> PacketDistributor.sendToServer(new ScgunsBalanceActionPayload(
                "clear_globals", payload.selectedGunId(), "global", false)));

        com.lowdragmc.lowdraglib2.gui.ui.elements.Button attachments = GenesisShell.styledButton(
                payload.applyToAttachments() ? "Attachments: ON" : "Attachments: OFF", 0);
        attachments.setId("scguns_attachments");
        // Sends the negation of the flag in this payload, so repeated clicks before a new payload
        // arrives all send the same value.
        attachments.setOnClick(event -> PacketDistributor.sendToServer(new ScgunsBalanceActionPayload(
                "toggle_attachments", payload.selectedGunId(), "global", !payload.applyToAttachments())));

        UIElement actions = new UIElement();
        actions.layout(layout -> layout.maxWidth(360).flexShrink(0).flexDirection(YogaFlexDirection.ROW).gapAll(4));
        // The List.of order sets the left-to-right order of the buttons.
        for (com.lowdragmc.lowdraglib2.gui.ui.elements.Button button : List.of(soft, clear, attachments)) {
            button.layout(layout -> GenesisShell.fill(layout).widthAuto());
            actions.addChild(button);
        }

        UIElement pane = detailPane();
        pane.addChildren(
                GenesisWidgets.wrap(GenesisWidgets.muted("Applies to every gun, after per-gun and per-type overrides.")),
                actions,
                statsList(payload, true, "global"));
        body.addChild(pane);
    }

    // ───────────────────────────────── stat rows ─────────────────────────────────

    private static com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView statsList(OpenScgunsBalancePayload payload,
            boolean additive,
            String tab) {
        // The scroller key includes the tab name, giving each tab its own key, for example
        // "scguns.stats:types".
        com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView scroller =
                GenesisShell.scroller("scguns.stats:" + tab);
        scroller.setId("scguns_stats");
        // additive selects percent/flat rows for the types and global tabs and slider rows for a
        // single gun.
        for (ClientScreens.ScgunsStatEntry stat : payload.stats()) {
            GenesisShell.addScrollChild(scroller,
                    additive ? additiveStatRow(payload, stat, tab) : gunStatRow(payload, stat));
        }
        if (payload.stats().isEmpty()) {
            GenesisShell.addScrollChild(scroller,
                    GenesisWidgets.clip(GenesisWidgets.muted("No stats for this selection.")));
        }
        return scroller;
    }

    /**
     * The title fills the remaining width, while the value text is capped at 60 so long numbers
     * cannot crowd out the label.
     */
    private static UIElement statHeader(String label, Label values) {
        Label title = GenesisWidgets.clip(GenesisWidgets.body(label));
        title.layout(GenesisShell::fill);
        UIElement header = new UIElement();
        header.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER).gapAll(6));
        header.addChildren(title, GenesisWidgets.capped(values, 60));
        return header;
    }

    /**
     * Stacks the header above its controls with the shared row background and padding.
     */
    private static UIElement statRow(UIElement header, UIElement controls) {
        UIElement row = new UIElement();
        row.style(style -> style.background(GenesisTheme.row()));
        row.layout(layout -> layout.flexDirection(YogaFlexDirection.COLUMN).gapAll(3).paddingAll(5));
        row.addChildren(header, controls);
        return row;
    }

    private static UIElement gunStatRow(OpenScgunsBalancePayload payload, ClientScreens.ScgunsStatEntry stat) {
        // Shows the base value then the effective value after overrides, both formatted per the
        // stat's integer flag.
        Label values = GenesisWidgets.accent(format(stat.baseValue(), stat.integerStat())
                + " → " + format(stat.effectiveValue(), stat.integerStat()));

        com.lowdragmc.lowdraglib2.gui.ui.elements.Slider.Horizontal slider =
                GenesisWidgets.ignoreWheel(new com.lowdragmc.lowdraglib2.gui.ui.elements.Slider.Horizontal());
        // The slider range comes from the stat's min and max and it starts at the base value, not
        // the effective one.
        slider.setRange((float) stat.min(), (float) stat.max());
        slider.setValue((float) stat.baseValue(), false);
        slider.setOnValueChanged(value -> {
            // Every slider change sends a packet; the value is clamped and, for integer stats,
            // rounded. For example 3.6 with range 0 to 5 sends 4.0.
            double next = clamp(value, stat.min(), stat.max());
            if (stat.integerStat()) {
                next = Math.round(next);
            }
            PacketDistributor.sendToServer(new SetScgunsGunStatPayload(
                    payload.selectedGunId(), stat.id(), next, "guns"));
        });
        slider.layout(layout -> GenesisShell.fill(layout).height(14));

        com.lowdragmc.lowdraglib2.gui.ui.elements.Button minus = GenesisShell.rowButton("−", 20);
        // The minus and plus buttons step from the base value in the payload, not from the slider
        // position, and clamp the result: base 10, step 2, max 11 makes plus send 11.
        minus.setOnClick(event -> PacketDistributor.sendToServer(new SetScgunsGunStatPayload(
                payload.selectedGunId(), stat.id(), clamp(stat.baseValue() - stat.step(), stat.min(), stat.max()), "guns")));
        com.lowdragmc.lowdraglib2.gui.ui.elements.Button plus = GenesisShell.rowButton("+", 20);
        plus.setOnClick(event -> PacketDistributor.sendToServer(new SetScgunsGunStatPayload(
                payload.selectedGunId(), stat.id(), clamp(stat.baseValue() + stat.step(), stat.min(), stat.max()), "guns")));

        UIElement controls = new UIElement();
        controls.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER).gapAll(4));
        controls.addChildren(slider, minus, plus);
        return statRow(statHeader(stat.label(), values), controls);
    }

    private static UIElement additiveStatRow(OpenScgunsBalancePayload payload, ClientScreens.ScgunsStatEntry stat, String tab) {
        // The label uses format with integer=false for both parts; for example percent -20 and
        // flat 1.5 read "-20%  flat 1.50".
        Label values = GenesisWidgets.muted(String.format(Locale.ROOT, "%s%%  flat %s",
                format(stat.globalPercent(), false), format(stat.globalFlat(), false)));

        com.lowdragmc.lowdraglib2.gui.ui.elements.Button pMinus = GenesisShell.rowButton("%−", 28);
        // The percent buttons move the percent by exactly 1 and resend the current flat value;
        // neither is clamped here.
        pMinus.setOnClick(event -> PacketDistributor.sendToServer(new SetScgunsGlobalPayload(
                stat.id(), stat.globalPercent() - 1, stat.globalFlat(), tab, payload.selectedGunId())));
        com.lowdragmc.lowdraglib2.gui.ui.elements.Button pPlus = GenesisShell.rowButton("%+", 28);
        pPlus.setOnClick(event -> PacketDistributor.sendToServer(new SetScgunsGlobalPayload(
                stat.id(), stat.globalPercent() + 1, stat.globalFlat(), tab, payload.selectedGunId())));
        com.lowdragmc.lowdraglib2.gui.ui.elements.Button fMinus = GenesisShell.rowButton("f−", 28);
        // The flat buttons move by the stat's step and resend the current percent unchanged.
        fMinus.setOnClick(event -> PacketDistributor.sendToServer(new SetScgunsGlobalPayload(
                stat.id(), stat.globalPercent(), stat.globalFlat() - stat.step(), tab, payload.selectedGunId())));
        com.lowdragmc.lowdraglib2.gui.ui.elements.Button fPlus = GenesisShell.rowButton("f+", 28);
        fPlus.setOnClick(event -> PacketDistributor.sendToServer(new SetScgunsGlobalPayload(
                stat.id(), stat.globalPercent(), stat.globalFlat() + stat.step(), tab, payload.selectedGunId())));

        UIElement controls = new UIElement();
        controls.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW).gapAll(4));
        controls.addChildren(pMinus, pPlus, fMinus, fPlus);
        return statRow(statHeader(stat.label(), values), controls);
    }

    // ─────────────────────────────── view rules ───────────────────────────────

    private static double clamp(double v, double min, double max) {
        // Caps the value at max, then raises it to min, so when min exceeds max the result is min;
        // clamp(12, 0, 10) gives 10.
        return Math.max(min, Math.min(max, v));
    }

    private static String shortId(String id) {
        // Null or blank ids show "-" so the meta line never prints an empty segment.
        if (id == null || id.isBlank()) {
            return "-";
        }
        int idx = id.indexOf(':');
        // Only the text before the first colon is removed: "a:b" gives "b" and "a:b:c" gives
        // "b:c"; ids without a colon are returned whole.
        return idx >= 0 ? id.substring(idx + 1) : id;
    }

    /** Client-side view state for one opened payload: active tab and gun search filter. */
    private static final class State {
        final OpenScgunsBalancePayload payload;
        final Mode mode;
        /**
         * The only field that changes after construction; the search callback overwrites it and
         * fillGuns reads it.
         */
        String filter = "";

        State(OpenScgunsBalancePayload payload) {
            this.payload = payload;
            // A null tab means the gun view; matching is case-insensitive, and both "types" and
            // "type" select the fire-mode view.
            String tab = payload.tab() == null ? "guns" : payload.tab().toLowerCase(Locale.ROOT);
            this.mode = switch (tab) {
                case "types", "type" -> Mode.TYPES;
                case "global" -> Mode.GLOBAL;
                default -> Mode.GUNS;
            };
        }

        /**
         * Maps the mode back to its canonical tab name, so a payload that said "type" is exported
         * as "types".
         */
        String tabId() {
            return mode == Mode.TYPES ? "types" : mode == Mode.GLOBAL ? "global" : "guns";
        }
    }

    private static String format(double value, boolean integer) {
        // Integer stats round half up through Math.round, so 2.5 prints "3".
        if (integer) {
            return Integer.toString((int) Math.round(value));
        }
        // Values within 0.001 of a whole number print without decimals: 2.9996 prints "3", while
        // 2.5 falls through and prints "2.50".
        if (Math.abs(value - Math.rint(value)) < 0.001) {
            return Integer.toString((int) Math.rint(value));
        }
        // Locale.ROOT keeps a period as the decimal separator whatever the client's language.
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
