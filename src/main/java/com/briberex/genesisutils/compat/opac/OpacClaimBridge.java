/*
 * Connects this mod to the Open Parties and Claims mod at runtime through reflection and dynamic
 * proxies, so none of that mod's classes are needed to compile it. Two registration methods
 * install proxy listeners. One turns chunk claim changes into ClaimEvent callbacks. The other asks
 * a ClaimActionHandler before each claim attempt and tells it about successful claims. Query
 * helpers read claim counts and limits or remove a claim, resolving the server claims manager on
 * each call and returning a fallback value instead of throwing when the mod is absent or a
 * reflective call fails.
 */
package com.briberex.genesisutils.compat.opac;

import com.briberex.genesisutils.GenesisUtilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.ModList;

/** Listens for OPAC claim changes and gates paid claim actions through a handler. */
public final class OpacClaimBridge {
    private OpacClaimBridge() {
    }

    /**
     * Checks the mod list by id; every public entry point calls this first, so the reflective
     * class lookups never run when the claims mod is absent.
     */
    public static boolean isAvailable() {
        return ModList.get().isLoaded("openpartiesandclaims");
    }

    /**
     * Looks up the API class by name and calls its static get(MinecraftServer); a missing class or
     * method surfaces as an exception for the caller's catch block.
     */
    private static Object api(MinecraftServer server) throws Exception {
        Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
        return apiClass.getMethod("get", MinecraftServer.class).invoke(null, server);
    }

    /**
     * Each public method resolves the claims manager through this chain of API, then server claims
     * manager, on every call; nothing is cached between calls.
     */
    private static Object claimsManager(MinecraftServer server) throws Exception {
        Object api = api(server);
        return api.getClass().getMethod("getServerClaimsManager").invoke(api);
    }

    /**
     * Registers a tracker listener whose proxy forwards chunk claim changes to the consumer as a
     * ClaimEvent plus a claimed flag; when the mod is missing it only logs, and any reflective
     * failure is logged as a warning rather than thrown.
     */
    public static void registerClaimListener(MinecraftServer server, BiConsumer<ClaimEvent, Boolean> consumer) {
        if (!isAvailable()) {
            GenesisUtilities.LOGGER.info("OPAC not loaded; paid claim listener not registered");
            return;
        }
        try {
            Object claimsManager = claimsManager(server);
            Object tracker = claimsManager.getClass().getMethod("getTracker").invoke(claimsManager);
            Class<?> listenerClass = Class.forName("xaero.pac.common.claims.tracker.api.IClaimsManagerListenerAPI");
            // The proxy handler reacts only to onChunkChange with at least four arguments; every
            // other interface method falls through to a default return value.
            Object listener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class[] { listenerClass },
                    (proxy, method, args) -> {
                        // Proxy-based bridge so we do not depend on OPAC classes at compile time.
                        if ("onChunkChange".equals(method.getName()) && args != null && args.length >= 4) {
                            ResourceLocation dimension = (ResourceLocation) args[0];
                            // Chunk coordinates arrive boxed; reading them through Number accepts
                            // any numeric wrapper type.
                            int chunkX = ((Number) args[1]).intValue();
                            int chunkZ = ((Number) args[2]).intValue();
                            Object claim = args[3];
                            // A null claim argument means the chunk lost its claim; such a change
                            // is forwarded with claimed false and a null player id, since none
                            // can be read.
                            boolean claimed = claim != null;
                            UUID playerId = null;
                            if (claim != null) {
                                Object id = claim.getClass().getMethod("getPlayerId").invoke(claim);
                                if (id instanceof UUID uuid) {
                                    playerId = uuid;
                                }
                            }
                            // Events are dropped when the dimension has no loaded level, or when a
                            // claim has no player id.
                            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
                            // For example, a claim with player id p in a loaded dimension reaches
                            // the consumer as (event with p, true), an unclaim there arrives as
                            // (event with null, false), and a claim whose getPlayerId gives no
                            // UUID is dropped.
                            if (level != null && (playerId != null || !claimed)) {
                                consumer.accept(new ClaimEvent(level, new ChunkPos(chunkX, chunkZ), playerId), claimed);
                            }
                        }
                        // Calls other than onChunkChange, including Object methods such as
                        // hashCode, get the default for their return type.
                        return defaultValue(method.getReturnType());
                    });
            // The register method is looked up on the tracker's runtime class, with the listener
            // interface as its parameter type.
            Method register = tracker.getClass().getMethod("register", listenerClass);
            register.invoke(tracker, listener);
            GenesisUtilities.LOGGER.info("Registered OPAC claim tracker listener");
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("Failed to register OPAC claim listener: {}", e.toString());
        }
    }

    /**
     * Installs a permission-override listener so the handler can veto CLAIM actions and learn of
     * successful ones; it does nothing when the mod is absent and logs a warning on any reflective
     * failure.
     */
    public static void registerClaimActionListener(MinecraftServer server, ClaimActionHandler handler) {
        if (!isAvailable()) {
            return;
        }
        try {
            Object claimsManager = claimsManager(server);
            Object manager = claimsManager.getClass().getMethod("getActionListenerManager").invoke(claimsManager);
            Class<?> listenerClass = Class.forName("xaero.pac.common.server.claims.action.listener.api.IClaimActionListenerAPI");
            Class<?> overrideClass = Class.forName("xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverride");
            Class<?> overrideTypeClass = Class.forName("xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverrideType");
            Class<?> actionClass = Class.forName("xaero.pac.common.claims.action.api.ClaimingAction");

            // Enum constants are resolved by name once at registration; because enum constants are
            // singletons, the proxy below can compare actions by identity.
            Object pass = Enum.valueOf(asEnum(overrideTypeClass), "PASS");
            Object forbid = Enum.valueOf(asEnum(overrideTypeClass), "FORBID");
            Object claimAction = Enum.valueOf(asEnum(actionClass), "CLAIM");

            Constructor<?> overrideCtor = overrideClass.getConstructor(overrideTypeClass, Component.class);
            // Reusable PASS override with a null reason, returned whenever the action is not
            // vetoed and no override arrived as the seventh argument.
            Object passOverride = overrideCtor.newInstance(pass, null);

            Object listener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class[] { listenerClass },
                    (proxy, method, args) -> {
                        String name = method.getName();
                        // Name the listener reports for itself.
                        if ("getName".equals(name)) {
                            return "genesisutils_claim_cost";
                        }
                        if ("overrideClaimingActionPermission".equals(name) && args != null && args.length >= 8) {
                            UUID playerId = (UUID) args[0];
                            ResourceLocation dimension = (ResourceLocation) args[1];
                            int chunkX = ((Number) args[2]).intValue();
                            int chunkZ = ((Number) args[3]).intValue();
                            Object action = args[4];
                            // Non-CLAIM actions never reach the handler; the override passed in as
                            // the seventh argument is returned unchanged, or the PASS override
                            // when that argument is null.
                            if (action != claimAction) {
                                return args[6] != null ? args[6] : passOverride;
                            }
                            // For CLAIM the handler decides: an allowed result keeps the incoming
                            // override, while a refusal builds a new FORBID override carrying
                            // result.reason() as its message.
                            ClaimGateResult result = handler.canClaim(playerId, dimension, chunkX, chunkZ, server);
                            if (result.allowed()) {
                                return args[6] != null ? args[6] : passOverride;
                            }
                            return overrideCtor.newInstance(forbid, result.reason());
                        }
                        // Success callbacks filter on CLAIM as well, so onClaimSuccess sees the
                        // same kind of action that canClaim gates.
                        if ("handleSuccessfulClaimingAction".equals(name) && args != null && args.length >= 7) {
                            UUID playerId = (UUID) args[0];
                            ResourceLocation dimension = (ResourceLocation) args[1];
                            int chunkX = ((Number) args[2]).intValue();
                            int chunkZ = ((Number) args[3]).intValue();
                            Object action = args[4];
                            if (action == claimAction) {
                                handler.onClaimSuccess(playerId, dimension, chunkX, chunkZ, server);
                            }
                            return null;
                        }
                        return defaultValue(method.getReturnType());
                    });
            Method register = manager.getClass().getMethod("register", listenerClass);
            register.invoke(manager, listener);
            GenesisUtilities.LOGGER.info("Registered OPAC claim action listener (paid claims gate)");
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("Failed to register OPAC claim action listener: {}", e.toString());
        }
    }

    /**
     * Unchecked cast that lets Enum.valueOf accept a class loaded by name; a class that is not an
     * enum makes valueOf throw, and the caller's catch logs it.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Enum> asEnum(Class<?> type) {
        return (Class<? extends Enum>) type;
    }

    /**
     * Returns the claim count recorded for a player or party id. A result of 0 covers an absent
     * mod, null input, an unknown id, a non-numeric result and any reflective failure, so callers
     * cannot tell these cases from a real zero.
     */
    public static int claimCountForPlayer(MinecraftServer server, UUID playerOrPartyId) {
        if (!isAvailable() || server == null || playerOrPartyId == null) {
            return 0;
        }
        try {
            Object claimsManager = claimsManager(server);
            // hasPlayerInfo is checked first, so getPlayerInfo is asked only for ids the manager
            // already knows.
            boolean has = (Boolean) claimsManager.getClass().getMethod("hasPlayerInfo", UUID.class).invoke(claimsManager, playerOrPartyId);
            if (!has) {
                return 0;
            }
            Object info = claimsManager.getClass().getMethod("getPlayerInfo", UUID.class).invoke(claimsManager, playerOrPartyId);
            Object count = info.getClass().getMethod("getClaimCount").invoke(info);
            if (!(count instanceof Number number)) {
                return 0;
            }
            return number.intValue();
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("OPAC claim count failed: {}", e.toString());
            return 0;
        }
    }

    /**
     * Returns the player's full claim limit, or -1 when the mod is missing, an input is null, the
     * result is not a Number or the lookup throws; -1 keeps these cases apart from a genuine limit
     * of 0.
     */
    public static int playerFullClaimLimit(MinecraftServer server, UUID playerId) {
        if (!isAvailable() || server == null || playerId == null) {
            return -1;
        }
        try {
            Object claimsManager = claimsManager(server);
            Object limit = claimsManager.getClass().getMethod("getPlayerFullClaimLimit", UUID.class).invoke(claimsManager, playerId);
            if (!(limit instanceof Number number)) {
                return -1;
            }
            return number.intValue();
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("OPAC claim limit lookup failed: {}", e.toString());
            return -1;
        }
    }

    /**
     * Returns true whenever the reflective unclaim call completes without throwing; it does not
     * check whether the chunk was claimed beforehand.
     */
    public static boolean unclaim(MinecraftServer server, ResourceLocation dimension, int chunkX, int chunkZ) {
        if (!isAvailable() || server == null) {
            return false;
        }
        try {
            Object claimsManager = claimsManager(server);
            claimsManager.getClass()
                    .getMethod("unclaim", ResourceLocation.class, int.class, int.class)
                    .invoke(claimsManager, dimension, chunkX, chunkZ);
            return true;
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("OPAC unclaim failed at {} {} {}: {}", dimension, chunkX, chunkZ, e.toString());
            return false;
        }
    }

    /**
     * Builds the return value for proxy methods the handlers leave unhandled: null for reference
     * types, false for boolean and boxed zeros for the other primitive kinds.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == long.class || type == short.class || type == byte.class) {
            return 0;
        }
        if (type == float.class || type == double.class) {
            return 0.0;
        }
        if (type == char.class) {
            return (char) 0;
        }
        return null;
    }

    /**
     * Payload for claim-change callbacks; playerId is null for unclaim events.
     */
    public record ClaimEvent(ServerLevel level, ChunkPos chunkPos, UUID playerId) {
    }

    /**
     * Handler verdict for a claim attempt; reason is used only when allowed is false, as the
     * message of the FORBID override, and allow() leaves it null.
     */
    public record ClaimGateResult(boolean allowed, Component reason) {
        public static ClaimGateResult allow() {
            return new ClaimGateResult(true, null);
        }

        public static ClaimGateResult forbid(Component reason) {
            return new ClaimGateResult(false, reason);
        }
    }

    /**
     * Callback pair used by registerClaimActionListener: canClaim runs before each CLAIM action
     * and onClaimSuccess after a successful one, both receiving the server given at registration.
     */
    public interface ClaimActionHandler {
        ClaimGateResult canClaim(UUID playerId, ResourceLocation dimension, int chunkX, int chunkZ, MinecraftServer server);

        void onClaimSuccess(UUID playerId, ResourceLocation dimension, int chunkX, int chunkZ, MinecraftServer server);
    }
}
