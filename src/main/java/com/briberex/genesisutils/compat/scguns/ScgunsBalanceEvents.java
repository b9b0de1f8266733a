package com.briberex.genesisutils.compat.scguns;

import com.briberex.genesisutils.GenesisUtilities;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Scorched Guns balance listeners: runtime application only.
 */
public final class ScgunsBalanceEvents {
    private ScgunsBalanceEvents() {}

    /**
     * Runs once the server is up. Baselines are marked stale first so the overrides are applied
     * over freshly captured values. LOW runs it after GenesisUtilities resets the bridge cache,
     * which would otherwise mark the baselines stale again over the adjusted guns.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onServerStarted(ServerStartedEvent event) {
        if (!ScorchedGunsBridge.isAvailable()) return;
        ScorchedGunsBridge.markBaselinesStale();
        int n = ScorchedGunsBridge.applyLiveOverrides(event.getServer());
        GenesisUtilities.LOGGER.info("Scorched Guns balance: applied live overrides to {} guns", n);
    }

    /**
     * Reapplies live overrides whenever datapack contents are synced to clients.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        if (!ScorchedGunsBridge.isAvailable()) return;

        // A non-null player means one player is being synced; null means a reload synced to
        // everyone.
        if (event.getPlayer() != null) {
            // Per-player sync: server is already running, reapply live overrides
            MinecraftServer server = event.getPlayer().getServer();
            // No stale marking here, so a join reapplies over the baselines already held.
            if (server != null) ScorchedGunsBridge.applyLiveOverrides(server);
        } else {
            // Full reload: baselines must be recaptured before reapplying
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ScorchedGunsBridge.markBaselinesStale();
                ScorchedGunsBridge.applyLiveOverrides(server);
            }
        }
    }
}
