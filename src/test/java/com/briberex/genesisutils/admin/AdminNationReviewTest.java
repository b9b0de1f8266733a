/*
 * Drives the admin review flow through the host's text commands and payloads sent straight to the
 * server, then reads the results from saved data and the rendered screen. submit places a zone
 * block with one stone block beside it and confirms it, so each zone has a two-block makeup. The
 * tests cover approving, teleporting and the damage log; rejecting, destroying and refused
 * requests, including after a restart; map markers following approval; and the admin tool rail.
 */
package com.briberex.genesisutils.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.UUID;

import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.network.RequestStructureDamageLogPayload;
import com.briberex.genesisutils.network.SetStructureStatusPayload;
import com.briberex.genesisutils.network.TeleportToStructurePayload;
import com.briberex.genesisutils.zone.StructureRecord;
import com.briberex.genesisutils.zone.StructureStatus;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Jobs 3 (admin nation review), 26 (Squaremap markers) and 27 (admin rail). */
class AdminNationReviewTest {
    /** Alice (the local client, in Ironhold) submits a house zone at x with one stone block in it. */
    private static UUID submit(StandInHost host, int x) {
        // The zone block and the stone one block along z are both non-air, so the scan counts two
        // blocks, matching the "2 blocks" checked later.
        host.line("give Alice genesisutils:zone_block");
        host.line("place Alice " + x + " 64 10 genesisutils:zone_block");
        host.line("place Alice " + x + " 64 11 minecraft:stone");
        // Using the unconfirmed block opens the type step; the two clicks pass the type and size
        // steps and confirm the structure.
        host.line("use Alice " + x + " 64 10");
        host.line("click Continue");
        host.line("click Confirm Structure");
        // Records are told apart only by origin x, so each call in one world needs a distinct x.
        return GenesisSavedData.get(host.server()).all().stream().filter(r -> r.getOrigin().getX() == x)
                .findFirst().orElseThrow().getId();
    }

    private static StructureRecord record(StandInHost host, UUID id) {
        return GenesisSavedData.get(host.server()).get(id).orElseThrow();
    }

    private static String send(StandInHost host, CustomPacketPayload payload) {
        // The empty host line returns the output the send produced, which callers search for the
        // server's reply.
        PacketDistributor.sendToServer(payload);
        return host.line("");
    }

    private static String marker(UUID id) {
        // Dashes become underscores in the marker id, matching the text printed when a marker is
        // added or removed.
        return "genesisutils_" + id.toString().replace('-', '_');
    }

    private static UUID ironhold(StandInHost host, UUID structure) {
        // The nation is read from the record, since submit returns only the structure id.
        return record(host, structure).getNationId();
    }

    @Test
    void reviewsStructureFromListToDamageLog(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        UUID id = submit(host, 10);
        host.line("as Alice genesisutils");
        // The row count tracks pending structures: it reads 1 here and 0 after the approval below.
        assertTrue(host.line("screen").contains("row \"Ironhold 1\""));
        host.line("click Ironhold");
        String detail = host.line("screen");
        assertTrue(detail.contains("\"Players (3)\"") && detail.contains("\"Chunks claimed  12\""));
        // "2 blocks" is the zone block plus the stone from submit.
        assertTrue(detail.contains("\"PENDING\"") && detail.contains("\"10, 64, 10  ·  2 blocks\""));

        host.line("click Approve");
        assertEquals(StructureStatus.APPROVED, record(host, id).getStatus());
        assertEquals("Alice", record(host, id).getReviewedByName());
        detail = host.line("screen");
        // Once approved, the row shows a Log button instead of the review buttons.
        assertTrue(detail.contains("button \"Log\"") && !detail.contains("Approve"));

        ServerPlayer alice = host.server().getPlayerList().getPlayerByName("Alice");
        alice.setPos(200, 70, 200);
        host.line("click TP");
        // TP puts the player on the centre of the block above the zone block: x and z get 0.5
        // added and y is 64 + 1.
        assertEquals(10.5, alice.getX());
        assertEquals(65.0, alice.getY());
        assertEquals(10.5, alice.getZ());

        // Breaking the stone damages an approved zone: 1 of 2 original blocks gives 1 * 100 / 2 =
        // 50.0% and one log entry.
        host.line("break Alice 10 64 11");
        host.line("click Log");
        String log = host.line("screen");
        assertTrue(log.contains("\"War Damage Log\"") && log.contains("\"Ironhold  ·  1/2 blocks  ·  1 entries\""));
        assertTrue(log.contains("\"50.0%\"") && log.contains("BREAK minecraft:stone"));
        host.line("click Back");
        // Back to the detail view, where the damage count now follows the block count.
        assertTrue(host.line("screen").contains("\"10, 64, 10  ·  2 blocks  ·  1 dmg\""));
        host.line("as Alice genesisutils");
        assertTrue(host.line("screen").contains("row \"Ironhold 0\""));
        host.stop();
    }

    @Test
    void rejectionDestructionAndNonOpRequests(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        UUID rejected = submit(host, 10);
        UUID destroyed = submit(host, 20);
        UUID nation = ironhold(host, rejected);
        send(host, new SetStructureStatusPayload(rejected, nation, "REJECTED"));
        assertEquals(StructureStatus.REJECTED, record(host, rejected).getStatus());
        // A rejected structure still counts as registered but is listed neither as pending nor approved.
        String detail = host.line("screen");
        assertTrue(detail.contains("\"Structures  2\"") && detail.contains("\"Structures (1)\""));
        assertTrue(host.line("as Alice genesisutils").contains("OpenAdminNationListPayload"));
        assertTrue(host.line("screen").contains("row \"Ironhold 1\""));

        send(host, new SetStructureStatusPayload(destroyed, nation, "APPROVED"));
        // Breaking the zone block of an approved structure marks it DESTROYED; the record still
        // resolves in saved data, yet teleport and log requests answer as not found.
        host.line("break Alice 20 64 10");
        assertEquals(StructureStatus.DESTROYED, record(host, destroyed).getStatus());
        assertTrue(send(host, new TeleportToStructurePayload(destroyed)).contains("Structure not found."));
        assertTrue(send(host, new RequestStructureDamageLogPayload(destroyed, nation)).contains("Structure not found."));
        // A random id matches no record and gets the same reply.
        assertTrue(send(host, new SetStructureStatusPayload(UUID.randomUUID(), nation, "APPROVED")).contains("Structure not found"));
        host.stop();

        // After a restart a player below level 4 is the local client: every admin request is ignored.
        host = StandInHost.start(world);
        host.line("join Bob");
        // The reviewer's name outlives the restart through save and load.
        assertEquals("Alice", record(host, rejected).getReviewedByName());
        // No "marked" reply and the unchanged status below show the request had no effect.
        assertFalse(send(host, new SetStructureStatusPayload(rejected, nation, "APPROVED")).contains("marked"));
        assertEquals(StructureStatus.REJECTED, record(host, rejected).getStatus());
        assertFalse(host.line("as Bob genesisutils").contains("OpenAdminNationListPayload"));
        host.stop();
    }

    @Test
    void squaremapLayerFollowsApprovedStructures(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        UUID kept = submit(host, 10);
        UUID broken = submit(host, 20);
        UUID nation = ironhold(host, kept);
        assertTrue(send(host, new SetStructureStatusPayload(kept, nation, "APPROVED")).contains("added " + marker(kept)));
        assertTrue(send(host, new SetStructureStatusPayload(broken, nation, "APPROVED")).contains("added " + marker(broken)));
        // Breaking the zone block removes its marker at once.
        assertTrue(host.line("break Alice 20 64 10").contains("removed " + marker(broken)));
        host.stop();

        // Standard output is captured only while the server starts, to see which markers startup
        // adds; the finally block restores it even if start throws.
        PrintStream out = System.out;
        ByteArrayOutputStream started = new ByteArrayOutputStream();
        System.setOut(new PrintStream(started, true));
        try {
            host = StandInHost.start(world);
        } finally {
            System.setOut(out);
        }
        assertTrue(started.toString().contains("added " + marker(kept)));
        // The destroyed structure gets no marker on restart, while the approved one is added
        // again.
        assertFalse(started.toString().contains(marker(broken)));
        host.stop();
    }

    @Test
    void railOpensEveryAdminScreen(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("as Alice genesisutils");
        // The active tool's button sends nothing.
        assertFalse(host.line("click Nations").contains("[C->S"));
        // Each pair is a rail button label and a title its screen must show; the one tick lets the
        // opened screen arrive before it is read.
        String[][] tools = {{"NMS", "Nation Management"}, {"Create", "Create Stress"}, {"Scorched", "Scorched Guns"},
                {"Delivery", "Delivery Markers (0)"}, {"Discord", "Rank Linking"}, {"Nations", "Nation List"},
                {"Crates", "Common Crate Loot"}};
        for (String[] tool : tools) {
            host.line("click " + tool[0]);
            host.tick(1);
            assertTrue(host.line("screen").contains("\"" + tool[1] + "\""), tool[0]);
        }
        host.stop();
    }
}
