package com.briberex.genesisutils.command;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.crate.CrateAdminMenus;
import com.briberex.genesisutils.crate.CrateLootData;
import com.briberex.genesisutils.crate.CrateLootEntry;
import com.briberex.genesisutils.crate.CrateService;
import com.briberex.genesisutils.crate.CrateTier;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side handlers for the crate admin loot-editor GUI. Opens a menu per
 * crate tier (see {@link CrateAdminMenus}).
 */
public final class CrateAdminUiService {

    private CrateAdminUiService() {}

    /** Opens the loot editor menu for {@code tier}. */
    public static void open(ServerPlayer player, CrateTier tier) {
        CrateAdminMenus.open(player, tier);
    }

    /**
     * Adds whatever the admin currently holds in their main hand to the crate pool.
     * Returns immediately (with a hint, re-opening the GUI) when the hand is empty.
     */
    public static void addHeldItem(ServerPlayer player, CrateTier tier, int weight) {
        // Requires permission level 4. Other callers get no feedback.
        if (!player.hasPermissions(4)) {
            return;
        }
        ItemStack held = player.getMainHandItem();
        // An empty hand adds nothing. The GUI is reopened so the admin can use the deposit slot.
        if (held.isEmpty()) {
            player.displayClientMessage(Component.literal(
                    "Drag items from your inventory into the deposit slot instead."), true);
            open(player, tier);
            return;
        }
        // Weights of zero or below are raised to 1; for example -5 becomes 1.
        int w = Math.max(1, weight);
        // Stores a copy so later changes to the held stack do not alter the pool entry.
        CrateLootData.get(player.server).addEntry(tier, held.copyWithCount(held.getCount()), w);
        player.displayClientMessage(Component.literal("Added "
                + held.getHoverName().getString() + " x" + held.getCount()
                + " (weight " + w + ") to " + tier.displayName() + " crate."), true);
        GenesisUtilities.LOGGER.info("Crate loot: {} added {} x{} weight={} to {} by {}",
                tier.name(), held.getItem(), held.getCount(), w, tier.displayName(),
                player.getGameProfile().getName());
        CrateAdminMenus.refresh(player, tier);
    }

    /** Removes the pool entry at {@code index}. */
    public static void removeEntry(ServerPlayer player, CrateTier tier, int index) {
        if (!player.hasPermissions(4)) {
            return;
        }
        CrateLootData data = CrateLootData.get(player.server);
        List<CrateLootEntry> pool = data.pool(tier);
        // A stale index, for example from a pool changed since the GUI was drawn, only resyncs the
        // menu.
        if (index < 0 || index >= pool.size()) {
            CrateAdminMenus.refresh(player, tier);
            return;
        }
        // The stack is read before removal so its name is still available for the message.
        ItemStack removed = pool.get(index).stack();
        data.removeEntry(tier, index);
        player.displayClientMessage(Component.literal("Removed "
                + removed.getHoverName().getString() + " from " + tier.displayName() + " crate."), true);
        CrateAdminMenus.refresh(player, tier);
    }

    /**
     * Sets the relative odds weight of the entry at {@code index} directly.
     */
    public static void setWeight(ServerPlayer player, CrateTier tier, int index, int weight) {
        if (!player.hasPermissions(4)) {
            return;
        }
        CrateLootData data = CrateLootData.get(player.server);
        List<CrateLootEntry> pool = data.pool(tier);
        if (index < 0 || index >= pool.size()) {
            CrateAdminMenus.refresh(player, tier);
            return;
        }
        // The entry is changed in place, so setDirty is needed for the change to be saved. The
        // percent shown afterwards reflects the new weight.
        pool.get(index).setWeight(Math.max(1, weight));
        data.setDirty();
        player.displayClientMessage(Component.literal("Weight updated → "
                + CrateService.formatPercent(data.percent(tier, index))), true);
        CrateAdminMenus.refresh(player, tier);
    }
}
