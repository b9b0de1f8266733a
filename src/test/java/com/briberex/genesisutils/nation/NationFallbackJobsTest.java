/*
 * Runs the nation jobs with no claims mod loaded, so the fallback bridge makes every player a
 * nation whose id is that player's UUID. Each test starts a host on its own temporary world,
 * drives it with text commands, and reads the replies, the open screen or the saved data. The
 * inactivity test stops the host between phases so its saved activity file can be edited on disk
 * and read back at the next start.
 */
package com.briberex.genesisutils.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Jobs 1 (backend), 4, 5, 7 and 8 without any claims mod: every player is their own nation. */
class NationFallbackJobsTest {
    @TempDir
    Path world;

    /**
     * Runs once before any test in the class starts a host, so the bridge is chosen from an empty
     * mod list, which the first test checks by the "fallback" id.
     */
    @BeforeAll
    static void noClaimsMods() {
        System.setProperty("genesisutils.mods", "");
    }

    /**
     * The name-based UUID of "OfflinePlayer:Alice", matching the join command's player id, and
     * here also the id of Alice's own nation.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));

    @Test
    void playerClaimsGetTiersAndDossiersButNoTransfer() {
        StandInHost host = StandInHost.start(world);
        assertEquals("fallback", NationBridges.get().id());
        host.line("join Alice op");
        host.line("join Dave");
        host.line("as Alice genesisutils nms");
        assertTrue(host.line("screen").contains("\"Dave's Claim\""));
        host.line("click Fledgling Nation");
        // The tier is stored under Alice's UUID because in this mode her nation is keyed by her
        // player id.
        assertEquals(NationTier.PERSONAL, NationTierData.get(host.server()).getTier(ALICE));

        host.line("as Alice nation dave");
        String dossier = host.line("screen");
        // With one member the soft cap is 60, which is 2 × (20 + 10 × 1), the same rule that gives
        // Ironhold 100 with three members in the claims-mod tests.
        assertTrue(dossier.contains("\"Dave's Claim\"") && dossier.contains("Claims  0  (NMS soft cap 60)"));
        assertTrue(dossier.contains("Members (1)") && dossier.contains("\"Dave\""));

        // The bridge refuses a transfer, and Alice stays the leader of her own nation.
        assertTrue(host.line("genesisutils transfernation Dave Alice's Claim")
                .contains("not supported by the active bridge (fallback)"));
        assertEquals(ALICE, NationBridges.get().leaderId(ALICE).orElseThrow());
        host.stop();
    }

    @Test
    void inactivityWarnsOnlinePlayerOnTheActionBar() throws Exception {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice");
        // Stopping saves Alice's activity record, and the aging step can only move rows that are
        // already in that file.
        host.stop();

        NationWorld.age(world, Map.of(ALICE, 8));
        NationWorld.inactivity(world, "enabled", "false");
        host = StandInHost.start(world);
        host.line("join Alice");
        // Inactivity is disabled, so Alice's join does not reset her clock; the admin check still
        // warns her because she is online.
        assertTrue(host.line("genesisutils inactivity check")
                .contains("[to Alice] (action bar) ⚠ Alice's Claim is inactive (8 days)"));
        assertEquals(NationActivityData.Status.WARNED, NationActivityData.get(host.server()).statusOf(ALICE));
        host.stop();
    }
}
