/** Stand-in for OPAC's server claims manager: chunk claims per player, the claim limit and listeners. */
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
import xaero.pac.common.claims.player.PlayerChunkClaim;
import xaero.pac.common.claims.tracker.api.IClaimsManagerListenerAPI;
import xaero.pac.common.server.claims.action.listener.api.IClaimActionListenerAPI;

public final class ServerClaimsManager {
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");

    private final int limit;
    /** Claims by "dimension x z". */
    private final Map<String, PlayerChunkClaim> claims = new LinkedHashMap<>();
    private final Set<UUID> known = new HashSet<>();
    private final Tracker tracker = new Tracker();
    private final ActionListenerManager actionListeners = new ActionListenerManager();

    public ServerClaimsManager(MinecraftServer server) {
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

    /**
     * The player argument is ignored here, and every player gets the one seeded claimLimit, unlike
     * OPAC, where a player's full claim limit can differ from player to player.
     */
    public int getPlayerFullClaimLimit(UUID player) {
        return limit;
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
        /**
         * Registering does nothing in this stub: the listener is dropped, so its permission
         * override and success callbacks are never called, unlike OPAC, which calls registered
         * claim action listeners when a claim action is attempted.
         */
        public void register(IClaimActionListenerAPI listener) {}
    }
}
