/*
 * Works out how each online player's nation relates to every other online player and pushes those
 * results to clients for nametags. resolve combines nationsmod war and alliance data (read by
 * reflection), the Embers bridge or Open Parties and Claims alliances, and the per-nation marks
 * held in NationStanceData. syncTo sends one viewer a full snapshot plus the nametag config, and
 * syncAll repeats it for every player; they run on login, logout, a tick counter and each
 * successful officer edit. Officer commands go through mutateStance, which checks nation
 * membership and permission, finds the target nation by name, updates the marks, reports back in
 * chat and returns 1 or 0.
 */
package com.briberex.genesisutils.nation;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.network.SyncNametagRelationsPayload;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side resolver and sync for server-decided {@link NationStance}.
 *
 * <p>Stances are sent to clients as {@link SyncNametagRelationsPayload}
 * entries produced here. Resolution priority:
 *
 * <ol>
 *   <li>Same player or same nation → {@link NationStance#MEMBER}</li>
 *   <li>At war (nationsmod) → {@link NationStance#ENEMY}</li>
 *   <li>Viewer marked target hostile → {@link NationStance#HOSTILE}</li>
 *   <li>Allied (nationsmod, Embers bridge or OPAC party ally) → {@link NationStance#ALLY}</li>
 *   <li>Viewer marked target friendly → {@link NationStance#FRIENDLY}</li>
 *   <li>Otherwise → {@link NationStance#NEUTRAL}</li>
 * </ol>
 */
public final class NationStanceService {
    /**
     * Counts server ticks since the last periodic sync; it is shared static state, reset to zero
     * whenever a periodic sync fires.
     */
    private static int syncTicker = 0;

    private NationStanceService() {
    }

    /**
     * Order matters: war is checked before the hostile mark, and the hostile mark before alliance,
     * so a nation marked hostile shows HOSTILE even when allied, and a friendly mark only shows
     * when not allied.
     */
    public static NationStance resolve(ServerPlayer viewer, ServerPlayer target) {
        if (viewer == null || target == null) {
            return NationStance.NEUTRAL;
        }
        if (viewer.getUUID().equals(target.getUUID())) {
            return NationStance.MEMBER;
        }
        NationBridge bridge = NationBridges.get();
        NationInfo viewerNation = bridge.resolveNation(viewer);
        NationInfo targetNation = bridge.resolveNation(target);
        // If either side has no nation, no marks or alliances apply. The unknown placeholder
        // counts as no nation, so two unaffiliated players are not members of one nation.
        if (viewerNation == null || targetNation == null || NationInfo.unknown().id().equals(viewerNation.id())
                || NationInfo.unknown().id().equals(targetNation.id())) {
            return NationStance.NEUTRAL;
        }
        if (viewerNation.id().equals(targetNation.id())) {
            return NationStance.MEMBER;
        }
        MinecraftServer server = viewer.server;
        // Fetched before the war check even though ENEMY does not need it; it is cheap once the
        // saved data is loaded.
        NationStanceData overrides = NationStanceData.get(server);

        if (areAtWar(server, viewerNation.id(), targetNation.id())) {
            return NationStance.ENEMY;
        }
        if (overrides.isHostile(viewerNation.id(), targetNation.id())) {
            return NationStance.HOSTILE;
        }
        if (areAllies(server, viewerNation.id(), targetNation.id())) {
            return NationStance.ALLY;
        }
        if (overrides.isFriendly(viewerNation.id(), targetNation.id())) {
            return NationStance.FRIENDLY;
        }
        return NationStance.NEUTRAL;
    }

    /**
     * @return true when nationsmod reports {@code nationA} is at war with {@code nationB}.
     */
    public static boolean nationsAtWar(MinecraftServer server, UUID nationA, UUID nationB) {
        return areAtWar(server, nationA, nationB);
    }

    /**
     * Reflection keeps nationsmod optional: when it is not loaded, when its data is null, or when
     * any lookup or call throws or returns a non-Boolean, the nations count as not at war.
     */
    private static boolean areAtWar(MinecraftServer server, UUID nationA, UUID nationB) {
        if (!ModList.get().isLoaded("nationsmod") || nationA == null || nationB == null) {
            return false;
        }
        try {
            Class<?> managerClass = Class.forName("com.nationsmod.nation.NationManager");
            Method getData = managerClass.getMethod("getData", MinecraftServer.class);
            Object data = getData.invoke(null, server);
            if (data == null) {
                return false;
            }
            Method method = data.getClass().getMethod("areAtWar", UUID.class, UUID.class);
            Object result = method.invoke(data, nationA, nationB);
            return result instanceof Boolean b && b;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Checks sources in turn: a true from nationsmod wins at once, while its false or failure
     * falls through. If the active bridge is the Embers bridge, its answer is final and OPAC is
     * never asked; otherwise OPAC decides.
     */
    private static boolean areAllies(MinecraftServer server, UUID nationA, UUID nationB) {
        if (nationA == null || nationB == null) {
            return false;
        }

        if (ModList.get().isLoaded("nationsmod")) {
            try {
                Class<?> managerClass = Class.forName("com.nationsmod.nation.NationManager");
                Method getData = managerClass.getMethod("getData", MinecraftServer.class);
                Object data = getData.invoke(null, server);
                if (data != null) {
                    Method method = data.getClass().getMethod("areAllies", UUID.class, UUID.class);
                    Object result = method.invoke(data, nationA, nationB);
                    if (result instanceof Boolean b && b) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        NationBridge bridge = NationBridges.get();
        if (bridge instanceof EmbersNationBridge emBridge) {
            return emBridge.areAllied(nationA, nationB);
        }

        return opacPartiesAllied(server, nationA, nationB);
    }

    /**
     * Open Parties and Claims party-ally check via its public API.
     * Resolves each nation id to an OPAC party (by party id, then by owner) and
     * asks whether party A has marked party B as an ally.
     */
    private static boolean opacPartiesAllied(MinecraftServer server, UUID nationA, UUID nationB) {
        if (!ModList.get().isLoaded("openpartiesandclaims")) {
            return false;
        }
        try {
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            Object api = apiClass.getMethod("get", MinecraftServer.class).invoke(null, server);
            if (api == null) {
                return false;
            }
            Object partyManager = api.getClass().getMethod("getPartyManager").invoke(api);
            if (partyManager == null) {
                return false;
            }

            Object partyA = findParty(partyManager, nationA);
            Object partyB = findParty(partyManager, nationB);
            if (partyA == null || partyB == null) {
                return false;
            }

            // Uses party B's own id rather than nationB, because findParty may have matched B by
            // owner, so the nation UUID need not equal the party id; the check is one-way, asking
            // only whether A lists B as an ally.
            UUID idB = (UUID) partyB.getClass().getMethod("getId").invoke(partyB);
            Object allyResult = partyA.getClass().getMethod("isAlly", UUID.class).invoke(partyA, idB);
            if (allyResult instanceof Boolean b && b) {
                return true;
            }
        } catch (Exception ignored) {
            // OPAC not present or API shape changed — treat as not allied.
        }
        return false;
    }

    /**
     * Tries a party-id lookup first and falls back to owner lookup; an exception in either step is
     * ignored, and null comes back when neither finds a party.
     */
    private static Object findParty(Object partyManager, UUID nationOrPartyId) {
        try {
            Object direct = partyManager.getClass().getMethod("getPartyById", UUID.class)
                    .invoke(partyManager, nationOrPartyId);
            if (direct != null) {
                return direct;
            }
        } catch (Exception ignored) {
        }
        try {
            return partyManager.getClass().getMethod("getPartyByOwner", UUID.class)
                    .invoke(partyManager, nationOrPartyId);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Push the viewer-perspective stance snapshot to {@code viewer}.
     */
    public static void syncTo(ServerPlayer viewer) {
        if (viewer == null) {
            return;
        }
        // Includes the viewer itself, which resolve always reports as MEMBER.
        List<SyncNametagRelationsPayload.Entry> entries = new ArrayList<>();
        for (ServerPlayer other : viewer.server.getPlayerList().getPlayers()) {
            NationStance stance = resolve(viewer, other);
            // The byte is the enum's declaration index, so reordering NationStance constants
            // changes what each sent byte means.
            entries.add(new SyncNametagRelationsPayload.Entry(other.getUUID(), (byte) stance.ordinal()));
        }
        // Config values travel with every snapshot, so config changes reach clients at the next
        // sync.
        float maxDistance = GenesisServerConfig.NAMETAG_MAX_DISTANCE.get().floatValue();
        boolean requireLos = GenesisServerConfig.NAMETAG_REQUIRE_LOS.get();
        boolean enabled = GenesisServerConfig.NAMETAG_ENABLED.get();
        PacketDistributor.sendToPlayer(viewer, new SyncNametagRelationsPayload(
                enabled, requireLos, maxDistance, entries));
    }

    /** Push fresh relations to every player. */
    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncTo(player);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncTo(player);
            // Newly-joined player changes everyone else's snapshot; refresh them too.
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                if (!other.getUUID().equals(player.getUUID())) {
                    syncTo(other);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Refreshes every player in the list with no exclusion, so the others' snapshots drop
            // or update the entry for the departing player.
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                syncTo(other);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // When nametags are disabled the counter stops and no periodic syncs run, but login,
        // logout and officer edits still sync and send enabled as false.
        if (!GenesisServerConfig.NAMETAG_ENABLED.get()) {
            return;
        }
        syncTicker++;
        // Interval has a floor of 40 ticks: a configured 20 gives 40, while 100 stays 100. With
        // >=, a sync fires on the interval-th tick after a reset, and lowering the config below
        // the current count makes the next tick fire.
        int interval = Math.max(40, GenesisServerConfig.NAMETAG_SYNC_TICKS.get());
        if (syncTicker >= interval) {
            syncTicker = 0;
            syncAll(event.getServer());
        }
    }

    /** Officer: mark a nation hostile (removes friendly if present). */
    public static int markHostile(ServerPlayer officer, String targetName) {
        // The first flag picks the hostile or friendly list, and the second picks adding or
        // clearing.
        return mutateStance(officer, targetName, true, true);
    }

    public static int clearHostile(ServerPlayer officer, String targetName) {
        return mutateStance(officer, targetName, true, false);
    }

    public static int markFriendly(ServerPlayer officer, String targetName) {
        return mutateStance(officer, targetName, false, true);
    }

    public static int clearFriendly(ServerPlayer officer, String targetName) {
        return mutateStance(officer, targetName, false, false);
    }

    /**
     * Checks run in a fixed order (officer has a nation, may manage it, target name resolves,
     * target is not their own nation), and each failure messages the officer and returns 0; only a
     * real change returns 1.
     */
    private static int mutateStance(ServerPlayer officer, String targetName, boolean hostile, boolean add) {
        NationBridge bridge = NationBridges.get();
        NationInfo mine = bridge.resolveNation(officer);
        if (mine == null || NationInfo.unknown().id().equals(mine.id())) {
            officer.displayClientMessage(Component.literal("You are not in a nation."), false);
            return 0;
        }
        if (!bridge.canManageNation(mine.id(), officer.getUUID())) {
            officer.displayClientMessage(Component.literal(
                    "Only the nation leader / officers may manage " + (hostile ? "hostile" : "friendly") + " lists."), false);
            return 0;
        }
        Optional<NationInfo> targetOpt = findNationByName(targetName);
        if (targetOpt.isEmpty()) {
            officer.displayClientMessage(Component.literal("Unknown nation: " + targetName), false);
            return 0;
        }
        NationInfo target = targetOpt.get();
        // Needed for a clear message: the data methods return false for self pairs, which would
        // otherwise be reported as already on the list.
        if (target.id().equals(mine.id())) {
            officer.displayClientMessage(Component.literal("Cannot mark your own nation."), false);
            return 0;
        }
        NationStanceData data = NationStanceData.get(officer.server);
        boolean changed;
        if (hostile) {
            changed = add ? data.addHostile(mine.id(), target.id()) : data.removeHostile(mine.id(), target.id());
        } else {
            changed = add ? data.addFriendly(mine.id(), target.id()) : data.removeFriendly(mine.id(), target.id());
        }
        // With self pairs excluded above, an add that changes nothing means the target was already
        // marked.
        if (!changed && add) {
            officer.displayClientMessage(Component.literal(
                    target.name() + " is already on your " + (hostile ? "hostile" : "friendly") + " list."), false);
            return 0;
        }
        if (!changed) {
            officer.displayClientMessage(Component.literal(
                    target.name() + " was not on your " + (hostile ? "hostile" : "friendly") + " list."), false);
            return 0;
        }
        officer.displayClientMessage(Component.literal(
                (add ? "Marked " : "Removed ") + target.name() + (add ? " as " : " from ")
                        + (hostile ? "hostile" : "friendly") + (add ? "." : " list.")), false);
        GenesisUtilities.LOGGER.info(
                "Nation stance: {} {} {} → {} by {}",
                mine.name(), add ? (hostile ? "hostile+" : "friendly+") : (hostile ? "hostile-" : "friendly-"),
                target.name(), target.id(), officer.getGameProfile().getName());
        // Resyncs everyone right away, so nametags reflect the edit without waiting for the
        // periodic tick.
        syncAll(officer.server);
        return 1;
    }

    /** Officer: list hostile or friendly marks for your nation. */
    public static int listStances(ServerPlayer officer, boolean hostile) {
        NationBridge bridge = NationBridges.get();
        NationInfo mine = bridge.resolveNation(officer);
        if (mine == null || NationInfo.unknown().id().equals(mine.id())) {
            officer.displayClientMessage(Component.literal("You are not in a nation."), false);
            return 0;
        }
        NationStanceData data = NationStanceData.get(officer.server);
        Set<UUID> ids = hostile ? data.hostileOf(mine.id()) : data.friendlyOf(mine.id());
        if (ids.isEmpty()) {
            officer.displayClientMessage(Component.literal(
                    "Your nation has no " + (hostile ? "hostile" : "friendly") + " marks."), false);
            return 1;
        }
        officer.displayClientMessage(Component.literal(
                (hostile ? "Hostile" : "Friendly") + " nations (" + ids.size() + "):"), false);
        for (UUID id : ids) {
            // A nation the bridge cannot find is shown by the first eight characters of its UUID.
            String name = bridge.findNation(id).map(NationInfo::name)
                    .orElse(id.toString().substring(0, 8));
            officer.displayClientMessage(Component.literal(" • " + name), false);
        }
        return 1;
    }

    /**
     * Matching ignores case and surrounding spaces. An exact name match wins at once; otherwise
     * the result is the first nation in listNations order whose name contains the text. Example:
     * for "iron" with "Ironhold" listed before "Iron", Ironhold becomes the partial match, then
     * "Iron" matches exactly and is returned. Null names count as empty and never match, since
     * blank input is rejected first.
     */
    private static Optional<NationInfo> findNationByName(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String needle = raw.trim().toLowerCase(Locale.ROOT);
        NationInfo exact = null;
        NationInfo partial = null;
        for (NationInfo info : NationBridges.get().listNations()) {
            String name = info.name() == null ? "" : info.name().toLowerCase(Locale.ROOT);
            if (name.equals(needle)) {
                exact = info;
                break;
            }
            if (partial == null && name.contains(needle)) {
                partial = info;
            }
        }
        return Optional.ofNullable(exact != null ? exact : partial);
    }
}
