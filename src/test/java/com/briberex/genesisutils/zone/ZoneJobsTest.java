/*
 * Drives a server run by StandInHost to check the zone block wizard, war damage logging and the
 * border preview. Each test starts a host on a JUnit temporary world folder. It then sends joins,
 * placements, uses, breaks, explosions and screen clicks as command lines, and reads chat replies,
 * screen texts and drawn frames from the strings host.line returns. Saved structures are read from
 * GenesisSavedData, and two tests stop and restart the host on the same folder to check what
 * persists. Some steps skip the screens and send payloads straight through PacketDistributor, and
 * the Discord digest queue is read by reflection.
 */
package com.briberex.genesisutils.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.discord.DiscordWarDamageNotifier;
import com.briberex.genesisutils.network.ConfirmZonePayload;
import com.briberex.genesisutils.network.SelectZoneTypePayload;
import com.briberex.genesisutils.network.UpdateZoneSizePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Jobs 9 (zone block wizard), 10 (war damage) and the zone part of 29 (border preview). */
class ZoneJobsTest {
    /**
     * Fails unless exactly one structure record is stored, so callers can use it to prove an
     * action added no second record, as after breaking an unconfirmed zone block.
     */
    private static StructureRecord only(StandInHost host) {
        List<StructureRecord> all = List.copyOf(GenesisSavedData.get(host.server()).all());
        assertEquals(1, all.size());
        return all.getFirst();
    }

    /** The structures whose war damage waits for the Discord digest. */
    private static Map<?, ?> warDigest() throws ReflectiveOperationException {
        // PENDING is a private static field, hence setAccessible and get(null); if it is renamed
        // in DiscordWarDamageNotifier, this throws NoSuchFieldException instead of failing an
        // assertion.
        Field f = DiscordWarDamageNotifier.class.getDeclaredField("PENDING");
        f.setAccessible(true);
        return (Map<?, ?>) f.get(null);
    }

    /** Runs the wizard on an unconfirmed zone block: default type, the given size clicks, confirm. */
    private static void wizard(StandInHost host, String pos, String... sizeClicks) {
        // Clicking Continue without picking a type keeps the default type, which a later summary
        // shows as House; each size click is passed on unchanged as a click line.
        host.line("use Alice " + pos);
        host.line("click Continue");
        for (String click : sizeClicks) host.line("click " + click);
        host.line("click Confirm Structure");
    }

    private static String send(StandInHost host, CustomPacketPayload payload) {
        // The payload goes out as if from the client, and the host's output for the next blank
        // command line is returned, so callers can search it for the server's reply or for packets
        // sent back.
        PacketDistributor.sendToServer(payload);
        return host.line("");
    }

    @Test
    void wizardSubmitsPendingStructureThatSurvivesRestart(@TempDir Path world) throws Exception {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("give Alice genesisutils:zone_block");
        // With the default radius 1 around 10,64,10, the frame spans 9,63,9 .. 12,66,12, which
        // covers blocks 9 to 11 on each axis. The stone at x 12 falls inside only after the +
        // click widens X to radius 2, and the planks at height 66 stay outside, so the makeup
        // counts two stone and no planks.
        host.line("place Alice 10 64 10 genesisutils:zone_block");
        host.line("place Alice 12 64 10 minecraft:stone");
        host.line("place Alice 9 65 9 minecraft:stone");
        host.line("place Alice 10 66 10 minecraft:oak_planks");
        assertTrue(host.line("use Alice 10 64 10").contains("OpenZoneTypePayload"));
        host.line("click Workshop");
        host.line("click Continue");
        // Each size is 2 × radius + 1, so radius 1 gives 3 blocks.
        assertTrue(host.line("screen").contains("\"3 × 3 × 3 blocks\""));
        assertTrue(host.line("frame").contains("[frame] line box 9,63,9 .. 12,66,12 rgba 1.0,1.0,1.0,1.0"));
        host.line("click +");
        // With X radius 2 the frame runs 8 .. 13, and the record later reports getRadiusX() as 2.
        assertTrue(host.line("frame").contains("[frame] line box 8,63,9 .. 13,66,12 rgba 1.0,1.0,1.0,1.0"));
        assertTrue(host.line("click Confirm Structure").contains("submitted for admin approval: Civilian Workshop"));
        // Confirming clears the border preview.
        assertTrue(host.line("frame").contains("[frame] nothing drawn"));

        StructureRecord record = only(host);
        assertEquals(StructureStatus.PENDING, record.getStatus());
        assertEquals(Map.of("genesisutils:zone_block", 1, "minecraft:stone", 2), record.getBuildingMakeup());
        assertEquals("Ironhold", record.getNationName());
        assertEquals(2, record.getRadiusX());
        // A submitted structure also joins the Discord digest's pending queue.
        assertTrue(host.line("genesisutils discord digest").contains("pending queued: 1"));
        host.line("use Alice 10 64 10");
        String summary = host.line("screen");
        // The size line lists the X / Y / Z radii, here 2 / 1 / 1.
        assertTrue(summary.contains("\"Structure Confirmed\"") && summary.contains("\"Civilian Workshop\"")
                && summary.contains("\"Nation  Ironhold\"") && summary.contains("\"Size ±  2 / 1 / 1\""), summary);
        host.stop();

        // Restarting on the same folder reloads the record, whose id, status, makeup and type
        // label must survive. contains() checks the reloaded bounds: 12,65,11 lies within x 8..12,
        // y 63..65, z 9..11.
        host = StandInHost.start(world);
        StructureRecord loaded = only(host);
        assertEquals(record.getId(), loaded.getId());
        assertEquals(StructureStatus.PENDING, loaded.getStatus());
        assertEquals(record.getBuildingMakeup(), loaded.getBuildingMakeup());
        assertEquals("Civilian Workshop", loaded.typeLabel());
        assertTrue(loaded.contains("minecraft:overworld", new BlockPos(12, 65, 11)));
        // The zone block stands too: confirmed, and breaking it marks the record destroyed.
        host.line("join Alice op");
        host.line("use Alice 10 64 10");
        assertTrue(host.line("screen").contains("\"Structure Confirmed\""));
        host.line("break Alice 10 64 10");
        assertEquals(StructureStatus.DESTROYED, only(host).getStatus());
        host.stop();
    }

    @Test
    void confirmNeedsATypeClampsTheSizeAndLocksTheZone(@TempDir Path world) throws Exception {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 0 64 0 genesisutils:zone_block");
        // A confirm sent before any type is chosen is refused with a chat message and stores
        // nothing.
        assertTrue(send(host, new ConfirmZonePayload(0, 64, 0)).contains("Select a building type before confirming."));
        assertTrue(GenesisSavedData.get(host.server()).all().isEmpty());

        // Out-of-range radii are clamped, not refused: -3 becomes 0 and 999 becomes 64, so the
        // screen shows 2 × 0 + 1 = 1, 2 × 5 + 1 = 11 and 2 × 64 + 1 = 129 blocks.
        send(host, new UpdateZoneSizePayload(0, 64, 0, -3, 5, 999));
        host.line("use Alice 0 64 0");
        host.line("click Continue");
        assertTrue(host.line("screen").contains("\"1 × 11 × 129 blocks\""));
        // Out of reach, neither a resize nor the confirm reaches the zone block.
        host.line("place Alice 40 64 40 minecraft:stone");
        host.line("click Confirm Structure");
        send(host, new UpdateZoneSizePayload(0, 64, 0, 1, 1, 1));
        assertTrue(GenesisSavedData.get(host.server()).all().isEmpty());
        host.line("use Alice 0 64 0");
        host.line("click Continue");
        host.line("click Confirm Structure");
        StructureRecord record = only(host);
        // The radii 0 / 5 / 64 from the clamped update remain, so the out-of-reach resize to 1 / 1
        // / 1 was never applied.
        assertEquals(List.of(0, 5, 64), List.of(record.getRadiusX(), record.getRadiusY(), record.getRadiusZ()));

        // Once confirmed, the zone is locked: a new type, a new size and a second confirm leave
        // the record equal, and the reply carries no submission message.
        send(host, new SelectZoneTypePayload(0, 64, 0, "WORKSHOP", "CIVILIAN", "NONE"));
        send(host, new UpdateZoneSizePayload(0, 64, 0, 1, 1, 1));
        assertFalse(send(host, new ConfirmZonePayload(0, 64, 0)).contains("submitted"));
        assertEquals(record, only(host));
        host.line("use Alice 0 64 0");
        String summary = host.line("screen");
        // The summary still shows the default House type and the original radii.
        assertTrue(summary.contains("\"House\"") && summary.contains("\"Size ±  0 / 5 / 64\""), summary);
        host.stop();
    }

    @Test
    void onlyRealPlayersRemoveTheZoneBlockAndBreakingMarksItDestroyed(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 0 64 0 genesisutils:zone_block");
        host.line("place Alice 1 64 0 minecraft:stone");
        wizard(host, "0 64 0");
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(0, 64, 0);

        // The break event of a FakePlayer comes back cancelled, which leaves the zone block in
        // place.
        FakePlayer machine = new FakePlayer(level, "Deployer");
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), machine)).isCanceled());
        // The explosion centred on the zone block clears the stone beside it but not the zone
        // block, and neither attempt changes the PENDING status.
        host.line("explode 0.5 64.5 0.5 1.5");
        assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).isAir());
        assertTrue(ZoneBlockProtection.isZoneBlock(level.getBlockState(pos)));
        StructureRecord record = only(host);
        assertEquals(StructureStatus.PENDING, record.getStatus());

        // An unconfirmed zone block has no record to mark.
        host.line("place Alice 5 64 5 genesisutils:zone_block");
        host.line("break Alice 5 64 5");
        // A real player's break marks the record DESTROYED. After that, forNation no longer lists
        // the record, although all() still holds it.
        host.line("break Alice 0 64 0");
        assertEquals(StructureStatus.DESTROYED, only(host).getStatus());
        assertTrue(GenesisSavedData.get(host.server()).forNation(record.getNationId()).isEmpty());
        host.stop();
    }

    /** A 5x1x5 zone holding the zone block and 19 stone, so each broken block is 5 %. */
    @Test
    void breaksAndExplosionsInsideAnApprovedZoneAreLoggedAsWarDamage(@TempDir Path world) throws Exception {
        // The config is written before the host starts. max_entries = 4 caps the damage log, so
        // after fifteen damaged blocks only four entries remain, and the newest is the explosion.
        Path toml = world.resolve("serverconfig/genesisutils-server.toml");
        Files.createDirectories(toml.getParent());
        Files.writeString(toml, "[war_damage]\nmax_entries = 4\n[discord]\n"
                + "webhook_url = \"https://127.0.0.1:9/discord.com/api/webhooks/1/t\"\n");
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 0 64 0 genesisutils:zone_block");
        List<String> stones = new ArrayList<>();
        // The grid x -2..1, z -2..2 without the origin gives 4 × 5 − 1 = 19 stones, which with the
        // zone block make the 20 original blocks.
        for (int x = -2; x <= 1; x++) {
            for (int z = -2; z <= 2; z++) {
                if (x != 0 || z != 0) stones.add(x + " 64 " + z);
            }
        }
        // Moving 1 64 0 to the end keeps it standing through the break loops, which stop at index
        // 17, so the explosion is what removes it.
        stones.remove("1 64 0");
        stones.add("1 64 0");
        for (String s : stones) host.line("place Alice " + s + " minecraft:stone");
        // This stone lies outside the zone, which ends at x 2.
        host.line("place Alice 3 64 0 minecraft:stone");
        wizard(host, "0 64 0", "+", "− #2", "+ #3");
        StructureRecord record = only(host);
        assertEquals(20, record.originalBlockCount());

        host.line("break Alice " + stones.get(0));
        // A pending zone logs no war damage.
        assertEquals(0, record.getBlocksDamaged());
        host.line("place Alice " + stones.get(0) + " minecraft:stone");
        // Approval goes through the screen that the genesisutils command, run as Alice, opens.
        host.line("as Alice genesisutils");
        host.line("click Ironhold 1");
        host.line("click Approve");
        assertEquals(StructureStatus.APPROVED, record.getStatus());

        host.line("break Alice " + stones.get(0));
        host.line("break Alice " + stones.get(1));
        host.line("place Alice " + stones.get(0) + " minecraft:stone");
        host.line("break Alice " + stones.get(0));
        // Breaking the re-placed stone at an already damaged position adds nothing. Two distinct
        // positions give 2 of 20 = 10 %, rated MINOR, and the record enters the digest queue.
        assertEquals(2, record.getBlocksDamaged());
        assertEquals(DamageCategory.MINOR, record.damageCategory());
        assertTrue(warDigest().containsKey(record.getId()));
        host.line("break Alice " + stones.get(2));
        // 3 of 20 = 15 % is MODERATE, and five more breaks make 8 = 40 %, which is MAJOR.
        assertEquals("15.0%", record.destroyedPercentLabel());
        assertEquals(DamageCategory.MODERATE, record.damageCategory());
        for (int i = 3; i < 8; i++) host.line("break Alice " + stones.get(i));
        assertEquals(DamageCategory.MAJOR, record.damageCategory());
        for (int i = 8; i < 14; i++) host.line("break Alice " + stones.get(i));

        // Hits 1 64 0 inside and 3 64 0 outside the zone.
        host.line("explode 2.5 64.5 0.5 1.1");
        // Six more breaks bring the count to 14. The explosion adds only 1 64 0, because 3 64 0 is
        // outside, giving 15 = 75 %, rated DESTROYED.
        assertEquals(15, record.getBlocksDamaged());
        assertEquals(DamageCategory.DESTROYED, record.damageCategory());
        List<String> log = record.getDamageLog();
        assertEquals(4, log.size());
        assertTrue(log.getLast().endsWith(" · Explosion · EXPLOSION · 1 blk at 1, 64, 0 · 75.0% Destroyed"), log.getLast());
        assertTrue(log.getFirst().contains(" · Alice · BREAK minecraft:stone · 1 blk at "), log.getFirst());

        for (int i = 14; i < 18; i++) host.line("break Alice " + stones.get(i));
        // These positions lie in the empty x = 2 column, and blocks placed there after approval
        // still count when broken. That takes the total to 21 of 20, yet the label stops at 100.0
        // %.
        for (String s : List.of("2 64 2", "2 64 1")) {
            host.line("place Alice " + s + " minecraft:stone");
            host.line("break Alice " + s);
        }
        assertEquals("100.0%", record.destroyedPercentLabel());
        host.stop();

        // The regex matches [war_damage], then any run of characters without [, then enabled =
        // true, so only that section's key flips. It needs the first run to have written the key,
        // because the file the test wrote has none.
        Files.writeString(toml, Files.readString(toml).replaceFirst("(\\[war_damage][^\\[]*enabled = )true", "$1false"));
        host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice -1 64 -1 minecraft:stone");
        host.line("break Alice -1 64 -1");
        // After the restart with war damage off, the reloaded record keeps its 21 damaged blocks
        // and its log through another break inside the zone.
        StructureRecord loaded = only(host);
        assertEquals(StructureStatus.APPROVED, loaded.getStatus());
        assertEquals(21, loaded.getBlocksDamaged());
        assertEquals(log, loaded.getDamageLog());
        host.stop();
    }

    @Test
    void borderPreviewIsClearedByCancelAndByTheServer(@TempDir Path world) throws Exception {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 0 64 0 genesisutils:zone_block");
        host.line("use Alice 0 64 0");
        host.line("click Continue");
        // Cancel on the size screen clears the preview.
        host.line("click Cancel");
        assertTrue(host.line("frame").contains("[frame] nothing drawn"));
        host.line("use Alice 0 64 0");
        // The preview appears as soon as the block is used, before Continue, as the default radius
        // 1 box around 0,64,0.
        assertTrue(host.line("frame").contains("[frame] line box -1,63,-1 .. 2,66,2"));
        // A confirm packet makes the server send ClearZonePreviewPayload back, and the frame
        // empties.
        assertTrue(send(host, new ConfirmZonePayload(0, 64, 0)).contains("ClearZonePreviewPayload"));
        assertTrue(host.line("frame").contains("[frame] nothing drawn"));

        // A delivery marker's preview uses a colour other than the zone block's white, and after
        // the click its box spans 2,60,1 .. 11,69,10 around 5,64,5.
        host.line("place Alice 5 64 5 genesisutils:delivery_marker");
        host.line("use Alice 5 64 5");
        host.line("click + #4");
        assertTrue(host.line("frame").contains("[frame] line box 2,60,1 .. 11,69,10 rgba 0.95,0.72,0.28,1.0"));
        host.line("click Cancel");
        assertTrue(host.line("frame").contains("[frame] nothing drawn"));
        host.line("use Alice 5 64 5");
        // Confirming the permanent zone clears the preview as well.
        host.line("click Confirm Permanent Zone");
        assertTrue(host.line("frame").contains("[frame] nothing drawn"));
        host.stop();
    }
}
