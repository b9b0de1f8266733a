/*
 * Runs a server host to exercise crate items, placed crate blocks and the crate loot admin screen,
 * and checks the weighted roll directly. Most cases start with Alice as an operator and the local
 * client, holding a Common pool of one charcoal ×3 entry added through the loot editor; her
 * inventory is counted to see what is taken and given. Opening goes from the odds screen to a
 * confirm, where the server checks the loot, key, crate and reach again before it takes the crate
 * and key and gives the reward. Loot edits are kept in CrateLootData and survive a restart on the
 * same folder.
 */
package com.briberex.genesisutils.crate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import com.briberex.genesisutils.network.RemoveCrateLootPayload;
import com.briberex.genesisutils.network.SetCrateLootWeightPayload;
import com.briberex.genesisutils.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Jobs 17 (crates), 18 (crate loot admin), 28 (creative tab) and 29 (crate lid animation). */
class CrateJobsTest {
    /**
     * Matches the "0 64 0" spot that the placed-crate cases use in their host lines.
     */
    private static final BlockPos CRATE = new BlockPos(0, 64, 0);
    /** What the host printed while it loaded the mod (the first start in this JVM). */
    private static String loadOutput;

    /**
     * Swaps System.out for a buffer around a single start and stop, and puts the old stream back
     * in finally so later output is not lost.
     */
    @BeforeAll
    static void loadMod(@TempDir Path world) {
        PrintStream out = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(copy, true));
        try {
            StandInHost.start(world).stop();
        } finally {
            System.setOut(out);
        }
        loadOutput = copy.toString();
    }

    @Test
    void creativeTabListsTheModsThirteenItems() {
        // orElseThrow fails the case when the host printed no line for the tab.
        String line = loadOutput.lines().filter(l -> l.startsWith("[host] creative tab genesisutils:main: ")).findFirst().orElseThrow();
        // endsWith compares the whole list, so the order of the items matters as well as their
        // count.
        assertTrue(line.endsWith("[genesisutils:zone_block, genesisutils:delivery_marker, genesisutils:auto_delivery_zone_air, "
                + "genesisutils:auto_delivery_zone_sea, genesisutils:auto_delivery_zone_land, genesisutils:pyrolysis_brick, "
                + "genesisutils:charcoal_pit_controller, genesisutils:crate_common, genesisutils:crate_rare, "
                + "genesisutils:crate_legendary, genesisutils:crate_key_common, genesisutils:crate_key_rare, "
                + "genesisutils:crate_key_legendary]"), line);
    }

    @Test
    void heldCrateShowsOddsThenTakesCrateAndKeyAndGivesTheReward(@TempDir Path world) {
        StandInHost host = startWithLoot(world);
        ServerPlayer alice = alice(host);
        host.line("give Alice genesisutils:crate_key_common");
        host.line("give Alice genesisutils:crate_common");
        assertTrue(host.line("useitem Alice").contains("[S->C Alice] OpenCrateOddsPayload"));
        String odds = host.line("screen");
        // With one entry in the pool its chance is 100.0%.
        assertTrue(odds.contains("\"item.minecraft.charcoal ×3\"") && odds.contains("\"100.0%\"")
                && odds.contains("Matching key found"), odds);
        // Alice still holds the 3 charcoal she was given, because adding loot puts the stack back.
        assertEquals(3, count(alice, Items.CHARCOAL), "nothing is given before the open is confirmed");

        // On confirm the crate and the key are each used up, and the charcoal ×3 reward arrives at
        // once, taking her from 3 to 6.
        assertTrue(host.line("click Open Crate").contains("[S->C Alice] StartCrateSpinPayload"));
        assertTrue(host.line("screen").contains("\"Opening Common Crate\""));
        assertEquals(0, count(alice, ModItems.CRATE_COMMON.get()));
        assertEquals(0, count(alice, ModItems.CRATE_KEY_COMMON.get()));
        assertEquals(6, count(alice, Items.CHARCOAL));
        host.stop();
    }

    @Test
    void placedCrateOpensItsLidAndGoesOnceTheLidHasClosed(@TempDir Path world) {
        StandInHost host = startWithLoot(world);
        ServerPlayer alice = alice(host);
        // Two keys are given so that one should remain after a single open.
        host.line("give Alice genesisutils:crate_key_common 2");
        host.line("place Alice 0 64 0 genesisutils:crate_common");
        host.line("use Alice 0 64 0");
        host.line("click Open Crate");
        assertEquals(6, count(alice, Items.CHARCOAL));
        assertEquals(1, count(alice, ModItems.CRATE_KEY_COMMON.get()));
        // assertInstanceOf returns the block entity already cast, so its open progress can be read
        // as it changes.
        CrateBlockEntity crate = assertInstanceOf(CrateBlockEntity.class, host.server().overworld().getBlockEntity(CRATE));

        // The lid rises a little each tick, up to half a block.
        host.tick(5);
        // After 5 ticks the lid is drawn at a Y offset of 1.075, with a Y scale of 0.125.
        assertTrue(host.line("frame").contains("[frame] block genesisutils:crate_common at 0,64,0 translate 0.0,1.075,0.0 scale 1.0,0.125,1.0"));
        host.tick(8);
        // By 13 ticks the lid is fully open and drawn at its top offset of 1.375.
        assertEquals(1f, crate.getOpenProgress(1f), 1e-6f);
        assertTrue(host.line("frame").contains("translate 0.0,1.375,0.0"));
        host.line("use Alice 0 64 0");
        // A crate that is already open refuses another open, and the second key stays unused.
        assertTrue(host.line("click Open Crate").contains("That crate is no longer available."));
        assertEquals(1, count(alice, ModItems.CRATE_KEY_COMMON.get()), "an opened crate gives one reward");

        // After 90 more ticks the lid is closing but the block is still there; 20 ticks later it
        // is gone and nothing is drawn.
        host.tick(90);
        assertTrue(crate.getOpenProgress(1f) < 1f, "the lid closes after it was held open");
        assertTrue(host.server().overworld().getBlockState(CRATE).is(ModItems.CRATE_COMMON.get().getBlock()));
        host.tick(20);
        assertTrue(host.server().overworld().getBlockState(CRATE).isAir());
        assertTrue(host.line("frame").contains("[frame] nothing drawn"));
        host.stop();
    }

    @Test
    void adminEditsWeightsAndRemovesEntriesAndThePoolSurvivesARestart(@TempDir Path world) {
        StandInHost host = startWithLoot(world);
        host.line("give Alice minecraft:oak_log 5");
        // Slot 29 adds Alice's oak logs as a second Common entry.
        addLoot(host, 29);
        host.line("as Alice genesisutils crates");
        // Both entries start at weight 100, and + adds 10: 110 of 210 is 52.4%.
        assertTrue(host.line("click + #2").contains("Weight updated → 52.4%"));
        // − takes 10 off the charcoal: 90 of 200 is 45.0%, which leaves the oak at 55.0%.
        assertTrue(host.line("click − #1").contains("Weight updated → 45.0%"));
        String screen = host.line("screen");
        assertTrue(screen.contains("\"45.0%\"") && screen.contains("\"55.0%\""), screen);
        assertTrue(host.line("click × #1").contains("Removed item.minecraft.charcoal from Common crate."));
        host.stop();

        host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("as Alice genesisutils crates");
        screen = host.line("screen");
        // Long names are cut to 11 characters and an ellipsis.
        assertTrue(screen.contains("\"block.minec…\"") && screen.contains("\"100.0%\"")
                && !screen.contains("item.minecraft.ch"), screen);
        // The oak entry keeps its weight of 110 after the restart.
        assertEquals(110, CrateLootData.get(host.server()).pool(CrateTier.COMMON).getFirst().weight());
        host.stop();
    }

    @Test
    void opensAreRefusedWithoutLootKeyCrateOrReach(@TempDir Path world) {
        // Started without loot, so the pool is empty and the odds screen never opens.
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        ServerPlayer alice = alice(host);
        host.line("give Alice genesisutils:crate_common");
        String out = host.line("useitem Alice");
        assertTrue(out.contains("Common crate has no loot configured. Ask an admin.") && !out.contains("OpenCrateOddsPayload"), out);

        host.line("give Alice minecraft:charcoal 3");
        addLoot(host, 29);
        host.line("give Alice genesisutils:crate_common");
        host.line("useitem Alice");
        assertTrue(host.line("screen").contains("Missing Common Crate Key"));
        // The Need Key button sends no confirm payload.
        assertFalse(host.line("click Need Key").contains("ConfirmOpenCratePayload"));

        host.line("give Alice genesisutils:crate_key_common");
        host.line("give Alice genesisutils:crate_common");
        host.line("useitem Alice");
        // The key is removed after the screen opened, so the refusal comes from the server
        // checking again on confirm; all three crates she was given remain.
        alice.getInventory().items.replaceAll(s -> s.is(ModItems.CRATE_KEY_COMMON.get()) ? ItemStack.EMPTY : s);
        assertTrue(host.line("click Open Crate").contains("You need a Common Crate Key to open this crate."));
        assertEquals(3, count(alice, ModItems.CRATE_COMMON.get()));

        host.line("give Alice genesisutils:crate_key_common");
        host.line("place Alice 0 64 0 genesisutils:crate_common");
        host.line("use Alice 0 64 0");
        // Moving Alice 20 blocks away makes the confirm fail the reach check.
        alice.setPos(20, 65, 0);
        assertTrue(host.line("click Open Crate").contains("You are too far from the crate."));
        host.line("use Alice 0 64 0");
        // The crate is broken after its screen opened, and the key she holds is not taken.
        host.line("break Alice 0 64 0");
        assertTrue(host.line("click Open Crate").contains("That crate is no longer available."));
        assertEquals(1, count(alice, ModItems.CRATE_KEY_COMMON.get()));

        host.line("give Alice genesisutils:crate_common");
        host.line("useitem Alice");
        // The pool is emptied after the screen opened, so the confirm finds no loot and gives
        // nothing.
        CrateLootData.get(host.server()).removeEntry(CrateTier.COMMON, 0);
        assertTrue(host.line("click Open Crate").contains("Common crate has no loot configured."));
        assertEquals(3, count(alice, Items.CHARCOAL), "no reward from an emptied pool");
        host.stop();
    }

    @Test
    void editsFromTheClientKeepWeightsPositiveAndNeedAnOp(@TempDir Path world) {
        StandInHost host = startWithLoot(world);
        CrateLootData data = CrateLootData.get(host.server());
        // A weight of -5 is raised to 1; with one entry the share is still 100.0%.
        PacketDistributor.sendToServer(new SetCrateLootWeightPayload("COMMON", 0, -5));
        assertTrue(host.line("").contains("Weight updated → 100.0%"));
        assertEquals(1, data.pool(CrateTier.COMMON).getFirst().weight());
        // Index 3 is past the end of the one-entry pool.
        PacketDistributor.sendToServer(new RemoveCrateLootPayload("COMMON", 3));
        host.line("");
        assertEquals(1, data.pool(CrateTier.COMMON).size(), "a stale index removes nothing");
        host.stop();

        host = StandInHost.start(world);
        // Only Bob joins this run, so the payloads below reach the server from a player who is not
        // an operator.
        host.line("join Bob");
        assertFalse(host.line("as Bob genesisutils crates").contains("OpenAdminCratesPayload"));
        PacketDistributor.sendToServer(new RemoveCrateLootPayload("COMMON", 0));
        host.line("");
        // The entry survives the removal that Bob sent.
        assertEquals(1, CrateLootData.get(host.server()).pool(CrateTier.COMMON).size());
        host.stop();
    }

    @Test
    void rollsFollowTheWeights() {
        CrateLootEntry rare = new CrateLootEntry(new ItemStack(Items.OAK_LOG), 1);
        CrateLootEntry common = new CrateLootEntry(new ItemStack(Items.CHARCOAL), 99);
        List<CrateLootEntry> pool = List.of(rare, common);
        int commons = 0;
        // Weights 1 and 99 expect about 1,980 commons in 2,000 rolls; the upper bound of 2000 is
        // exclusive, so the rare entry must win at least once.
        for (int i = 0; i < 2000; i++) {
            // == compares identity, so roll hands back the pool's own entry object.
            if (CrateService.roll(pool) == common) commons++;
        }
        assertTrue(commons > 1900 && commons < 2000, "common won " + commons + " of 2000");
        // A weight of 0 given to the constructor is stored as 1.
        assertEquals(1, new CrateLootEntry(new ItemStack(Items.OAK_LOG), 0).weight(), "a zero weight still counts once");
    }

    /** A server with Alice (op, the local client) and a Common pool of charcoal x3 added through the loot editor. */
    private static StandInHost startWithLoot(Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("give Alice minecraft:charcoal 3");
        // Slot 28 holds the charcoal ×3 Alice was just given.
        addLoot(host, 28);
        return host;
    }

    /** Carries the stack of a loot editor slot onto the sampler slot and puts it back. */
    private static void addLoot(StandInHost host, int slot) {
        host.line("as Alice genesisutils crates");
        host.line("slot " + slot);
        // Slot 0 is the sampler; clicking it with the carried stack adds the entry and reports it
        // on the action bar.
        assertTrue(host.line("slot 0").contains("[to Alice] (action bar) Added "));
        // Clicking the source slot again puts the stack back, so Alice's inventory ends unchanged.
        host.line("slot " + slot);
        host.line("close");
    }

    private static ServerPlayer alice(StandInHost host) {
        // Finds the player by name on the server's player list.
        return host.server().getPlayerList().getPlayerByName("Alice");
    }

    private static int count(ServerPlayer player, Item item) {
        // Counts only the main inventory list, so armour and offhand stacks are left out.
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
