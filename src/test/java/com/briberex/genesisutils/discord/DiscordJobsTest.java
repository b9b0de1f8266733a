package com.briberex.genesisutils.discord;

import static com.briberex.genesisutils.discord.DiscordStandin.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.briberex.genesisutils.compat.luckperms.LuckPermsBridge;
import com.briberex.genesisutils.nation.NationBridges;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Jobs 20 (webhook notices), 21 (account linking), 22 (rank sync) and 30 (help and status). */
class DiscordJobsTest {
    /** A Create: Delivery Required contract and zone as the delivery hook reads them, by method name (no mixin runs here). */
    public record Contract(String title, String requestedItemId, int requestedCount, int rewardSpurs, UUID owner) {}

    /**
     * Passed as the zone argument of onContractDelivered, which reads min and max from it by
     * method name.
     */
    public record CdrZone(BlockPos min, BlockPos max) {}

    /**
     * Looks a joined player up by name; a name that has not joined gives null and this call then
     * fails.
     */
    private static UUID uuid(StandInHost host, String name) {
        return host.server().getPlayerList().getPlayerByName(name).getUUID();
    }

    private static String code(String dm) {
        // Takes the first six-character run of capital letters and digits 2 to 9 inside backticks,
        // so a DM containing `AB3CDE` yields AB3CDE; a DM without one fails the test with the DM
        // as the message.
        Matcher m = Pattern.compile("`([A-Z2-9]{6})`").matcher(dm);
        assertTrue(m.find(), dm);
        return m.group(1);
    }

    @Test
    void structureAndWarDamageNoticesReachTheWebhook(@TempDir Path world) throws Exception {
        StandInHost host = start(world, toml(""));
        await(host, "genesisutils discord test", "[console] Discord webhook test delivered.");
        assertEquals("Genesis Utilities can post to this channel.", embed("Webhook test").get("description"));

        host.line("join Alice op");
        // The zone block at the centre and the eight stone blocks around it make the nine-block
        // house that is submitted.
        host.line("place Alice 0 64 0 genesisutils:zone_block");
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x != 0 || z != 0) host.line("place Alice " + x + " 64 " + z + " minecraft:stone");
            }
        }
        host.line("use Alice 0 64 0");
        host.line("click Continue");
        host.line("click Confirm Structure");
        // Submissions wait for the pending digest, which the command flushes.
        assertTrue(host.line("genesisutils discord digest").contains("pending queued: 1"));
        Map<String, String> digest = embed("Pending review digest");
        assertEquals(List.of("**Ironhold** (1): House @ 0,64,0", "1"), List.of(digest.get("Queue"), digest.get("Total pending")));

        host.line("as Alice genesisutils");
        // The operator opens the review menu, picks the nation's single pending entry and approves
        // it.
        host.line("click Ironhold 1");
        host.line("click Approve");
        Map<String, String> approved = embed("Structure approved by Alice");
        assertEquals(List.of("APPROVED", "9", "0", "Alice"), List.of(approved.get("Status"), approved.get("Blocks"),
                approved.get("Nation pending"), approved.get("Placed by")));

        // One block of nine stays Minor: a quiet hit for the war digest. The next one escalates at once.
        host.line("break Alice 1 64 1");
        host.line("genesisutils discord digest");
        assertEquals("• House (Ironhold) — 11.1% Minor · +1 blk · Alice", embed("War damage digest").get("Details"));
        // A second block makes 2/9, about 22.2 percent, which is Moderate and is posted at once
        // under its own title.
        host.line("break Alice 1 64 0");
        Map<String, String> moderate = embed("War damage — Moderate");
        assertEquals(List.of("22.2%", "1 (total 2/9)", "BREAK minecraft:stone"),
                List.of(moderate.get("Destroyed"), moderate.get("Blocks hit"), moderate.get("Action")));

        // Breaking the zone block itself at the centre marks the structure destroyed.
        host.line("break Alice 0 64 0");
        assertEquals("DESTROYED", embed("Structure destroyed").get("Status"));
        host.stop();
    }

    @Test
    void transferDeliveryAndInactivityNoticesReachTheWebhook(@TempDir Path world) throws Exception {
        // The role id is given with spaces around it; the inactivity warning later mentions it as
        // <@&42>, with the spaces gone.
        String toml = toml("admin_role_id = \" 42 \"\n");
        StandInHost host = start(world, toml);
        host.line("join Alice op");
        host.line("join Dave");
        // Run from the console, so the notice ends with "By: console".
        host.line("genesisutils transfernation Dave Ironhold");
        assertTrue(embed("Nation ownership forced").get("description").matches("(?s).*Ironhold leadership: Alice → Dave .*\nBy: console"));

        host.line("place Alice 0 64 0 genesisutils:auto_delivery_zone_land");
        host.line("tick 1");
        // The delivery notice names the land zone placed just above, with the item id shortened to
        // bread, the count 16 and the reward of 40 spurs.
        CdrDiscordHooks.onContractDelivered(host.server().overworld(), new CdrZone(new BlockPos(-3, 64, -2), new BlockPos(2, 67, 2)),
                new Contract("Bread run", "minecraft:bread", 16, 40, uuid(host, "Alice")));
        Map<String, String> delivered = embed("Delivery completed");
        assertEquals(List.of("Alice", "bread ×16", "40 spurs", "Auto Land Zone", "0, 65, 0"), List.of(delivered.get("Player"),
                delivered.get("Item"), delivered.get("Reward"), delivered.get("Zone"), delivered.get("Coords")));

        // The first check starts each nation's clock; Ironhold is then made 8 days idle.
        host.line("genesisutils inactivity check");
        // The nation's id is read here so its saved activity row can be found after the host
        // stops.
        UUID ironhold = NationBridges.get().listNations().stream().filter(n -> n.name().equals("Ironhold")).findFirst().orElseThrow().id();
        // A submission still queued for the digest is posted as the server stops.
        host.line("place Alice 5 64 5 genesisutils:zone_block");
        host.line("use Alice 5 64 5");
        host.line("click Continue");
        host.line("click Confirm Structure");
        host.stop();
        assertEquals("**Ironhold** (1): House @ 5,64,5", embed("Pending review digest").get("Queue"));
        // The activity file is edited only after stop, once the host has written its state to
        // disk.
        Path file = world.resolve("data/genesisutils_nation_activity.dat");
        CompoundTag root = NbtIo.read(file);
        // List type 10 is the NBT compound tag, so each row is a compound holding a nation's id
        // and last activity time.
        ListTag rows = root.getCompound("data").getList("nations", 10);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getCompound(i).getUUID("id").equals(ironhold)) {
                // Eight days plus one minute ago, so the check after restart counts 8 idle days
                // rather than sitting on the boundary.
                rows.getCompound(i).putLong("last", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8) - 60_000);
            }
        }
        NbtIo.write(root, file);
        host = start(world, toml);
        // With the restarted host reading the edited time, the check posts a warning that mentions
        // the admin role, gives 8 idle days and a 14-day action delay.
        host.line("genesisutils inactivity check");
        Map<String, String> warning = embed("Nation inactivity warning");
        assertEquals(List.of("<@&42>", "Ironhold", "8", "14 days"), List.of(warning.get("content"), warning.get("Nation"),
                warning.get("Idle days"), warning.get("Action after")));
        host.stop();
    }

    @Test
    void linksThroughADmCodeAndUnlinkDropsTheSyncedGroups(@TempDir Path world) throws Exception {
        StandInHost host = start(world, toml(""));
        host.line("join Alice op");
        host.line("join Bob");
        // Maps the member role to the member group before linking, so the first sync has a group
        // to grant.
        DiscordAccountData.get(host.server()).setRoleMappings(List.of(new DiscordAccountData.RoleMapping(MEMBER, "Member", "member", 0)));
        await(host, "as Bob discord link " + DAVE, "[to Bob] DM sent.");
        String code = code(dms(DAVE).getLast());
        // A code can only be confirmed by the player who asked for it.
        assertTrue(host.line("as Alice discord confirm " + code).contains("That code belongs to a different player."));
        // The code is confirmed in lower case and still accepted.
        String out = await(host, "as Bob discord confirm " + code.toLowerCase(), "[to Bob] Discord sync complete — groups: member");
        assertTrue(out.contains("[to Bob] Linked to Discord as Dave."), out);
        UUID bob = uuid(host, "Bob");
        assertTrue(LuckPermsBridge.hasGroup(bob, "member"));
        // A used code is gone.
        assertTrue(host.line("as Bob discord confirm " + code).contains("Invalid or expired link code."));
        host.stop();

        // A fresh start over the same world shows that the link and the groups the sync manages
        // were saved.
        host = start(world, toml(""));
        host.line("join Bob");
        assertTrue(host.line("as Bob discord status").contains("Linked Discord: Dave (" + DAVE + ")"));
        assertEquals(Set.of("member"), DiscordAccountData.get(host.server()).managedGroups(bob));
        // Unlinking also takes away the group the sync had granted.
        assertTrue(host.line("as Bob discord unlink").contains("Discord account unlinked."));
        assertFalse(LuckPermsBridge.hasGroup(bob, "member"));
        assertTrue(host.line("as Bob discord status").contains("Not linked."));
        host.stop();
    }

    @Test
    void linkRefusalsAndForcedLinks(@TempDir Path world) throws Exception {
        StandInHost host = start(world, toml(""));
        host.line("join Alice op");
        host.line("join Erin");
        host.line("join Frank");
        // A malformed id is refused before any DM is sent.
        assertTrue(host.line("as Erin discord link 12ab5").contains("Invalid Discord user ID."));
        assertTrue(host.line("as Erin discord sync").contains("(action bar) No Discord account linked."));
        // Outside the guild: the DM goes out, but the code cannot be confirmed and stays pending.
        await(host, "as Erin discord link " + OUTSIDER, "[to Erin] DM sent.");
        String code = code(dms(OUTSIDER).getLast());
        // Confirming twice gives the same refusal both times, so a refused confirmation leaves the
        // code usable.
        for (int i = 0; i < 2; i++) {
            await(host, "as Erin discord confirm " + code, "[to Erin] You must be a member of the configured Discord server");
        }
        // This id gets no DM, and the player is told so.
        await(host, "as Frank discord link 123456789", "[to Frank] Could not DM you.");

        await(host, "as Alice genesisutils discord forcelink Frank " + CAROL, "[to Frank] Discord sync complete");
        // Once one player is linked to an id, another player cannot link to it, and the linked
        // player cannot link again.
        assertTrue(host.line("as Erin discord link " + CAROL).contains("already linked to another Minecraft account"));
        assertTrue(host.line("as Frank discord link " + ALICE).contains("Already linked."));
        // A forced link needs no guild membership; the raw id stands in for the name.
        String out = await(host, "as Alice genesisutils discord forcelink Erin " + OUTSIDER, "[to Erin] Could not read your Discord roles");
        assertTrue(out.contains("[to Alice] Linked Erin ↔ Discord " + OUTSIDER), out);
        host.stop();
    }

    @Test
    void rankSyncFollowsTheMappedDiscordRoles(@TempDir Path world) throws Exception {
        // Sets the sync interval to one minute, which the tick 1200 step below covers at 20 ticks
        // per second.
        StandInHost host = start(world, toml("sync_interval_minutes = 1\n"));
        for (String join : List.of("Alice op", "Bob", "Carol", "Dave")) host.line("join " + join);
        // The operator builds two mappings through the ranks menu (a Supporter role to a vip group
        // typed in, and the Member role to member); after saving, the menu and the saved data list
        // both.
        await(host, "as Alice genesisutils discord ranks", "OpenAdminDiscordRanksPayload");
        host.line("click Role: Admin");
        host.line("click Role: Champion");
        host.line("type 1 VIP");
        host.line("click Add mapping");
        host.line("click Role: Supporter");
        host.line("click LP: admin");
        host.line("click LP: default");
        host.line("click Add mapping");
        await(host, "click Save", "OpenAdminDiscordRanksPayload");
        String screen = host.line("screen");
        assertTrue(screen.contains("\"Supporter  →  vip\"") && screen.contains("\"Member  →  member\""), screen);
        assertEquals(List.of(new DiscordAccountData.RoleMapping(SUPPORTER, "Supporter", "vip", 0),
                new DiscordAccountData.RoleMapping(MEMBER, "Member", "member", 0)), DiscordAccountData.get(host.server()).roleMappings());

        await(host, "as Alice genesisutils discord forcelink Carol " + CAROL, "[to Carol] Discord sync complete — groups: member");
        await(host, "as Alice genesisutils discord forcelink Dave " + DAVE, "[to Dave] Discord sync complete — groups: member");
        // Bob holds no mapped role; his own vip group is not the sync's to remove.
        await(host, "as Alice genesisutils discord forcelink Bob " + BOB, "[to Bob] Discord sync complete — no mapped");
        assertTrue(LuckPermsBridge.hasGroup(uuid(host, "Bob"), "vip"));
        // Dave is offline when the mapping changes, so his group is only removed when he joins
        // again.
        host.line("leave Dave");

        // Removes the second mapping, Member to member, leaving only Supporter to vip.
        host.line("click Delete #2");
        await(host, "click Save", "OpenAdminDiscordRanksPayload");
        // The full sync removes member from online linked players once no mapping grants it.
        await(host, "genesisutils discord syncall", "[luckperms] Carol -group.member");
        await(host, "join Dave", "[luckperms] Dave -group.member");
        assertTrue(DiscordBotClient.addRole(CAROL, SUPPORTER).get() && DiscordBotClient.addRole(BOB, SUPPORTER).get());
        // 1200 ticks is one minute of game time, the configured interval, after which the periodic
        // sync grants vip to Carol.
        await(host, "tick 1200", "[luckperms] Carol +group.vip");
        assertTrue(LuckPermsBridge.hasGroup(uuid(host, "Bob"), "vip"));
        host.stop();

        // The saved mappings survive a restart: only Supporter to vip remains.
        host = start(world, toml(""));
        assertEquals(List.of(new DiscordAccountData.RoleMapping(SUPPORTER, "Supporter", "vip", 0)),
                DiscordAccountData.get(host.server()).roleMappings());
        // Bob held vip before a sync wanted it, so a sync without the mapping leaves it.
        host.line("join Bob");
        // With every mapping cleared, a sync has no role to act on, yet the vip group Bob held
        // beforehand stays.
        DiscordAccountData.get(host.server()).setRoleMappings(List.of());
        String out = await(host, "as Bob discord sync", "[to Bob] Discord sync complete");
        assertFalse(out.contains("Bob -group.vip"), out);
        assertTrue(LuckPermsBridge.hasGroup(uuid(host, "Bob"), "vip"));
        host.stop();
    }

    @Test
    void helpStatusAndConnectionTests(@TempDir Path world) throws Exception {
        String toml = toml("");
        StandInHost host = start(world, toml);
        String help = host.line("genesisutils help");
        // The help text lists the admin Discord and Patreon subcommands for the console.
        assertTrue(help.contains("/genesisutils discord test|digest|bot|ranks|forcelink|syncall\n/genesisutils patreon sync"), help);
        assertTrue(host.line("genesisutils discord").contains("Discord webhook: configured\nDiscord bot/link: configured"));
        await(host, "genesisutils discord bot", "[console] Discord bot OK (token + guild reachable).");
        host.line("join Bob");
        // A player who is not an operator sees no admin section in help.
        assertFalse(host.line("as Bob genesisutils help").contains("Admin commands"));
        host.stop();

        // The token still works, but the bot cannot see this guild; nothing listens on port 1.
        host = start(world, toml.replace("100000000000000001", "100000000000000009").replace(":" + server().port() + "/", ":1/"));
        await(host, "genesisutils discord bot", "Discord bot test failed.");
        // The webhook test reports its failure, and the connection refused on port 1 shows up as
        // ConnectException in the output.
        assertTrue(await(host, "genesisutils discord test", "Discord webhook test failed: ").contains("ConnectException"));
        host.stop();

        // With the URL scheme changed to http and linking turned off, both the webhook and the bot
        // report disabled and their test commands refuse to run.
        host = start(world, toml.replace("https://", "http://").replace("link_enabled = true", "link_enabled = false"));
        assertTrue(host.line("genesisutils discord").contains("Discord webhook: disabled\nDiscord bot/link: disabled"));
        assertTrue(host.line("genesisutils discord test").contains("Discord webhook not configured."));
        assertTrue(host.line("genesisutils discord bot").contains("Discord bot not configured."));
        host.stop();
    }
}
