/** Stand-in for OPAC's server claims manager: chunk claims per player, the claim limit, listeners, and the claim action a player takes. */
package xaero.pac.common.server.claims;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import standin.mods.Seed;
import xaero.pac.common.claims.action.api.ClaimingAction;
import xaero.pac.common.claims.player.PlayerChunkClaim;
import xaero.pac.common.claims.tracker.api.IClaimsManagerListenerAPI;
import xaero.pac.common.server.claims.action.listener.api.IClaimActionListenerAPI;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverride;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverrideType;

public final class ServerClaimsManager {
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");

    private final MinecraftServer server;
    private final int limit;
    /** Claims by "dimension x z". */
    private final Map<String, PlayerChunkClaim> claims = new LinkedHashMap<>();
    private final Set<UUID> known = new HashSet<>();
    private final Tracker tracker = new Tracker();
    private final ActionListenerManager actionListeners = new ActionListenerManager();

    public ServerClaimsManager(MinecraftServer server) {
        this.server = server;
        limit = Seed.of("openpartiesandclaims").get("claimLimit").getAsInt();
        Seed.of("openpartiesandclaims").getAsJsonObject("claims").entrySet().forEach(e -> {
            UUID player = Seed.uuid(e.getKey());
            known.add(player);
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                claims.put(key(OVERWORLD, c.getAsJsonArray().get(0).getAsInt(), c.getAsJsonArray().get(1).getAsInt()), new PlayerChunkClaim(player));
            }
        });
    }

    private static String key(ResourceLocation dimension, int x, int z) {
        return dimension + " " + x + "," + z;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public ActionListenerManager getActionListenerManager() {
        return actionListeners;
    }

    public boolean hasPlayerInfo(UUID player) {
        return known.contains(player);
    }

    public PlayerClaimInfo getPlayerInfo(UUID player) {
        return new PlayerClaimInfo((int) claims.values().stream().filter(c -> c.getPlayerId().equals(player)).count());
    }

    public int getPlayerFullClaimLimit(UUID player) {
        return limit;
    }

    /**
     * A player's claim of one chunk, as OPAC's claim command or map screen does it: refused when the
     * chunk is taken, the limit is reached or a listener forbids; else stored and announced.
     */
    public boolean tryClaim(UUID player, ResourceLocation dimension, int x, int z) {
        String who = Seed.name(player);
        if (claims.containsKey(key(dimension, x, z))) {
            System.out.println("[opac] " + who + " cannot claim " + key(dimension, x, z) + ": already claimed");
            return false;
        }
        if (getPlayerInfo(player).getClaimCount() >= limit) {
            System.out.println("[opac] " + who + " cannot claim " + key(dimension, x, z) + ": limit " + limit + " reached");
            return false;
        }
        ClaimActionPermissionOverride override = null;
        for (IClaimActionListenerAPI l : new ArrayList<>(actionListeners.listeners)) {
            override = l.overrideClaimingActionPermission(player, dimension, x, z, ClaimingAction.CLAIM, false, override, server);
            if (override != null && override.getType() == ClaimActionPermissionOverrideType.FORBID) {
                System.out.println("[opac] " + who + " cannot claim " + key(dimension, x, z) + ": "
                        + (override.getMessage() == null ? "forbidden by " + l.getName() : override.getMessage().getString()));
                return false;
            }
        }
        PlayerChunkClaim claim = new PlayerChunkClaim(player);
        claims.put(key(dimension, x, z), claim);
        known.add(player);
        System.out.println("[opac] " + who + " claimed " + key(dimension, x, z) + " (" + getPlayerInfo(player).getClaimCount() + " claims)");
        for (IClaimsManagerListenerAPI l : new ArrayList<>(tracker.listeners)) l.onChunkChange(dimension, x, z, claim);
        for (IClaimActionListenerAPI l : new ArrayList<>(actionListeners.listeners)) {
            l.handleSuccessfulClaimingAction(player, dimension, x, z, ClaimingAction.CLAIM, false, server);
        }
        return true;
    }

    public void unclaim(ResourceLocation dimension, int x, int z) {
        PlayerChunkClaim old = claims.remove(key(dimension, x, z));
        if (old == null) return;
        System.out.println("[opac] " + key(dimension, x, z) + " unclaimed (was " + Seed.name(old.getPlayerId()) + "'s)");
        for (IClaimsManagerListenerAPI l : new ArrayList<>(tracker.listeners)) l.onChunkChange(dimension, x, z, null);
    }

    public static final class PlayerClaimInfo {
        private final int count;

        PlayerClaimInfo(int count) {
            this.count = count;
        }

        public int getClaimCount() {
            return count;
        }
    }

    public static final class Tracker {
        private final List<IClaimsManagerListenerAPI> listeners = new ArrayList<>();

        public void register(IClaimsManagerListenerAPI listener) {
            listeners.add(listener);
        }
    }

    public static final class ActionListenerManager {
        private final List<IClaimActionListenerAPI> listeners = new ArrayList<>();

        public void register(IClaimActionListenerAPI listener) {
            listeners.add(listener);
        }
    }
}
