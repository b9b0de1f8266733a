package com.briberex.genesisutils.crate;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.network.OpenCrateOddsPayload;
import com.briberex.genesisutils.network.StartCrateSpinPayload;
import com.briberex.genesisutils.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Core crate logic shared by the item and block paths.
 *
 * <p>Open flow:
 * <ol>
 *   <li>Server sends {@link OpenCrateOddsPayload}
 *       (with the chance of every reward) — <strong>nothing is consumed yet</strong>.</li>
 *   <li>Client confirms → server checks inventory, consumes crate + key, rolls the winner,
 *       grants the reward, and sends {@link StartCrateSpinPayload}.</li>
 * </ol>
 */
public final class CrateService {

    /** Length of the shuffling spin strip. */
    private static final int SPIN_STRIP_SIZE = 48;
    /** Index of the winning slot in the spin strip. */
    private static final int WIN_INDEX = 40;

    /**
     * A placed crate whose odds preview is showing. Neither the key nor the block have been
     * touched yet; confirming removes the block and consumes the key.
     */
    private record PendingBlock(ResourceKey<Level> dimension, BlockPos pos) {}

    /** At most one pending block per player. */
    private static final Map<UUID, PendingBlock> PENDING_BLOCKS = new ConcurrentHashMap<>();

    private CrateService() {}

    // ---------------------------------------------------------------------
    // Identity helpers
    // ---------------------------------------------------------------------

    /** The crate item for {@code tier}. */
    public static Item crateItem(CrateTier tier) {
        return switch (tier) {
            case COMMON -> ModItems.CRATE_COMMON.get();
            case RARE -> ModItems.CRATE_RARE.get();
            case LEGENDARY -> ModItems.CRATE_LEGENDARY.get();
        };
    }

    /** The crate key for {@code tier}. */
    public static Item keyItem(CrateTier tier) {
        return switch (tier) {
            case COMMON -> ModItems.CRATE_KEY_COMMON.get();
            case RARE -> ModItems.CRATE_KEY_RARE.get();
            case LEGENDARY -> ModItems.CRATE_KEY_LEGENDARY.get();
        };
    }

    /** The tier of a crate item, or {@code null} if {@code item} is not a crate. */
    public static CrateTier tierOfCrate(Item item) {
        if (item instanceof CrateBlockItem c) return c.tier();
        if (item == ModItems.CRATE_COMMON.get()) return CrateTier.COMMON;
        if (item == ModItems.CRATE_RARE.get()) return CrateTier.RARE;
        if (item == ModItems.CRATE_LEGENDARY.get()) return CrateTier.LEGENDARY;
        return null;
    }

    /** Whether {@code player} holds a key that would open a {@code tier} crate. */
    public static boolean hasMatchingKey(ServerPlayer player, CrateTier tier) {
        Item key = keyItem(tier);
        for (ItemStack s : player.getInventory().items) {
            if (s.is(key)) return true;
        }
        return player.getOffhandItem().is(key);
    }

    /** Removes one matching stack from {@code player}'s inventory. Returns whether one was found. */
    public static boolean consumeOne(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Odds preview
    // ---------------------------------------------------------------------

    /** Preview for {@code player} holding a crate item of {@code tier}. Clears any pending block. */
    public static void openOddsPreview(ServerPlayer player, CrateTier tier) {
        // Dropping any pending block keeps a later confirm from removing a placed crate when the
        // player opened one from an item.
        PENDING_BLOCKS.remove(player.getUUID());
        sendOddsPreview(player, tier);
    }

    /**
     * Preview + open for a <strong>placed</strong> crate block. Records {@code pos} as pending:
     * the block stays in the world, and neither the key nor the block are touched
     * unless the player confirms the open.
     */
    public static void openOddsPreviewFromBlock(ServerPlayer player, CrateTier tier, BlockPos pos) {
        // Replaces any earlier pending block, so only the latest placed crate can be confirmed.
        // The position is stored as an immutable copy so a caller's mutable position cannot shift
        // it later.
        PENDING_BLOCKS.put(player.getUUID(), new PendingBlock(player.level().dimension(), pos.immutable()));
        sendOddsPreview(player, tier);
    }

    private static void sendOddsPreview(ServerPlayer player, CrateTier tier) {
        CrateLootData data = CrateLootData.get(player.server);
        List<CrateLootEntry> pool = data.pool(tier);
        if (pool.isEmpty()) {
            // No preview is sent, so there must be no pending block left for a confirm to act on.
            PENDING_BLOCKS.remove(player.getUUID());
            player.displayClientMessage(Component.literal(
                    tier.displayName() + " crate has no loot configured. Ask an admin."), false);
            return;
        }

        int total = data.totalWeight(tier);
        List<OpenCrateOddsPayload.OddsEntry> odds = new ArrayList<>();
        for (int i = 0; i < pool.size(); i++) {
            CrateLootEntry e = pool.get(i);
            // A zero or negative total gives 0% instead of dividing by zero. For example, weights
            // 1 and 3 give a total of 4, so the chances are 25% and 75%.
            double pct = total <= 0 ? 0.0 : (100.0 * e.weight()) / total;
            odds.add(new OpenCrateOddsPayload.OddsEntry(e.stack().copy(), e.weight(), pct));
        }

        // This key flag only drives the preview; confirmOpen checks the key again.
        boolean hasKey = hasMatchingKey(player, tier);
        PacketDistributor.sendToPlayer(player,
                new OpenCrateOddsPayload(tier.name(), hasKey, odds));
    }

    // ---------------------------------------------------------------------
    // Actual open (after the preview is confirmed)
    // ---------------------------------------------------------------------

    /**
     * Confirms a crate open: validates, consumes crate + key, rolls the winner, grants the
     * reward, and triggers the spin animation. If a block was pending from
     * {@link #openOddsPreviewFromBlock}, the block is only opened here, and removed once its
     * lid has closed.
     */
    public static void confirmOpen(ServerPlayer player, CrateTier tier) {
        // The pending record is removed before validation, so a failed placed open is not retried
        // against that block. A second confirm goes through the held-crate path.
        PendingBlock pending = PENDING_BLOCKS.remove(player.getUUID());
        if (pending != null) {
            confirmOpenPlaced(player, tier, pending);
            return;
        }

        CrateLootData data = CrateLootData.get(player.server);
        List<CrateLootEntry> pool = data.pool(tier);
        if (pool.isEmpty()) {
            player.displayClientMessage(Component.literal(
                    tier.displayName() + " crate has no loot configured."), false);
            return;
        }

        if (!hasMatchingKey(player, tier)) {
            player.displayClientMessage(Component.literal(
                    "You need a " + tier.displayName() + " Crate Key to open this crate."), false);
            return;
        }

        Item crate = crateItem(tier);
        // Both the main inventory list and the offhand are checked. consumeOne scans every
        // container slot.
        boolean holdsCrate = player.getOffhandItem().is(crate)
                || player.getInventory().items.stream().anyMatch(st -> st.is(crate));
        if (!holdsCrate) {
            player.displayClientMessage(Component.literal("You no longer have this crate."), false);
            return;
        }

        // The crate is consumed first, and the key only if the crate was found.
        if (!consumeOne(player, crate) || !consumeOne(player, keyItem(tier))) {
            player.displayClientMessage(Component.literal("Could not consume crate and key."), false);
            return;
        }

        grantAndSpin(player, tier, pool);
    }

    /**
     * Opens the <strong>placed</strong> crate held pending by {@link #openOddsPreviewFromBlock}:
     * re-validates that the same crate is still in the world, consumes the key, opens the
     * block's lid (the block is removed when it closes), and grants the reward.
     */
    private static void confirmOpenPlaced(ServerPlayer player, CrateTier tier, PendingBlock pending) {
        CrateLootData data = CrateLootData.get(player.server);
        List<CrateLootEntry> pool = data.pool(tier);
        if (pool.isEmpty()) {
            player.displayClientMessage(Component.literal(
                    tier.displayName() + " crate has no loot configured."), false);
            return;
        }

        if (!hasMatchingKey(player, tier)) {
            player.displayClientMessage(Component.literal(
                    "You need a " + tier.displayName() + " Crate Key to open this crate."), false);
            return;
        }

        // This is null when the pending dimension is not loaded on the server.
        ServerLevel level = player.server.getLevel(pending.dimension());
        if (level == null) {
            player.displayClientMessage(Component.literal("That crate is no longer available."), false);
            return;
        }

        BlockPos pos = pending.pos();
        BlockState state = level.getBlockState(pos);
        // The position must still hold a crate block of the same tier. Any other block, a crate
        // of another tier, or one already opening, counts as gone.
        if (!(state.getBlock() instanceof CrateBlock block) || block.tier() != tier
                || level.getBlockEntity(pos) instanceof CrateBlockEntity opened && opened.isOpen()) {
            player.displayClientMessage(Component.literal("That crate is no longer available."), false);
            return;
        }

        // 64.0 is a squared distance, so the player must be within 8 blocks of the block centre.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) {
            player.displayClientMessage(Component.literal("You are too far from the crate."), false);
            return;
        }

        // The key is consumed before the block is removed, so a failed consume leaves the crate in
        // the world.
        if (!consumeOne(player, keyItem(tier))) {
            player.displayClientMessage(Component.literal("Could not consume crate key."), false);
            return;
        }

        // The block stays while its lid opens and closes; the block entity then removes it
        // without drops, so the crate is not returned to the player as an item.
        if (level.getBlockEntity(pos) instanceof CrateBlockEntity crateEntity) {
            crateEntity.beginOpenAnimation();
        }

        grantAndSpin(player, tier, pool);
    }

    // ---------------------------------------------------------------------
    // Opening rewards (shared)
    // ---------------------------------------------------------------------

    /**
     * Rolls a weighted win, grants it to {@code player}, and triggers the client spin animation.
     * All validation and consumption must already be done by the caller.
     */
    private static void grantAndSpin(ServerPlayer player, CrateTier tier, List<CrateLootEntry> pool) {
        CrateLootEntry won = roll(pool);
        ItemStack reward = won.stack().copy();

        // Separate copies are passed in so that inventory insertion cannot alter the count of the
        // reward used for the strip, payload and log.
        if (!player.getInventory().add(reward.copy())) {
            player.drop(reward.copy(), false);
        }

        List<ItemStack> strip = buildSpinStrip(pool, reward);
        PacketDistributor.sendToPlayer(player,
                new StartCrateSpinPayload(tier.name(), strip, WIN_INDEX, reward.copy()));

        GenesisUtilities.LOGGER.info("{} opened {} crate and won {} x{}",
                player.getGameProfile().getName(), tier.displayName(),
                reward.getHoverName().getString(), reward.getCount());
        player.displayClientMessage(Component.literal(
                "Opening " + tier.displayName() + " crate…"), true);
    }

    /** Weighted random pick of a single entry. Falls back to the first entry on degenerate weights. */
    public static CrateLootEntry roll(List<CrateLootEntry> pool) {
        int total = 0;
        for (CrateLootEntry e : pool) total += e.weight();
        // A degenerate total falls back to the first entry. The pool must be non-empty, because
        // getFirst throws on an empty list.
        if (total <= 0) return pool.getFirst();

        // r lies in [0, total). For example, weights 5, 3 and 2 give a total of 10. Then r from 0
        // to 4 picks the first entry, 5 to 7 the second, and 8 to 9 the third.
        int r = ThreadLocalRandom.current().nextInt(total);
        int cursor = 0;
        for (CrateLootEntry e : pool) {
            cursor += e.weight();
            if (r < cursor) return e;
        }
        // This is a fallback for a loop that finished without a pick.
        return pool.getLast();
    }

    /**
     * Builds the shuffling strip the roulette spins through. Every slot is randomly chosen
     * from {@code pool}, except the slot at {@link #WIN_INDEX}, which is always {@code winner}
     * so the spin lands on the reward.
     */
    public static List<ItemStack> buildSpinStrip(List<CrateLootEntry> pool, ItemStack winner) {
        List<ItemStack> options = new ArrayList<>();
        for (CrateLootEntry e : pool) options.add(e.stack().copy());

        // Fill the strip randomly, placing the winner at WIN_INDEX.
        List<ItemStack> strip = new ArrayList<>(SPIN_STRIP_SIZE);
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        for (int i = 0; i < SPIN_STRIP_SIZE; i++) {
            if (i == WIN_INDEX) {
                strip.add(winner.copy());
            } else {
                // options must be non-empty, because nextInt(0) throws.
                strip.add(options.get(rng.nextInt(options.size())).copy());
            }
        }

        // Shuffle the slots on each side of the fixed WIN_INDEX:
        List<ItemStack> before = new ArrayList<>(strip.subList(0, WIN_INDEX));
        // With a size of 48 and a win index of 40, there are 40 slots before the winner and 7
        // after it.
        List<ItemStack> after = new ArrayList<>(strip.subList(WIN_INDEX + 1, SPIN_STRIP_SIZE));
        Collections.shuffle(before, rng);
        Collections.shuffle(after, rng);

        List<ItemStack> result = new ArrayList<>(SPIN_STRIP_SIZE);
        result.addAll(before);
        // The winner is re-inserted at exactly WIN_INDEX, which matches the index sent in
        // StartCrateSpinPayload.
        result.add(winner.copy());
        result.addAll(after);
        return result;
    }

    /** Formats a chance as a percentage with dynamic decimal precision for low odds. */
    public static String formatPercent(double pct) {
        // Locale.ROOT keeps '.' as the decimal separator. For example, 25 formats as "25.0%", 2.5
        // as "2.50%" and 0.25 as "0.250%".
        if (pct >= 10.0) return String.format(Locale.ROOT, "%.1f%%", pct);
        if (pct >= 1.0) return String.format(Locale.ROOT, "%.2f%%", pct);
        return String.format(Locale.ROOT, "%.3f%%", pct);
    }
}
