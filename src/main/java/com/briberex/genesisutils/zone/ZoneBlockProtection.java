/*
 * Adds server-side event handlers that protect zone blocks. A break of a zone block is cancelled
 * unless the breaker passes isRealPlayer, and zone blocks are removed from an explosion's
 * affected-block list so they survive it. isRealPlayer and isZoneBlock are public static helpers
 * used by both handlers.
 */
package com.briberex.genesisutils.zone;

import com.briberex.genesisutils.registry.ModBlocks;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Server-side rules for zone blocks.
 * <ul>
 *   <li>Blocks cannot be harvested by machines — only real players.</li>
 *   <li>Explosions must not destroy zone blocks.</li>
 * </ul>
 */
public final class ZoneBlockProtection {
    private ZoneBlockProtection() {}

    /** {@code false} for null, {@link FakePlayer}s and classes named like fake players. */
    public static boolean isRealPlayer(Player player) {
        if (player == null) {
            return false;
        }
        if (player instanceof FakePlayer) {
            return false;
        }
        // Also checks the runtime class name, to reject fake-player classes that do not extend
        // FakePlayer.
        String cls = player.getClass().getName();
        return !cls.contains("FakePlayer") && !cls.contains("DeployerFakePlayer");
    }

    public static boolean isZoneBlock(BlockState state) {
        return state != null && state.is(ModBlocks.ZONE_BLOCK.get());
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!isZoneBlock(event.getState())) {
            return;
        }
        // Only real players may continue; a null player is treated as a machine and the break is
        // cancelled.
        if (isRealPlayer(event.getPlayer())) {
            return;
        }
        event.setCanceled(true);
        // The notice reaches only a non-real breaker that is still a ServerPlayer, such as a
        // FakePlayer subclass.
        if (event.getPlayer() instanceof ServerPlayer sp) {
            sp.displayClientMessage(
                    Component.literal("Zone Blocks can only be mined by players, not machines."), true);
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Removing the position from the list leaves the zone block in place while the rest of the
        // explosion goes ahead.
        event.getAffectedBlocks().removeIf(pos -> {
            BlockState state = event.getLevel().getBlockState(pos);
            return isZoneBlock(state);
        });
    }
}
