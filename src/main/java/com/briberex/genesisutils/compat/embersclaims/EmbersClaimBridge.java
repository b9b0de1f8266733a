/*
 * Asks the EmbersClaims mod, through reflection, how many claims a team holds. It returns 0 when
 * the mod is absent, an argument is null, any reflective step throws, or the result is not a
 * Number.
 */
package com.briberex.genesisutils.compat.embersclaims;

import com.briberex.genesisutils.GenesisUtilities;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

/** Reflection bridge to EmbersClaims for team claim counts. */
public final class EmbersClaimBridge {

    private EmbersClaimBridge() {}

    public static boolean isAvailable() {
        return ModList.get().isLoaded("embersclaims");
    }

    public static int claimCountForTeam(MinecraftServer server, UUID teamId) {
        if (!isAvailable() || server == null || teamId == null) return 0;
        try {
            // The class and methods are looked up on every call; a missing class or method throws,
            // is logged at debug level, and counts as 0.
            Class<?> storeClass = Class.forName("dev.tysontheember.embersclaims.claim.ClaimStore");
            Object store = storeClass.getMethod("get", MinecraftServer.class).invoke(null, server);
            Method claims = storeClass.getMethod("claims", UUID.class);
            Object result = claims.invoke(store, teamId);
            return result instanceof Number n ? n.intValue() : 0;
        } catch (Throwable t) {
            GenesisUtilities.LOGGER.debug("EmbersClaims claim count failed for {}: {}", teamId, t.toString());
            return 0;
        }
    }
}
