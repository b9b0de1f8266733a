/*
 * Serves the stress tweaker screen: every entry point requires permission level 4 and a loaded
 * Create, then reads or changes overrides through CreateStressBridge. open refreshes baselines,
 * reapplies all overrides, lists the categories for the chosen kind, picks a selected category and
 * sends one OpenCreateStressPayload with category rows plus that category's member blocks.
 * setValue and reset change data, report in the action bar, then call open again so the client
 * screen is rebuilt with fresh values.
 */
package com.briberex.genesisutils.compat.create;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.network.OpenCreateStressPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Operator-only Create stress tweaker backend.
 */
public final class CreateStressUiService {

    private CreateStressUiService() {
    }

    public static void open(ServerPlayer player, String tab, String selectedCategory) {
        // Players below level 4 get no reply at all.
        if (!player.hasPermissions(4)) return;
        if (!CreateStressBridge.isAvailable()) {
            player.displayClientMessage(Component.literal(
                    "Create is not loaded — stress tweaker unavailable."), false);
            return;
        }

        CreateStressBridge.Kind kind = parseKind(tab);
        // Baselines first, then overrides are applied, and only then are categories listed, so the
        // rows reflect current effective values.
        CreateStressBridge.ensureBaselines();
        CreateStressBridge.applyAll(player.server);

        List<CreateStressBridge.CategoryView> views = CreateStressBridge.listCategories(player.server, kind);
        String selected = selectedCategory;
        // A null or blank selection defaults to the first category, or to an empty string when
        // there are none.
        if (selected == null || selected.isBlank()) {
            selected = views.isEmpty() ? "" : views.getFirst().categoryId();
        }

        CreateStressBridge.CategoryView detail = null;
        for (CreateStressBridge.CategoryView view : views) {
            // Matching ignores case.
            if (view.categoryId().equalsIgnoreCase(selected)) {
                detail = view;
                break;
            }
        }
        // A requested id that is not in the list, such as one from another tab, falls back to the
        // first row; with no categories, detail stays null.
        if (detail == null && !views.isEmpty()) {
            detail = views.getFirst();
            selected = detail.categoryId();
        }

        List<OpenCreateStressPayload.CategoryRow> rows = new ArrayList<>();
        for (CreateStressBridge.CategoryView view : views) {
            rows.add(new OpenCreateStressPayload.CategoryRow(
                    view.categoryId(),
                    view.displayName(),
                    view.baseValue(),
                    view.effectiveValue(),
                    view.modified(),
                    view.memberCount(),
                    view.iconBlockId()
            ));
        }

        List<OpenCreateStressPayload.MemberRow> members = new ArrayList<>();
        if (detail != null) {
            for (CreateStressBridge.MemberBlock member : detail.members()) {
                members.add(new OpenCreateStressPayload.MemberRow(
                        member.blockId(),
                        member.displayName(),
                        member.modId(),
                        kind == CreateStressBridge.Kind.CAPACITY
                                ? member.capacity()
                                : kind == CreateStressBridge.Kind.RPM ? member.rpm() : member.impact()
                ));
            }
        }

        // The tab goes back as the lowercased enum name, e.g. "capacity", which parseKind accepts
        // on the next request; with no detail, the base and effective values are sent as 0 and
        // modified as false.
        PacketDistributor.sendToPlayer(player, new OpenCreateStressPayload(
                kind.name().toLowerCase(Locale.ROOT),
                selected,
                detail == null ? 0 : detail.baseValue(),
                detail == null ? 0 : detail.effectiveValue(),
                detail != null && detail.modified(),
                rows,
                members
        ));
    }

    public static void setValue(ServerPlayer player, String tab, String category, double value) {
        if (!player.hasPermissions(4) || !CreateStressBridge.isAvailable()) return;
        CreateStressBridge.Kind kind = parseKind(tab);
        CreateStressBridge.setCategoryValue(player.server, kind, category, value);
        GenesisUtilities.LOGGER.info("Create stress: {} set {} = {} by {}", kind, category, value,
                player.getGameProfile().getName());
        player.displayClientMessage(Component.literal(
                CreateStressCategories.displayName(category) + " " + kindLabel(kind) + " → "
                        + format(value) + " (applied to all variants)"), true);
        // Reopening with the same category keeps that row selected after the change.
        open(player, tab, category);
    }

    public static void reset(ServerPlayer player, String tab, String category) {
        if (!player.hasPermissions(4) || !CreateStressBridge.isAvailable()) return;
        CreateStressBridge.Kind kind = parseKind(tab);
        // Null, blank or "all" resets every override of every kind, not only the current tab, then
        // reopens with no selection so the first category is picked.
        if (category == null || category.isBlank() || "all".equalsIgnoreCase(category)) {
            CreateStressBridge.resetAll(player.server);
            player.displayClientMessage(Component.literal("Reset all Create stress overrides."), true);
            open(player, tab, "");
            return;
        }
        CreateStressBridge.resetCategory(player.server, kind, category);
        player.displayClientMessage(Component.literal(
                "Reset " + CreateStressCategories.displayName(category) + " " + kindLabel(kind) + " to Create default."), true);
        open(player, tab, category);
    }

    /**
     * Input is trimmed and lowercased, so " RPM " maps to RPM; "cap" is an alias for capacity, and
     * null or any other text maps to IMPACT.
     */
    private static CreateStressBridge.Kind parseKind(String tab) {
        if (tab == null) return CreateStressBridge.Kind.IMPACT;
        return switch (tab.trim().toLowerCase(Locale.ROOT)) {
            case "capacity", "cap" -> CreateStressBridge.Kind.CAPACITY;
            case "rpm" -> CreateStressBridge.Kind.RPM;
            default -> CreateStressBridge.Kind.IMPACT;
        };
    }

    private static String kindLabel(CreateStressBridge.Kind kind) {
        return switch (kind) {
            case IMPACT -> "stress impact";
            case CAPACITY -> "stress capacity";
            case RPM -> "generated RPM";
        };
    }

    private static String format(double value) {
        // Values within 1e-6 of a whole number print as integers, e.g. 256.0000001 gives "256";
        // others get two decimals, e.g. 1.5 gives "1.50".
        if (Math.abs(value - Math.rint(value)) < 1e-6) {
            return Integer.toString((int) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
