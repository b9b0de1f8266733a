/*
 * Checks that Patreon tiers become Discord roles and LuckPerms groups, using the shared
 * replacement Discord and Patreon server. The test maps two tiers through the admin ranks screen
 * and force-links Dave and Alice. It then runs a manual sync and checks roles, groups and the
 * fetched patron list. Afterwards it restarts the host to show that a sync also runs at start and
 * again after each interval. Discord and Patreon replies arrive asynchronously, so every step that
 * waits on them goes through the shared await helpers, which keep ticking until the expected
 * output appears.
 */
package com.briberex.genesisutils.patreon;

import static com.briberex.genesisutils.discord.DiscordStandin.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.briberex.genesisutils.compat.luckperms.LuckPermsBridge;
import com.briberex.genesisutils.discord.DiscordAccountData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Job 23: Patreon tiers give Discord roles and LuckPerms groups, on command, at server start and every interval. */
class PatreonSyncTest {
    @Test
    void patronTiersGiveDiscordRolesAndGroups(@TempDir Path world) throws Exception {
        // The interval line is appended after the config's last section, [patreon], so a sync is
        // due every 5 minutes, which is 6000 ticks.
        String toml = toml("") + "sync_interval_minutes = 5\n";
        StandInHost host = start(world, toml);
        host.line("join Alice op");
        host.line("join Dave");
        UUID dave = host.server().getPlayerList().getPlayerByName("Dave").getUUID();
        await(host, "as Alice genesisutils discord ranks", "OpenAdminDiscordRanksPayload");
        host.line("click Patreon");
        host.line("click Tier: Supporter");
        host.line("click Discord role: Admin");
        host.line("type 1 Patron");
        host.line("click Add");
        host.line("click Tier: Champion");
        host.line("click Discord role: Champion");
        host.line("type 1 vip");
        host.line("click Add");
        await(host, "click Save", "OpenAdminDiscordRanksPayload");
        // The saved mappings come back with Champion before Supporter, and the group typed as
        // "Patron" is stored as "patron".
        assertEquals(List.of(new DiscordAccountData.PatreonTierMapping("5000002", "Champion → Champion", "patron", CHAMPION),
                new DiscordAccountData.PatreonTierMapping("5000001", "Supporter → Supporter", "vip", SUPPORTER)),
                DiscordAccountData.get(host.server()).patreonMappings());
        await(host, "as Alice genesisutils discord forcelink Dave " + DAVE, "[to Dave] Discord sync complete");
        await(host, "as Alice genesisutils discord forcelink Alice " + ALICE, "[to Alice] Discord sync complete");
        // Dave leaves so that the sync must handle an offline player.
        host.line("leave Dave");

        // Dave is offline, so his groups come straight from his tiers; Alice's follow her new Discord role.
        String out = await(host, "genesisutils patreon sync", "[luckperms] Alice +group.vip");
        assertTrue(out.contains("[luckperms] Dave +group."), out);
        assertEquals(List.of(true, true), List.of(LuckPermsBridge.hasGroup(dave, "vip"), LuckPermsBridge.hasGroup(dave, "patron")));
        assertEquals(Set.of("vip", "patron"), DiscordAccountData.get(host.server()).managedGroups(dave));
        // Returns the received JSON only once both users hold their roles, so the wait lasts until
        // the role changes have reached the server.
        awaitReceived(r -> roles(DAVE).containsAll(List.of(SUPPORTER, CHAMPION)) && roles(ALICE).contains(SUPPORTER) ? r : null);
        // Former and declined patrons get nothing.
        assertEquals(List.of(), roles(BOB));
        assertFalse(roles(CAROL).contains(SUPPORTER));
        // Members come page by page (two a page here); only active patrons are kept.
        assertEquals(List.of(new PatreonApiClient.PatronMember("Alice Example", ALICE, List.of("5000001")),
                new PatreonApiClient.PatronMember("Dave Example", DAVE, List.of("5000001", "5000002")),
                new PatreonApiClient.PatronMember("Frank NoDiscord", null, List.of("5000002"))),
                PatreonApiClient.fetchActiveMembers().get());
        host.stop();

        // Removing a group while the host is stopped shows that the sync at start gives it back.
        LuckPermsBridge.removeGroup(dave, "vip");
        host = start(world, toml);
        await(host, "", "[luckperms] Dave +group.vip");
        LuckPermsBridge.removeGroup(dave, "vip");
        // After 6000 ticks, the same as the 5-minute interval, the timed sync restores the group
        // removed again just before.
        await(host, "tick 6000", "[luckperms] Dave +group.vip");
        host.stop();
    }
}
