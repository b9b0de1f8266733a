/*
 * Drives the nation jobs on the EmbersClaims backend: the admin NMS tier screen, nation dossiers,
 * forced leadership transfer and inactivity enforcement. Each test starts a host on a fresh
 * temporary world and issues player or console commands as text. The world already holds the
 * nations Ironhold (Alice, Bob and Carol), Sunreach (Dave and Erin) and Frank's personal party.
 * Tests that age nations run an inactivity check first so that activity rows exist, stop the host
 * to save them, edit the file and config through NationWorld, and then restart.
 */
package com.briberex.genesisutils.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.zone.StructureRecord;
import com.briberex.genesisutils.zone.StructureStatus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Jobs 1 (backend), 4, 5, 7 and 8 on the EmbersClaims backend (all stand-in mods loaded). */
class NationJobsTest {
    @TempDir
    Path world;

    /**
     * Clicking a tier button saves the tier and recomputes the allowance line at once, and the
     * tiers survive a restart.
     */
    @Test
    void nmsClickStoresTierAndRecomputesAllowances() {
        StandInHost host = StandInHost.start(world);
        assertEquals("embersclaims", NationBridges.get().id());
        host.line("join Alice op");
        host.line("join Bob");
        // Bob is not an op, so no admin screen payload is sent to him.
        assertFalse(host.line("as Bob genesisutils nms").contains("OpenAdminNmsPayload"));

        host.line("as Alice genesisutils nms");
        // Ironhold: 3 members, 12 claims; Fledgling 20 + 10/member.
        assertTrue(host.line("screen").contains("12/100 claimed  ·  3m  ·  free 50 + buy 50"));
        host.line("click Fledgling Nation");
        assertEquals(NationTier.PERSONAL, NationTierData.get(host.server()).getTier(NationWorld.id("Ironhold")));
        // At PERSONAL the allowance is 9 free with nothing to buy, so Ironhold's 12 claims go over
        // it.
        assertTrue(host.line("screen").contains("12/9 claimed  ·  3m  ·  free 9 + buy 0"));
        host.line("click Personal Claim");
        // The second click leaves Ironhold at EMPIRE, as the check after the restart shows: 220
        // free plus 440 to buy, a cap of 660.
        assertTrue(host.line("screen").contains("12/660 claimed  ·  3m  ·  free 220 + buy 440"));
        host.stop();

        // A restart on the same world reads the saved tiers back; Sunreach was never clicked and
        // still has the default FLEDGLING tier.
        host = StandInHost.start(world);
        assertEquals(NationTier.EMPIRE, NationTierData.get(host.server()).getTier(NationWorld.id("Ironhold")));
        assertEquals(NationTier.FLEDGLING, NationTierData.get(host.server()).getTier(NationWorld.id("Sunreach")));
        host.stop();
    }

    @Test
    void dossierShowsTierClaimsMembersAndApprovedStructures() {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice");
        GenesisSavedData data = GenesisSavedData.get(host.server());
        // Two approved records and one pending record are stored under Ironhold's id; only the
        // approved ones count, and they are expected to show as "2× ".
        data.put(structure(NationWorld.id("Ironhold"), "x", StructureStatus.APPROVED));
        data.put(structure(NationWorld.id("Ironhold"), "x", StructureStatus.APPROVED));
        data.put(structure(NationWorld.id("Ironhold"), "x", StructureStatus.PENDING));
        // Sunreach has none under its id, so a record carrying its name counts.
        data.put(structure(UUID.randomUUID(), "SUNREACH", StructureStatus.APPROVED));

        host.line("as Alice nation");
        String own = host.line("screen");
        assertTrue(own.contains("\"Ironhold\""));
        assertTrue(own.contains("Claims  12  (NMS soft cap 100)"));
        assertTrue(own.contains("Members (3)") && own.contains("Alice, Bob, Carol"));
        assertTrue(own.contains("Approved structures (2)") && own.contains("2× "));

        // The lowercase prefix "sunr" is enough to find Sunreach.
        host.line("as Alice nation sunr");
        String other = host.line("screen");
        // Sunreach's cap of 80 follows the same rule with two members: 2 × (20 + 10 × 2).
        assertTrue(other.contains("Tier  Fledgling Nation") && other.contains("Claims  5  (NMS soft cap 80)"));
        assertTrue(other.contains("Dave, Erin") && other.contains("Approved structures (1)"));

        // Personal parties are no nations.
        assertTrue(host.line("as Alice nation Frank").contains("No nation named \"Frank\"."));
        host.stop();
    }

    /**
     * Builds a record that sets only the owning nation's id and name and its status; the test
     * needs nothing else for the dossier count.
     */
    private static StructureRecord structure(UUID nationId, String nationName, StructureStatus status) {
        StructureRecord record = new StructureRecord();
        record.setNationId(nationId);
        record.setNationName(nationName);
        record.setStatus(status);
        return record;
    }

    @Test
    void transferChangesPartyOwner() {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice");
        host.line("join Dave");
        UUID ironhold = NationWorld.id("Ironhold");
        // Dave is not an op, so his own attempt must leave Alice as the leader.
        host.line("as Dave genesisutils transfernation Dave Ironhold");
        assertEquals(uuid("Alice"), NationBridges.get().leaderId(ironhold).orElseThrow());

        // Without "as", the line runs from the console, and the prefix "iron" still finds
        // Ironhold. The old leader stays a member.
        String out = host.line("genesisutils transfernation Dave iron");
        assertTrue(out.contains("Force-transferred Ironhold leadership: Alice → Dave"));
        assertEquals(uuid("Dave"), NationBridges.get().leaderId(ironhold).orElseThrow());
        assertTrue(NationBridges.get().memberNames(ironhold).contains("Alice"));

        assertTrue(host.line("genesisutils transfernation Alice Frank").contains("Nation not found: Frank"));
        host.stop();
    }

    /**
     * The offline-mode UUID that the host gives a player who joins by this name.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Ages Ironhold by 15 days and Sunreach by 8, then lets the timed check act with action
     * "both": Ironhold is frozen and demoted one tier, and Sunreach is only warned.
     */
    @Test
    void inactivityWarnsFreezesDemotesAndUnfreezes() throws Exception {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("as Alice genesisutils nms");
        host.line("click Fledgling Nation");
        host.line("click Personal Claim");
        // Ironhold is now EMPIRE; the first check only starts Sunreach's idle clock.
        host.line("genesisutils inactivity check");
        UUID ironhold = NationWorld.id("Ironhold");
        UUID sunreach = NationWorld.id("Sunreach");
        host.stop();

        NationWorld.age(world, Map.of(ironhold, 15, sunreach, 8));
        NationWorld.inactivity(world, "action", "\"both\"");
        NationWorld.inactivity(world, "check_interval_minutes", "5");
        host = StandInHost.start(world);
        // A 5-minute interval is 5 × 60 × 20 = 6000 ticks, so after 5999 ticks nothing has run
        // yet, and the next tick triggers the first check.
        host.tick(5 * 60 * 20 - 1);
        NationActivityData activity = NationActivityData.get(host.server());
        assertEquals(NationActivityData.Status.ACTIVE, activity.statusOf(sunreach));
        host.tick(1);
        assertEquals(NationActivityData.Status.FROZEN, activity.statusOf(ironhold));
        assertEquals(NationActivityData.Status.WARNED, activity.statusOf(sunreach));
        assertEquals(NationTier.MAJOR, NationTierData.get(host.server()).getTier(ironhold));
        // A frozen nation is not demoted again.
        host.line("genesisutils inactivity check");
        assertEquals(NationTier.MAJOR, NationTierData.get(host.server()).getTier(ironhold));

        // A member's join shows the frozen notice but does not lift the freeze; Dave's join does
        // reset the merely warned Sunreach to ACTIVE.
        assertTrue(host.line("join Alice op").contains("Your nation (Ironhold) has frozen claims"));
        assertEquals(NationActivityData.Status.FROZEN, activity.statusOf(ironhold));
        host.line("as Alice nation Sunreach");
        assertTrue(host.line("screen").contains("Status  WARNED · idle 8d"));
        host.line("join Dave");
        assertEquals(NationActivityData.Status.ACTIVE, activity.statusOf(sunreach));

        // Unfreeze finds "ironhold " despite its case and the trailing space, but unlike the
        // transfer and dossier lookups it finds nothing for the prefix "Iron".
        assertTrue(host.line("genesisutils inactivity unfreeze ironhold ").contains("Unfroze Ironhold"));
        assertEquals(NationActivityData.Status.ACTIVE, activity.statusOf(ironhold));
        assertTrue(host.line("genesisutils inactivity unfreeze Iron").contains("Nation not found"));
        host.stop();

        // A fresh start shows the unfreeze was saved.
        host = StandInHost.start(world);
        assertFalse(NationActivityData.get(host.server()).isFrozen(ironhold));
        host.stop();
    }

    /**
     * With action "demote", a 15-day-idle nation drops one tier however many checks run, and a
     * member's join makes it active again.
     */
    @Test
    void demoteOnlyActionDemotesOnceUntilActivity() throws Exception {
        StandInHost host = StandInHost.start(world);
        host.line("genesisutils inactivity check");
        UUID ironhold = NationWorld.id("Ironhold");
        // The tier is set directly instead of through the screen; the check above has already
        // created the activity row to age.
        NationTierData.get(host.server()).setTier(ironhold, NationTier.EMPIRE);
        host.stop();

        NationWorld.age(world, Map.of(ironhold, 15));
        NationWorld.inactivity(world, "action", "\"demote\"");
        host = StandInHost.start(world);
        // The second check must not demote again, so EMPIRE ends at MAJOR after both.
        host.line("genesisutils inactivity check");
        host.line("genesisutils inactivity check");
        assertEquals(NationTier.MAJOR, NationTierData.get(host.server()).getTier(ironhold));
        host.line("join Alice");
        assertEquals(NationActivityData.Status.ACTIVE, NationActivityData.get(host.server()).statusOf(ironhold));
        host.stop();
    }

    /**
     * Online members of an 8-day-idle nation get a warning, while members of a 14-day-idle nation
     * get only the freeze notice. A second check does not warn the same nation again.
     */
    @Test
    void inactivityNoticesReachOnlineMembers() throws Exception {
        StandInHost host = StandInHost.start(world);
        host.line("genesisutils inactivity check");
        UUID ironhold = NationWorld.id("Ironhold");
        UUID sunreach = NationWorld.id("Sunreach");
        host.stop();

        NationWorld.age(world, Map.of(ironhold, 8, sunreach, 14));
        // Disabled, joins do not count as activity; the admin scan still runs.
        NationWorld.inactivity(world, "enabled", "false");
        host = StandInHost.start(world);
        host.line("join Bob");
        host.line("join Erin");
        host.line("join Alice");
        String out = host.line("genesisutils inactivity check");
        assertTrue(out.contains("[to Bob] (immersive 100t) ⚠ Ironhold is inactive (8 days)"));
        assertTrue(out.contains("[to Alice] (immersive 100t) ⚠ Ironhold is inactive (8 days)"));
        assertTrue(out.contains("[to Erin] (immersive 100t) §cSunreach hit inactivity enforcement (freeze)"));
        assertFalse(out.contains("[to Erin] (immersive 100t) ⚠"));
        assertEquals(NationActivityData.Status.FROZEN, NationActivityData.get(host.server()).statusOf(sunreach));
        // Already warned: no second notice.
        assertFalse(host.line("genesisutils inactivity check").contains("Ironhold is inactive"));
        host.stop();
    }
}
