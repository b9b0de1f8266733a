/*
 * Runs a server host to cover delivery markers, auto delivery zone blocks, the admin delivery
 * list, player transport preferences and structure delivery mode. Results are read from
 * PermanentDeliveryData, PlayerDeliveryPrefsData and the blocks themselves. The world field is one
 * temp folder per case, shared by every restart within it, so what a run saves is read by the next
 * start. setConfig rewrites the server TOML while the host is stopped. Marker zones are confirmed
 * from the marker's screen and go when their block is broken, while auto zones register one tick
 * after their block is placed.
 */
package com.briberex.genesisutils.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.briberex.genesisutils.network.ConfirmDeliveryMarkerPayload;
import com.briberex.genesisutils.network.DeleteDeliveryZonePayload;
import com.briberex.genesisutils.network.RequestDeliveryListPayload;
import com.briberex.genesisutils.network.UpdateDeliveryMarkerPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Jobs 11-15: delivery markers, auto delivery zones, the admin list, preferences, structure mode. */
class DeliveryJobsTest {
    /**
     * The dimension key under which zones are stored and looked up.
     */
    private static final String OVERWORLD = "minecraft:overworld";

    @TempDir
    Path world;

    /**
     * Copies the stored zones so that later changes do not alter a list already taken.
     */
    private static List<PermanentDeliveryZone> zones(StandInHost host) {
        return List.copyOf(PermanentDeliveryData.get(host.server()).all());
    }

    /**
     * Zones are found by dimension and origin block, and orElseThrow fails the case when there is
     * none.
     */
    private static PermanentDeliveryZone zoneAt(StandInHost host, int x, int y, int z) {
        return PermanentDeliveryData.get(host.server()).findByOrigin(OVERWORLD, new BlockPos(x, y, z)).orElseThrow();
    }

    private static DeliveryMarkerBlockEntity marker(StandInHost host, int x, int y, int z) {
        return (DeliveryMarkerBlockEntity) host.server().overworld().getBlockEntity(new BlockPos(x, y, z));
    }

    private void setConfig(String key, Object value) throws IOException {
        Path file = world.resolve("serverconfig/genesisutils-server.toml");
        // In multiline mode the regex replaces the whole value after "key = " on its own line,
        // keeping any indentation; the value is written by its string form, so a String lands
        // unquoted.
        Files.writeString(file, Files.readString(file).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + value));
    }

    @Test
    void markerSetupConfirmAndTransportChange() {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 10 64 10 genesisutils:delivery_marker");
        assertTrue(host.line("use Alice 10 64 10").contains("[S->C Alice] OpenDeliveryMarkerPayload"));
        host.line("type 1 Harbor");
        host.line("click Sea");
        host.line("click +");
        host.line("click + #4");
        // The + moved the X offset to 1, so the center is origin 10 plus 1, which is 11.
        assertTrue(host.line("screen").contains("Center  11, 64, 10"));
        // The default kind BOTH is shown as "Delivery + Pickup".
        assertTrue(host.line("click Confirm Permanent Zone").contains("Permanent Delivery + Pickup / Sea zone confirmed: Harbor (offset 1, 0, 0)"));

        PermanentDeliveryZone zone = zoneAt(host, 10, 64, 10);
        assertEquals(List.of("Harbor", DeliveryTransportMode.SEA, DeliveryZoneKind.BOTH, 5, 4, new BlockPos(11, 64, 10)),
                List.of(zone.name(), zone.transportMode(), zone.kind(), zone.radiusX(), zone.radiusY(), zone.center()));

        // Once confirmed, the marker opens a summary screen instead of the setup screen.
        assertTrue(host.line("use Alice 10 64 10").contains("OpenDeliverySummaryPayload"));
        assertTrue(host.line("screen").contains("Zone center  11, 64, 10"));
        assertTrue(host.line("click Air").contains("Zone \"Harbor\" transport set to Air."));
        assertEquals(DeliveryTransportMode.AIR, zoneAt(host, 10, 64, 10).transportMode());
        // Changing the transport updates both the stored zone and the marker's block entity.
        assertEquals(DeliveryTransportMode.AIR, marker(host, 10, 64, 10).getTransportMode());
        host.stop();

        host = StandInHost.start(world);
        assertEquals(DeliveryTransportMode.AIR, zoneAt(host, 10, 64, 10).transportMode());
        host.stop();
    }

    /** The server clamps what the client sends, and a confirmed marker keeps its setup. */
    @Test
    void markerSetupIsClampedAndFrozenOnConfirm() {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 0 64 0 genesisutils:delivery_marker");
        // Radius 999 is held to 64 and -5 raised to 0; offset -100 is held to -64; lowercase
        // "pickup" is accepted; the unknown "boat" becomes LAND and the blank name becomes
        // "Delivery Zone".
        PacketDistributor.sendToServer(new UpdateDeliveryMarkerPayload(0, 64, 0, 999, -5, 3, -100, 0, 2, "pickup", "boat", "  "));
        PacketDistributor.sendToServer(new ConfirmDeliveryMarkerPayload(0, 64, 0));
        // This update and the second confirm arrive after the first confirm, and the zone keeps
        // its first setup with no second zone added.
        PacketDistributor.sendToServer(new UpdateDeliveryMarkerPayload(0, 64, 0, 1, 1, 1, 0, 0, 0, "DELIVERY", "AIR", "Later"));
        PacketDistributor.sendToServer(new ConfirmDeliveryMarkerPayload(0, 64, 0));
        host.tick(1);

        PermanentDeliveryZone zone = zones(host).getFirst();
        assertEquals(1, zones(host).size());
        // The center is the origin plus the clamped offset: (0 - 64, 64, 0 + 2).
        assertEquals(List.of("Delivery Zone", DeliveryZoneKind.PICKUP, DeliveryTransportMode.LAND, 64, 0, 3, new BlockPos(-64, 64, 2)),
                List.of(zone.name(), zone.kind(), zone.transportMode(), zone.radiusX(), zone.radiusY(), zone.radiusZ(), zone.center()));
        assertEquals("Delivery Zone", marker(host, 0, 64, 0).getZoneName());
        assertEquals(64, marker(host, 0, 64, 0).getRadiusX());

        host.line("break Alice 0 64 0");
        // Breaking the marker removes its zone.
        assertTrue(zones(host).isEmpty());
        host.stop();
    }

    @Test
    void autoZoneFollowsItsBlock() throws IOException {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 100 70 100 genesisutils:auto_delivery_zone_sea");
        // One tick lets the placed auto zone register itself.
        host.tick(1);
        PermanentDeliveryZone zone = zoneAt(host, 100, 70, 100);
        assertEquals(List.of("Auto Sea Zone", DeliveryTransportMode.SEA, DeliveryZoneKind.BOTH, 4, new BlockPos(100, 70, 100)),
                List.of(zone.name(), zone.transportMode(), zone.kind(), zone.radiusY(), zone.center()));
        host.line("break Alice 100 70 100");
        assertTrue(zones(host).isEmpty());

        host.line("place Alice 5 70 5 genesisutils:auto_delivery_zone_land");
        host.tick(1);
        UUID id = zoneAt(host, 5, 70, 5).id();
        host.stop();

        // The stored zone outlives its block (the region is lost here); a block placed again at its
        // origin adopts it, with its own mode and the radius now configured (capped by the maximum).
        Files.delete(world.resolve("region/overworld.dat"));
        // 200 is above the maximum of 10 set next, so the adopted zone gets radius 10.
        setConfig("auto_zone_radius", 200);
        setConfig("max_zone_radius", 10);
        host = StandInHost.start(world);
        host.line("join Alice op");
        // The zone is still stored after restart, with the same id, though its block is gone.
        assertEquals(id, zoneAt(host, 5, 70, 5).id());
        host.line("place Alice 5 70 5 genesisutils:auto_delivery_zone_air");
        host.tick(1);
        zone = zoneAt(host, 5, 70, 5);
        assertEquals(List.of(1, id, DeliveryTransportMode.AIR, 10), List.of(zones(host).size(), zone.id(), zone.transportMode(), zone.radiusX()));
        host.stop();
    }

    @Test
    void adminListTeleportsAndDeletes() {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 20 70 20 genesisutils:auto_delivery_zone_land");
        host.line("place Alice 300 70 300 genesisutils:auto_delivery_zone_air");
        host.line("place Alice 10 64 10 genesisutils:delivery_marker");
        host.line("use Alice 10 64 10");
        host.line("type 1 depot");
        host.line("click Confirm Permanent Zone");
        host.tick(1);

        host.line("as Alice genesisutils");
        host.line("click Delivery");
        String list = host.line("screen");
        assertTrue(list.contains("\"Delivery Markers (3)\""));
        // The list runs Auto Air, then Auto Land, then depot.
        assertTrue(list.indexOf("Auto Air Zone") < list.indexOf("Auto Land Zone") && list.indexOf("Auto Land Zone") < list.indexOf("depot"));

        host.line("click TP #2");
        ServerPlayer alice = host.server().getPlayerList().getPlayerByName("Alice");
        // Teleport puts Alice at the middle of the zone's block, one block up: 20 + 0.5 and 70 +
        // 1.
        assertEquals(List.of(20.5, 71.0, 20.5), List.of(alice.getX(), alice.getY(), alice.getZ()));

        assertTrue(host.line("click Delete #3").contains("Deleted delivery zone \"depot\"."));
        assertTrue(host.line("screen").contains("\"Delivery Markers (2)\""));
        // Delete with no index acts on the first row, now Auto Air Zone.
        host.line("click Delete");
        assertEquals(List.of("Auto Land Zone"), zones(host).stream().map(PermanentDeliveryZone::name).toList());
        // Deleting a zone also removes its block, for the marker and for the auto zone alike.
        assertEquals(Blocks.AIR, host.server().overworld().getBlockState(new BlockPos(10, 64, 10)).getBlock());
        assertEquals(Blocks.AIR, host.server().overworld().getBlockState(new BlockPos(300, 70, 300)).getBlock());
        host.stop();
    }

    @Test
    void preferencesByCommandAndScreen() {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice");
        UUID alice = host.server().getPlayerList().getPlayerByName("Alice").getUUID();
        assertTrue(host.line("as Alice deliverypref set sea air").contains("Delivery: Sea  ·  Pickup: Air"));
        // An unknown delivery value becomes ANY, while uppercase LAND is accepted for pickup, and
        // the pair replaces the earlier sea and air.
        host.line("as Alice deliverypref set bogus LAND");
        PlayerDeliveryPrefsData prefs = PlayerDeliveryPrefsData.get(host.server());
        assertEquals(List.of(PlayerTransportPreference.ANY, PlayerTransportPreference.LAND),
                List.of(prefs.deliveryPref(alice), prefs.pickupPref(alice)));

        assertTrue(host.line("as Alice deliverypref").contains("OpenDeliveryPrefPayload"));
        host.line("click Air");
        // #2 picks the second Sea button, the pickup column, and nothing is stored until Save.
        host.line("click Sea #2");
        host.line("click Save");
        assertEquals(PlayerTransportPreference.AIR, prefs.deliveryPref(alice));
        host.stop();

        host = StandInHost.start(world);
        host.line("join Alice");
        assertTrue(host.line("as Alice deliverypref show").contains("Delivery preference: Air  ·  Pickup preference: Sea"));
        host.stop();
    }

    /** An explicit choice outlives a restart and overrides the configured default. */
    @Test
    void structureDeliveryModeIsStored() throws IOException {
        StandInHost host = StandInHost.start(world);
        // With no stored choice, the configured default of false applies.
        assertTrue(host.line("genesisutils StructureDelivery").contains("currently DISABLED"));
        host.stop();
        setConfig("structure_delivery_default", true);
        host = StandInHost.start(world);
        assertTrue(host.line("genesisutils StructureDelivery").contains("currently ENABLED"));
        host.line("genesisutils StructureDelivery false");
        assertFalse(StructureDeliveryService.enabled(host.server()));
        host.stop();
        host = StandInHost.start(world);
        // The stored false wins over the configured default of true after the restart.
        assertTrue(host.line("genesisutils StructureDelivery").contains("currently DISABLED"));
        host.line("genesisutils StructureDelivery true");
        assertTrue(StructureDeliveryService.enabled(host.server()));
        host.stop();
    }

    /** Players without operator rights can set only their own preferences. */
    @Test
    void nonOperatorsAreRefused() {
        StandInHost host = StandInHost.start(world);
        host.line("join Bob");
        host.line("join Alice op");
        host.line("place Alice 0 64 0 genesisutils:delivery_marker");
        host.line("place Alice 9 64 9 genesisutils:auto_delivery_zone_land");
        host.tick(1);
        // Bob is refused and no setup screen opens for him.
        String use = host.line("use Bob 0 64 0");
        assertTrue(use.contains("Only operators can edit delivery zones.") && !use.contains("OpenDeliveryMarkerPayload"));
        PacketDistributor.sendToServer(new ConfirmDeliveryMarkerPayload(0, 64, 0));
        PacketDistributor.sendToServer(new DeleteDeliveryZonePayload(zoneAt(host, 9, 64, 9).id()));
        // The confirm and delete payloads bring no deletion reply after a tick.
        assertFalse(host.line("tick 1").contains("Deleted"));
        PacketDistributor.sendToServer(new RequestDeliveryListPayload());
        assertFalse(host.line("tick 1").contains("OpenAdminDeliveryListPayload"));
        host.line("as Bob genesisutils StructureDelivery true");

        assertFalse(marker(host, 0, 64, 0).isConfirmed());
        assertEquals(1, zones(host).size());
        // The marker stays unconfirmed, the auto zone remains and structure delivery stays off
        // after each refused request.
        assertFalse(StructureDeliveryService.enabled(host.server()));
        host.stop();
    }
}
