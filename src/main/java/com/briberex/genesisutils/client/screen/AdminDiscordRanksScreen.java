/*
 * Builds an admin client screen for editing two lists of mappings from the data the server sent
 * when the screen was opened: Discord role to LuckPerms group, and Patreon tier to LuckPerms group
 * plus an optional Discord role. open wraps the payload in a mutable State. Every interaction
 * (switching tabs, cycling a picker, adding or deleting a mapping) changes that State and then
 * calls render again, which rebuilds the whole shell from scratch. Edits stay local until Save,
 * which sends a copy of the visible tab's list to the server, while the other tab's edits remain
 * in State.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.AdminTool;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.OpenAdminDiscordRanksPayload;
import com.briberex.genesisutils.network.SaveDiscordRoleMappingsPayload;
import com.briberex.genesisutils.network.SavePatreonMappingsPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;

/**
 * Rank linking screen: Discord role and Patreon tier mappings to LuckPerms groups.
 */
public final class AdminDiscordRanksScreen {
    private AdminDiscordRanksScreen() {}

    /**
     * Each call makes a fresh State from the payload, so unsaved edits from an earlier opening are
     * not carried into this one.
     */
    public static void open(OpenAdminDiscordRanksPayload payload) {
        State state = new State(payload);
        render(state);
    }

    private static void render(State state) {
        OpenAdminDiscordRanksPayload payload = state.payload;
        // The body lambda runs again on every render, so no widget keeps anything of its own;
        // whatever must survive a rebuild has to live in State.
        GenesisShell.open("Rank Linking", AdminTool.DISCORD, body -> {
            UIElement tabs = GenesisWidgets.segmented(
                    List.of("Discord → LP", "Patreon"),
                    () -> state.patreonTab ? 1 : 0,
                    index -> {
                        // Index 1 selects the Patreon tab and any other index selects the Discord
                        // tab; the screen is then rebuilt so the composer and list match the new
                        // tab.
                        state.patreonTab = index == 1;
                        render(state);
                    },
                    true);
            tabs.layout(layout -> layout.width(170f));
            tabs.setId("discord_tabs");

            Button save = GenesisShell.styledButton("Save", 60f);
            save.setId("discord_save");
            save.setOnClick(event -> {
                // Only the list of the tab being shown is sent. List.copyOf takes an unmodifiable
                // snapshot, so later local edits cannot change a payload that is already built.
                if (state.patreonTab) {
                    PacketDistributor.sendToServer(new SavePatreonMappingsPayload(
                            List.copyOf(state.patreonMappings)));
                } else {
                    PacketDistributor.sendToServer(new SaveDiscordRoleMappingsPayload(
                            List.copyOf(state.roleMappings)));
                }
            });

            UIElement top = new UIElement();
            top.layout(layout -> layout
                    .flexShrink(0)
                    .flexDirection(YogaFlexDirection.ROW)
                    .alignItems(YogaAlign.CENTER)
                    .justifyContent(YogaJustify.SPACE_BETWEEN)
                    .gapAll(8f));
            top.addChildren(tabs, save);
            body.addChild(top);

            // The scroller key includes the tab name, so the Discord and Patreon pages get
            // distinct scroller identities.
            ScrollerView page = GenesisShell.scroller("discord." + (state.patreonTab ? "patreon" : "roles"));
            page.setId("discord_page");
            page.viewContainer(container -> container.layout(layout -> layout.gapAll(3f)));
            // The status line is built from server-reported flags, e.g. 3 links with Discord
            // configured and LuckPerms absent reads "Links 3  ·  Discord OK  ·  LuckPerms missing
            // ·  Patreon off  ·  ...".
            GenesisShell.addScrollChild(page, GenesisWidgets.wrap(
                    GenesisWidgets.muted("Links " + payload.linkedAccounts()
                            + "  ·  Discord " + (payload.discordConfigured() ? "OK" : "off")
                            + "  ·  LuckPerms " + (payload.luckPermsAvailable() ? "OK" : "missing")
                            + "  ·  Patreon " + (payload.patreonConfigured() ? "OK" : "off"))));

            GenesisShell.addScrollChild(
                    page,
                    state.patreonTab ? patreonComposer(state) : discordComposer(state));
            // The mapping rows are added after the composer, so they appear below it on the page.
            addMappings(page, state, state.patreonTab);
            body.addChild(page);
        });
    }

    /**
     * Builds the Discord tab's add panel. Two picker buttons each step through a server-supplied
     * list on every click, the text field holds the LuckPerms group actually used, and Add writes
     * a mapping into State.roleMappings.
     */
    private static UIElement discordComposer(State state) {
        OpenAdminDiscordRanksPayload payload = state.payload;
        UIElement composer = new UIElement();
        composer.layout(layout -> layout
                .flexDirection(YogaFlexDirection.COLUMN)
                .gapAll(4f)
                .paddingAll(6f));
        composer.style(style -> style
                .background(GenesisTheme.raised())
                .overlay(GenesisTheme.panelBorder()));

        // Math.min keeps the index within the list when the label is read; with 3 roles and
        // roleIndex 5 it shows the role at index 2. An empty role list shows a hint instead.
        String roleLabel = payload.discordRoles().isEmpty()
                ? "No Discord roles (check bot)"
                : "Role: " + payload.discordRoles().get(
                        Math.min(state.roleIndex, payload.discordRoles().size() - 1)).name();
        Button rolePick = GenesisShell.pickerButton(roleLabel);
        rolePick.setOnClick(event -> {
            if (payload.discordRoles().isEmpty()) {
                return;
            }
            // Each click advances one role and wraps around; with 3 roles, index 2 becomes 0.
            state.roleIndex = (state.roleIndex + 1) % payload.discordRoles().size();
            render(state);
        });

        String lpLabel = payload.luckPermsGroups().isEmpty()
                ? "LP: (type below)"
                : "LP: " + payload.luckPermsGroups().get(
                        Math.min(state.lpIndex, payload.luckPermsGroups().size() - 1));
        Button lpPick = GenesisShell.pickerButton(lpLabel);
        lpPick.setOnClick(event -> {
            if (payload.luckPermsGroups().isEmpty()) {
                return;
            }
            state.lpIndex = (state.lpIndex + 1) % payload.luckPermsGroups().size();
            // Choosing a group also overwrites lpGroup, so after the rebuild the text field shows
            // the picked name and anything typed there is replaced.
            state.lpGroup = payload.luckPermsGroups().get(state.lpIndex);
            render(state);
        });

        // Typing updates lpGroup directly without rebuilding the screen. A null value becomes an
        // empty string so the later trim cannot fail.
        TextField lpField = GenesisWidgets.textField(state.lpGroup, "LuckPerms group",
                value -> state.lpGroup = value == null ? "" : value);
        lpField.layout(layout -> GenesisShell.fill(layout).widthAuto().height(18f));

        Button add = GenesisShell.styledButton("Add mapping", 72f);
        add.setOnClick(event -> {
            if (payload.discordRoles().isEmpty()) {
                return;
            }
            ClientScreens.DiscordRoleEntry role = payload.discordRoles().get(
                    Math.min(state.roleIndex, payload.discordRoles().size() - 1));
            // The group is normalised before use, e.g. " Admins " becomes "admins"; a blank result
            // cancels the add.
            String group = state.lpGroup.trim().toLowerCase(Locale.ROOT);
            if (group.isBlank()) {
                return;
            }
            // Removing any existing mapping for this role id first keeps at most one mapping per
            // role, so adding the same role again replaces its group.
            state.roleMappings.removeIf(m -> m.discordRoleId().equals(role.id()));
            state.roleMappings.add(new ClientScreens.DiscordRoleMappingEntry(
                    role.id(), role.name(), group, 0));
            render(state);
        });

        composer.addChildren(
                GenesisWidgets.accent("Add Discord → LuckPerms"),
                pickerRow(rolePick, lpPick),
                composerRow(lpField, add));
        return composer;
    }

    /**
     * Builds the Patreon tab's add panel. It has the same tier and LuckPerms pickers plus a third
     * picker for a Discord role. The tier index and the role index advance independently, and the
     * text field shares lpGroup with the Discord tab.
     */
    private static UIElement patreonComposer(State state) {
        OpenAdminDiscordRanksPayload payload = state.payload;
        UIElement composer = new UIElement();
        composer.layout(layout -> layout
                .flexDirection(YogaFlexDirection.COLUMN)
                .gapAll(4f)
                .paddingAll(6f));
        composer.style(style -> style
                .background(GenesisTheme.raised())
                .overlay(GenesisTheme.panelBorder()));

        String tierLabel = payload.patreonTiers().isEmpty()
                ? "No Patreon tiers (check API)"
                : "Tier: " + payload.patreonTiers().get(
                        Math.min(state.tierIndex, payload.patreonTiers().size() - 1)).title();
        Button tierPick = GenesisShell.pickerButton(tierLabel);
        tierPick.setOnClick(event -> {
            if (payload.patreonTiers().isEmpty()) {
                return;
            }
            state.tierIndex = (state.tierIndex + 1) % payload.patreonTiers().size();
            render(state);
        });

        String lpLabel = payload.luckPermsGroups().isEmpty()
                ? "LP: (type below)"
                : "LP: " + payload.luckPermsGroups().get(
                        Math.min(state.lpIndex, payload.luckPermsGroups().size() - 1));
        Button lpPick = GenesisShell.pickerButton(lpLabel);
        lpPick.setOnClick(event -> {
            if (payload.luckPermsGroups().isEmpty()) {
                return;
            }
            state.lpIndex = (state.lpIndex + 1) % payload.luckPermsGroups().size();
            state.lpGroup = payload.luckPermsGroups().get(state.lpIndex);
            render(state);
        });

        TextField lpField = GenesisWidgets.textField(state.lpGroup, "LuckPerms group",
                value -> state.lpGroup = value == null ? "" : value);
        lpField.layout(layout -> GenesisShell.fill(layout).widthAuto().height(18f));

        String discordRoleLabel = payload.discordRoles().isEmpty()
                ? "Discord role: (none)"
                : "Discord role: " + payload.discordRoles().get(
                        Math.min(state.discordRoleForPatreonIndex, payload.discordRoles().size() - 1)).name();
        Button discordRole = GenesisShell.pickerButton(discordRoleLabel);
        discordRole.setOnClick(event -> {
            if (payload.discordRoles().isEmpty()) {
                return;
            }
            state.discordRoleForPatreonIndex = (state.discordRoleForPatreonIndex + 1)
                    % payload.discordRoles().size();
            render(state);
        });

        Button add = GenesisShell.styledButton("Add", 44f);
        add.setOnClick(event -> {
            if (payload.patreonTiers().isEmpty()) {
                return;
            }
            ClientScreens.PatreonTierEntry tier = payload.patreonTiers().get(
                    Math.min(state.tierIndex, payload.patreonTiers().size() - 1));
            // Unlike the Discord add, a blank group is accepted here, so a Patreon mapping can
            // carry only a Discord role; its list row then shows "LP:-".
            String group = state.lpGroup.trim().toLowerCase(Locale.ROOT);
            String discordRoleId = "";
            String discordRoleName = "";
            // Whenever the server lists any roles, the currently selected role is attached. Only
            // an empty role list leaves the id and name empty.
            if (!payload.discordRoles().isEmpty()) {
                ClientScreens.DiscordRoleEntry role = payload.discordRoles().get(
                        Math.min(state.discordRoleForPatreonIndex, payload.discordRoles().size() - 1));
                discordRoleId = role.id();
                discordRoleName = role.name();
            }
            // At most one mapping per tier id; adding a tier again replaces its earlier mapping.
            state.patreonMappings.removeIf(m -> m.tierId().equals(tier.id()));
            state.patreonMappings.add(new ClientScreens.PatreonTierMappingEntry(
                    tier.id(),
                    tier.title() + (discordRoleName.isBlank() ? "" : " → " + discordRoleName),
                    group,
                    discordRoleId));
            render(state);
        });

        composer.addChildren(
                GenesisWidgets.accent("Add Patreon mapping"),
                pickerRow(tierPick, lpPick),
                discordRole,
                composerRow(lpField, add));
        return composer;
    }

    /**
     * Gives both buttons fill layout so they share the row's width.
     */
    private static UIElement pickerRow(Button left, Button right) {
        left.layout(GenesisShell::fill);
        right.layout(GenesisShell::fill);
        UIElement row = new UIElement();
        row.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW).gapAll(4f));
        row.addChildren(left, right);
        return row;
    }

    /**
     * Keeps the field and its action button on one centred line; the field's own fill layout takes
     * the space the button leaves.
     */
    private static UIElement composerRow(TextField field, Button action) {
        UIElement row = new UIElement();
        row.layout(layout -> layout
                .flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER)
                .gapAll(4f));
        row.addChildren(field, action);
        return row;
    }

    /**
     * Lists the current mappings for the chosen tab, or a hint line when that list is empty. Each
     * row's delete closure removes every entry with that row's id and then rebuilds the screen.
     */
    private static void addMappings(ScrollerView scroller, State state, boolean patreon) {
        if (patreon) {
            if (state.patreonMappings.isEmpty()) {
                GenesisShell.addScrollChild(scroller, GenesisWidgets.wrap(
                        GenesisWidgets.muted("No Patreon mappings yet — or use Patreon→Discord roles only")));
            } else {
                for (ClientScreens.PatreonTierMappingEntry entry : state.patreonMappings) {
                    // Example label: "Gold → VIP  →  LP:-  Discord:yes". A blank group or role id
                    // is shown as "-".
                    String label = entry.tierName() + "  →  LP:"
                            + (entry.luckPermsGroup().isBlank() ? "-" : entry.luckPermsGroup())
                            + "  Discord:" + (entry.discordRoleId().isBlank() ? "-" : "yes");
                    GenesisShell.addScrollChild(scroller, mappingRow(label, () -> {
                        state.patreonMappings.removeIf(m -> m.tierId().equals(entry.tierId()));
                        render(state);
                    }));
                }
            }
        } else {
            if (state.roleMappings.isEmpty()) {
                GenesisShell.addScrollChild(scroller, GenesisWidgets.wrap(
                        GenesisWidgets.muted("No Discord→LP mappings yet — pick a role and Add")));
            } else {
                for (ClientScreens.DiscordRoleMappingEntry entry : state.roleMappings) {
                    GenesisShell.addScrollChild(scroller, mappingRow(
                            entry.discordRoleName() + "  →  " + entry.luckPermsGroup(),
                            () -> {
                                state.roleMappings.removeIf(m -> m.discordRoleId().equals(entry.discordRoleId()));
                                render(state);
                            }));
                }
            }
        }
    }

    /**
     * Builds a fixed 24-pixel row. The clipped label fills the remaining width and the Delete
     * button keeps its set width, so long names are cut off instead of pushing the button away.
     */
    private static UIElement mappingRow(String label, Runnable onDelete) {
        Label text = GenesisWidgets.clip(GenesisWidgets.body(label));
        text.layout(GenesisShell::fill);
        Button del = GenesisShell.rowButton("Delete", 44f);
        del.textStyle(ts -> ts.textColor(0xFFC45C5C).fontSize(8f));
        del.setOnClick(event -> onDelete.run());
        UIElement row = new UIElement();
        row.style(style -> style.background(GenesisTheme.row()));
        row.layout(layout -> layout
                .height(24f)
                .flexDirection(YogaFlexDirection.ROW)
                .alignItems(YogaAlign.CENTER)
                .paddingHorizontal(8f)
                .gapAll(8f));
        row.addChildren(text, del);
        return row;
    }

    /**
     * Holds everything that must survive a rebuild. The two mapping lists are mutable ArrayList
     * copies of the payload's lists, so add and delete change these copies and not the payload's
     * own lists.
     */
    private static final class State {
        final OpenAdminDiscordRanksPayload payload;
        final List<ClientScreens.DiscordRoleMappingEntry> roleMappings;
        final List<ClientScreens.PatreonTierMappingEntry> patreonMappings;
        boolean patreonTab;
        /**
         * The picker indices start at 0. Click handlers only change them modulo the current list
         * size, and every read clamps them again with Math.min.
         */
        int roleIndex;
        int lpIndex;
        int tierIndex;
        int discordRoleForPatreonIndex;
        /**
         * A single lpGroup is shared by both composers, so a group typed or picked on one tab also
         * shows on the other.
         */
        String lpGroup = "";

        State(OpenAdminDiscordRanksPayload payload) {
            this.payload = payload;
            this.roleMappings = new ArrayList<>(payload.roleMappings());
            this.patreonMappings = new ArrayList<>(payload.patreonMappings());
            // Preselecting the first group matches lpIndex 0, so the picker label and the text
            // field agree when the screen first opens.
            if (!payload.luckPermsGroups().isEmpty()) {
                this.lpGroup = payload.luckPermsGroups().get(0);
            }
        }
    }
}
