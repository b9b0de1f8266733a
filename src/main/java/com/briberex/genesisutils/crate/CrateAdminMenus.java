/*
 * Lets server operators (permission level 4) open the crate loot editor for one tier and keeps the
 * client's view of that tier's pool current. Opening the menu also sends the pool. A refresh only
 * re-sends the pool when the player already has a CrateLootMenu open for the same tier; otherwise
 * it opens that menu. The pool data comes from CrateLootData, and each entry is turned into a row
 * holding its stack, its weight and its percentage share of the tier's total weight.
 */
package com.briberex.genesisutils.crate;

import com.briberex.genesisutils.network.OpenAdminCratesPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side helpers to open/refresh the crate admin panel and sync loot to the player. */
public final class CrateAdminMenus {
    private CrateAdminMenus() {}

    public static void open(ServerPlayer player, CrateTier tier) {
        // Both open and refresh check for permission level 4, but sendPool does not check it.
        if (!player.hasPermissions(4)) return;
        player.openMenu(new net.minecraft.world.MenuProvider() {
            @Override
            public net.minecraft.network.chat.Component getDisplayName() {
                return net.minecraft.network.chat.Component.literal(tier.displayName() + " Crate Loot");
            }

            @Override
            public net.minecraft.world.inventory.AbstractContainerMenu createMenu(
                int id, net.minecraft.world.entity.player.Inventory inv, net.minecraft.world.entity.player.Player p) {
                return new CrateLootMenu(id, inv, tier);
            }
        }, buf -> buf.writeUtf(tier.name()));
        sendPool(player, tier);
    }

    public static void refresh(ServerPlayer player, CrateTier tier) {
        if (!player.hasPermissions(4)) return;
        if (player.containerMenu instanceof CrateLootMenu menu && menu.tier() == tier) {
            sendPool(player, tier);
        } else {
            // Menu for this tier is not open: open it (which also sends the pool).
            open(player, tier);
        }
    }

    public static void sendPool(ServerPlayer player, CrateTier tier) {
        CrateLootData data = CrateLootData.get(player.server);
        List<CrateLootEntry> pool = data.pool(tier);
        int total = data.totalWeight(tier);
        List<OpenAdminCratesPayload.LootRow> rows = new ArrayList<>();
        for (CrateLootEntry e : pool) {
            // Example: weights 100 and 300 give a total of 400, so the rows show 25.0 and 75.0. A
            // total of zero or less gives 0 instead of dividing by zero.
            double pct = total <= 0 ? 0 : (100.0 * e.weight()) / total;
            // The stack is copied so the payload row does not share the stack object stored in the
            // pool.
            rows.add(new OpenAdminCratesPayload.LootRow(e.stack().copy(), e.weight(), pct));
        }
        PacketDistributor.sendToPlayer(player, new OpenAdminCratesPayload(tier.name(), rows));
    }
}
