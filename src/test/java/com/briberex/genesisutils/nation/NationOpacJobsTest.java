/*
 * Runs the nation jobs with Open Parties and Claims as the claims backend and NationsMod supplying
 * the nations. The nations here are "Kingdom of Ironhold" and "Sunreach Republic", each backed by
 * parties. The tests cover tiers and dossiers on NationsMod nations and the bridge's claim
 * listener. They also check that a transfer hands over the right party and that a join counts as
 * activity for the player's NationsMod nation.
 */
package com.briberex.genesisutils.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.briberex.genesisutils.compat.opac.OpacClaimBridge;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.parties.party.Party;

/** Jobs 1 (backend), 4, 5, 7 and 8 on Open Parties and Claims with the NationsMod overlay. */
class NationOpacJobsTest {
    @TempDir
    Path world;

    /**
     * Set before any host starts, so the bridge chosen is "opac", as the first test checks.
     */
    @BeforeAll
    static void opacWithNationsMod() {
        System.setProperty("genesisutils.mods", "openpartiesandclaims,nationsmod,emberstextapi");
    }

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Claims are counted from NationsMod, 14 for the Kingdom, not from the parties.
     */
    @Test
    void nmsAndDossierUseNationsModNations() {
        StandInHost host = StandInHost.start(world);
        assertEquals("opac", NationBridges.get().id());
        host.line("join Alice op");
        host.line("as Alice genesisutils nms");
        // Kingdom of Ironhold: NationsMod's 14 claims, 3 members.
        assertTrue(host.line("screen").contains("14/100 claimed  ·  3m  ·  free 50 + buy 50"));
        host.line("click Fledgling Nation");
        assertEquals(NationTier.PERSONAL, NationTierData.get(host.server()).getTier(NationWorld.id("Kingdom of Ironhold")));

        host.line("as Alice nation");
        String dossier = host.line("screen");
        // At PERSONAL the soft cap is 9, as on the EmbersClaims backend, whatever the member
        // count.
        assertTrue(dossier.contains("\"Kingdom of Ironhold\"") && dossier.contains("Claims  14  (NMS soft cap 9)"));
        assertTrue(dossier.contains("Members (3)") && dossier.contains("\"Alice, "));
        host.stop();
    }

    /**
     * Unclaiming overworld chunk (0, 0) succeeds and reaches the registered listener exactly once,
     * with claimed set to false.
     */
    @Test
    void claimListenerIsToldOfAnUnclaim() {
        StandInHost host = StandInHost.start(world);
        List<Boolean> heard = new ArrayList<>();
        OpacClaimBridge.registerClaimListener(host.server(), (event, claimed) -> heard.add(claimed));
        assertTrue(OpacClaimBridge.unclaim(host.server(), ResourceLocation.withDefaultNamespace("overworld"), 0, 0));
        assertEquals(List.of(false), heard);
        host.stop();
    }

    /**
     * After the transfer, Bob's party (Ironhold's) has Dave as its owner, and Erin's party, which
     * Dave already owned, keeps him as owner.
     */
    @Test
    void transferMovesNationLeaderAndItsOwnParty() {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("join Dave");
        UUID kingdom = NationWorld.id("Kingdom of Ironhold");
        // Dave already owns the Sunreach party: the Ironhold party must still be the one handed over.
        String out = host.line("genesisutils transfernation Dave Kingdom of Ironhold");
        assertTrue(out.contains("Force-transferred Kingdom of Ironhold leadership: Alice → Dave"));
        assertEquals(uuid("Dave"), NationBridges.get().leaderId(kingdom).orElseThrow());
        OpenPACServerAPI opac = OpenPACServerAPI.get(host.server());
        Party ironhold = opac.getPartyManager().getPartyByMember(uuid("Bob"));
        assertEquals(uuid("Dave"), ironhold.getOwner().getUUID());
        assertEquals(uuid("Dave"), opac.getPartyManager().getPartyByMember(uuid("Erin")).getOwner().getUUID());
        host.stop();
    }

    /**
     * Both nations are aged 15 days, but Erin's join counts for Sunreach Republic, so only the
     * Kingdom is frozen by the check.
     */
    @Test
    void inactivityCountsAJoinForTheNationsModNation() throws Exception {
        StandInHost host = StandInHost.start(world);
        // The first check creates the activity rows that the aging edit moves.
        host.line("genesisutils inactivity check");
        UUID kingdom = NationWorld.id("Kingdom of Ironhold");
        UUID sunreach = NationWorld.id("Sunreach Republic");
        host.stop();

        NationWorld.age(world, Map.of(kingdom, 15, sunreach, 15));
        host = StandInHost.start(world);
        host.line("join Erin");
        host.line("genesisutils inactivity check");
        NationActivityData activity = NationActivityData.get(host.server());
        assertEquals(NationActivityData.Status.FROZEN, activity.statusOf(kingdom));
        assertEquals(NationActivityData.Status.ACTIVE, activity.statusOf(sunreach));
        host.stop();
    }
}
