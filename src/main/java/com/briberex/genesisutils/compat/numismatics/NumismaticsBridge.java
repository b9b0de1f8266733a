/*
 * Prices things in spurs, the smallest Numismatics coin, by adding up coin stacks in a player's
 * inventory and the positive balances of the bank accounts the player can reach, then spending
 * across both. spend checks the combined total first, takes coins from the highest denomination
 * down and pays change back as smaller coins, then deducts any remainder from accounts in reach
 * order, refunding coins if the deductions still fall short. Balances and deductions go through
 * CdrNumismaticsFix, and coin items are looked up in the item registry by id.
 */
package com.briberex.genesisutils.compat.numismatics;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.delivery.CdrNumismaticsFix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Numismatics spur accounting across backpack coins and the bank accounts a player can reach.
 */
public final class NumismaticsBridge {
    /**
     * Coin id to spur value, kept in ascending value order; spendInventory and giveChange walk the
     * keys backwards to go from the largest coin to the smallest.
     */
    private static final Map<ResourceLocation, Long> COIN_VALUES = new LinkedHashMap<>();

    static {
        COIN_VALUES.put(ResourceLocation.fromNamespaceAndPath("numismatics", "spur"), 1L);
        COIN_VALUES.put(ResourceLocation.fromNamespaceAndPath("numismatics", "bevel"), 8L);
        COIN_VALUES.put(ResourceLocation.fromNamespaceAndPath("numismatics", "sprocket"), 16L);
        COIN_VALUES.put(ResourceLocation.fromNamespaceAndPath("numismatics", "cog"), 64L);
        COIN_VALUES.put(ResourceLocation.fromNamespaceAndPath("numismatics", "crown"), 512L);
        COIN_VALUES.put(ResourceLocation.fromNamespaceAndPath("numismatics", "sun"), 4096L);
    }

    private NumismaticsBridge() {
    }

    public static boolean isAvailable() {
        return ModList.get().isLoaded("numismatics");
    }

    /** Spur-equivalent coin value in the player's backpack. */
    public static long inventorySpurs(ServerPlayer player) {
        long total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // Empty stacks and non-coin items have a value of 0, so they add nothing.
            total += spurValue(stack) * stack.getCount();
        }
        return total;
    }

    /**
     * Total debitable CDR balance for this player — own account plus any accounts
     * resolved from items in their inventory.
     */
    public static long bankSpurs(ServerPlayer player) {
        if (!isAvailable() || player == null) {
            return 0;
        }
        long total = 0;
        for (UUID accountId : reachableAccounts(player)) {
            OptionalInt bal = CdrNumismaticsFix.balance(accountId);
            if (bal.isPresent()) {
                // A negative balance counts as 0 rather than lowering the total.
                total += Math.max(0, bal.getAsInt());
            }
        }
        return total;
    }

    public static long totalAvailable(ServerPlayer player) {
        return inventorySpurs(player) + bankSpurs(player);
    }

    /**
     * Spends exact spur cost: backpack coins first, then debits CDR accounts.
     */
    public static boolean spend(ServerPlayer player, long spurs) {
        if (spurs <= 0) {
            return true;
        }
        if (!isAvailable()) {
            GenesisUtilities.LOGGER.warn("Numismatics not loaded; cannot charge {} spurs", spurs);
            return false;
        }

        // Checking the combined total first means a player who cannot cover the full cost loses
        // nothing.
        if (totalAvailable(player) < spurs) {
            return false;
        }

        long remaining = spendInventory(player, spurs);
        if (remaining > 0) {
            remaining = spendBank(player, remaining);
        }
        // A spend that still falls short, such as a deduct refused after the check above, hands
        // back what it took as coins, so a failed spend costs nothing.
        if (remaining > 0) {
            giveSpurs(player, spurs - remaining);
        }
        return remaining <= 0;
    }

    /** Refund or disburse raw spur value as backpack coins. */
    public static void giveSpurs(ServerPlayer player, long spurs) {
        giveChange(player, spurs);
    }

    private static long spendInventory(ServerPlayer player, long spurs) {
        long remaining = spurs;
        ResourceLocation[] order = COIN_VALUES.keySet().toArray(ResourceLocation[]::new);

        // Largest coins first; both loops stop as soon as the cost is covered.
        for (int idx = order.length - 1; idx >= 0 && remaining > 0; idx--) {
            ResourceLocation coinId = order[idx];
            long value = COIN_VALUES.get(coinId);
            Optional<Item> coinItem = BuiltInRegistries.ITEM.getOptional(coinId);
            if (coinItem.isEmpty()) {
                continue;
            }
            Item item = coinItem.get();

            for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (!stack.is(item)) {
                    continue;
                }
                long stackValue = value * stack.getCount();
                // A stack worth no more than what is still owed is taken whole.
                if (stackValue <= remaining) {
                    remaining -= stackValue;
                    player.getInventory().setItem(slot, ItemStack.EMPTY);
                } else {
                    // Rounds up to whole coins, then returns the overpayment as change: owing 20
                    // from a stack of cogs (64 each) takes 1 cog, and the 44 change comes back as
                    // 2 sprockets, 1 bevel and 4 spurs.
                    long coinsNeeded = (remaining + value - 1) / value;
                    stack.shrink((int) coinsNeeded);
                    long paid = coinsNeeded * value;
                    long change = paid - remaining;
                    remaining = 0;
                    giveChange(player, change);
                }
            }
        }

        // Marks the inventory changed once, after all slot edits.
        player.getInventory().setChanged();
        return remaining;
    }

    private static long spendBank(ServerPlayer player, long spurs) {
        long remaining = spurs;
        for (UUID accountId : reachableAccounts(player)) {
            if (remaining <= 0) {
                break;
            }
            OptionalInt bal = CdrNumismaticsFix.balance(accountId);
            // Accounts with no balance or a non-positive one are skipped.
            if (bal.isEmpty() || bal.getAsInt() <= 0) {
                continue;
            }
            long take = Math.min(remaining, bal.getAsInt());
            while (take > 0) {
                // deduct takes an int, so the amount is sent in chunks of at most
                // Integer.MAX_VALUE; a refused deduct leaves the rest of this account alone and
                // moves on to the next account.
                int chunk = (int) Math.min(take, Integer.MAX_VALUE);
                if (!CdrNumismaticsFix.deduct(accountId, chunk)) {
                    break;
                }
                remaining -= chunk;
                take -= chunk;
            }
        }
        return remaining;
    }

    private static List<UUID> reachableAccounts(ServerPlayer player) {
        // The player's own UUID comes first, and the LinkedHashSet drops duplicate account ids
        // while keeping order, so each account is counted or debited at most once per call.
        Set<UUID> ids = new LinkedHashSet<>();
        ids.add(player.getUUID());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            UUID accountId = CdrNumismaticsFix.resolveAccountId(stack);
            if (accountId != null) {
                ids.add(accountId);
            }
        }
        return new ArrayList<>(ids);
    }

    private static void giveChange(ServerPlayer player, long spurs) {
        if (spurs <= 0) {
            return;
        }
        ResourceLocation[] order = COIN_VALUES.keySet().toArray(ResourceLocation[]::new);
        for (int idx = order.length - 1; idx >= 0; idx--) {
            long value = COIN_VALUES.get(order[idx]);
            // Greedy split from the largest coin: 600 spurs gives 1 crown (512), then 1 cog, 1
            // sprocket and 1 bevel for the remaining 88, leaving nothing for spurs.
            long count = spurs / value;
            if (count <= 0) {
                continue;
            }
            Optional<Item> coinItem = BuiltInRegistries.ITEM.getOptional(order[idx]);
            if (coinItem.isEmpty()) {
                continue;
            }
            while (count > 0) {
                // Coins are handed out in stacks of at most 64.
                int give = (int) Math.min(count, 64);
                player.getInventory().placeItemBackInInventory(new ItemStack(coinItem.get(), give));
                count -= give;
            }
            // When a coin is missing from the registry, the continue above skips this line, so
            // that denomination's share carries down into smaller coins.
            spurs %= value;
        }
    }

    private static long spurValue(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Items outside COIN_VALUES are worth 0.
        return COIN_VALUES.getOrDefault(key, 0L);
    }
}
