package com.briberex.genesisutils.delivery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.briberex.genesisutils.discord.CdrDiscordHooks;
import com.briberex.genesisutils.discord.DiscordStandin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.discord.ReplacementServer;
import standin.host.StandInHost;

/**
 * Job 16: what the Create: Delivery Required mixins call into, with that mod reported loaded (its
 * classes stay absent, so the bridge's reflective calls into it find nothing).
 */
class DeliveryRoutingTest {
    /**
     * JUnit fills this instance field with a new empty directory for each test method, so each
     * test starts from an empty world folder.
     */
    @TempDir
    Path world;

    /**
     * Started once in setUp; marketBuyNoticeNamesNearestZone puts its port in the webhook URL and
     * reads back what it received.
     */
    private static ReplacementServer discord;

    /** Reports the mod loaded; Discord's stand-in serves on a key that this JVM trusts. */
    @BeforeAll
    static void setUp() throws Exception {
        // This must be set before any host starts so the bridge sees the mod as present; it is a
        // JVM-wide property and stays set after these tests.
        System.setProperty("genesisutils.mods", DeliveryRequiredBridge.MOD_ID);
        discord = DiscordStandin.server();
    }

    /**
     * Builds the array in the same min-then-max order the bridge returns, so assertArrayEquals
     * compares the two directly.
     */
    private static BlockPos[] corners(PermanentDeliveryZone zone) {
        return new BlockPos[] {zone.min(), zone.max()};
    }

    /** The contract corners the bridge gives while a redirect for this player (or none) is open. */
    private static BlockPos[] contractCorners(ServerLevel level, UUID player) {
        // end runs in finally so a failing bridge call cannot leave the redirect context open for
        // the next call; passing null as the player gives a redirect with no preference.
        DeliveryRedirectContext.begin(DeliveryZoneKind.DELIVERY, player);
        try {
            // The contract's own area is the fixed square from -2 to 2 around the origin; a
            // zero-length result means no zone exists, and null is what comes back once designated
            // zones are not required.
            return DeliveryRequiredBridge.redirectContractCorners(level, new BlockPos(-2, 64, -2), new BlockPos(2, 64, 2));
        } finally {
            DeliveryRedirectContext.end();
        }
    }

    @Test
    void markerZonesFollowKindPreferenceAndDistance() throws Exception {
        StandInHost host = StandInHost.start(world);
        ServerLevel level = host.server().overworld();
        host.line("join Alice op");
        host.line("join Bob");
        ServerPlayer bob = host.server().getPlayerList().getPlayerByName("Bob");
        // Before any zone exists the bridge reports none and the corner array has length zero.
        assertFalse(DeliveryRequiredBridge.hasDeliveryZones(host.server()));
        assertEquals(0, contractCorners(level, null).length);

        // Lays a 9 by 9 stone floor at y 63 around the origin so the land zone there has solid
        // ground under y 64 for the pickup search.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        }
        host.line("place Alice 0 64 0 genesisutils:auto_delivery_zone_land");
        host.line("place Alice 40 64 0 genesisutils:auto_delivery_zone_sea");
        // The marker and the menu clicks that follow turn it into a permanent air zone for
        // deliveries only.
        host.line("place Alice -20 64 0 genesisutils:delivery_marker");
        host.line("use Alice -20 64 0");
        host.line("click Delivery");
        host.line("click Air");
        host.line("click Confirm Permanent Zone");
        // One tick runs before the saved zone data is read.
        host.tick(1);
        PermanentDeliveryData data = PermanentDeliveryData.get(host.server());
        PermanentDeliveryZone land = data.findByOrigin("minecraft:overworld", new BlockPos(0, 64, 0)).orElseThrow();
        PermanentDeliveryZone sea = data.findByOrigin("minecraft:overworld", new BlockPos(40, 64, 0)).orElseThrow();
        PermanentDeliveryZone air = data.findByOrigin("minecraft:overworld", new BlockPos(-20, 64, 0)).orElseThrow();

        // Nearest zone without a player; the player's preference otherwise, or none at all.
        assertArrayEquals(corners(land), contractCorners(level, null));
        // A preference overrides distance: with sea first the sea zone 40 blocks off is chosen
        // over the land zone at the origin.
        host.line("as Bob deliverypref set sea air");
        assertArrayEquals(corners(sea), contractCorners(level, bob.getUUID()));
        host.line("as Bob deliverypref set air land");
        assertArrayEquals(corners(air), contractCorners(level, bob.getUUID()));
        host.line("as Bob deliverypref set land sea");
        assertTrue(DeliveryRequiredBridge.hasDeliveryZonesFor(bob) && DeliveryRequiredBridge.hasPickupZonesFor(bob));
        // Only the second word changes, from sea to air, and that alone leaves the player with no
        // pickup zone.
        host.line("as Bob deliverypref set land air");
        assertFalse(DeliveryRequiredBridge.hasPickupZonesFor(bob));

        // Pickups skip the delivery-only marker zone and land on clear ground in the nearest other zone.
        BlockPos pad = DeliveryRequiredBridge.redirectPickupCenter(level, new BlockPos(-20, 64, 0));
        // The pad must be inside the land zone, at y 64, and outside the square from -2 to 2
        // around the origin.
        assertTrue(land.contains(pad) && pad.getY() == 64 && (Math.abs(pad.getX()) > 2 || Math.abs(pad.getZ()) > 2), "pad " + pad);
        BlockPos usable = new BlockPos(3, 64, -3);
        // A position already standing on the stone floor inside the land zone comes back
        // unchanged.
        assertEquals(usable, DeliveryRequiredBridge.redirectPickupCenter(level, usable));
        // The host is stopped before the config file is edited, so the next start reads the edited
        // value.
        host.stop();

        Path config = world.resolve("serverconfig/genesisutils-server.toml");
        // If the expected text were missing, replace would change nothing and the null check below
        // would fail.
        Files.writeString(config, Files.readString(config).replace("require_designated_zones = true", "require_designated_zones = false"));
        host = StandInHost.start(world);
        // Once designated zones are not required, the bridge returns null for the contract corners
        // and the pickup position comes back as given.
        assertNull(contractCorners(host.server().overworld(), null));
        assertEquals(new BlockPos(-20, 64, 0), DeliveryRequiredBridge.redirectPickupCenter(host.server().overworld(), new BlockPos(-20, 64, 0)));
        host.stop();
    }

    @Test
    void structureModePicksClassifiedStructuresAboveGround() {
        StandInHost host = StandInHost.start(world);
        ServerLevel level = host.server().overworld();
        host.line("join Bob");
        // Turns on structure delivery; no permanent zones exist, so every choice below comes from
        // structures.
        host.line("genesisutils StructureDelivery true");
        ServerPlayer bob = host.server().getPlayerList().getPlayerByName("Bob");
        assertFalse(DeliveryRequiredBridge.hasDeliveryZones(host.server()));

        Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        structure(level, structures, "buried_treasure", new BoundingBox(0, 20, 0, 6, 26, 6));
        // The buried treasure box spans y 20 to 26 and this stone at y 70 stands over it.
        level.setBlock(new BlockPos(3, 70, 3), Blocks.STONE.defaultBlockState(), 3);
        Structure shipwreck = structure(level, structures, "shipwreck", new BoundingBox(200, 60, 0, 210, 66, 10));
        structures.addToTag(StructureDeliveryService.SEA_TAG, shipwreck);
        // At this point neither structure yields a candidate for any transport mode.
        assertFalse(StructureDeliveryService.hasCandidates(level, PlayerTransportPreference.ANY));
        level.setBlock(new BlockPos(205, 63, 5), Blocks.STONE.defaultBlockState(), 3);
        // Even with stone under its centre, the sea-tagged shipwreck gives no candidate for an air
        // preference.
        assertFalse(StructureDeliveryService.hasCandidates(level, PlayerTransportPreference.AIR));

        PermanentDeliveryZone zone = StructureDeliveryService.pickRandomZone(level, DeliveryZoneKind.PICKUP, null, PlayerTransportPreference.SEA);
        // The shipwreck box spans x 200 to 210 and z 0 to 10, so its centre is x 205 and z 5; y 64
        // sits on the stone placed at y 63; the radii are 6 horizontally and 3 vertically.
        assertEquals(List.of("Structure shipwreck", DeliveryZoneKind.PICKUP, DeliveryTransportMode.SEA, new BlockPos(205, 64, 5), 6, 3),
                List.of(zone.name(), zone.kind(), zone.transportMode(), zone.center(), zone.radiusX(), zone.radiusY()));

        // An untagged structure standing above ground goes by land, and air deliveries go there too.
        structure(level, structures, "ruin", new BoundingBox(-100, 64, -100, -96, 70, -96));
        level.setBlock(new BlockPos(-98, 63, -98), Blocks.STONE.defaultBlockState(), 3);
        host.line("as Bob deliverypref set air sea");
        BlockPos[] ruin = contractCorners(level, bob.getUUID());
        // The ruin's corners span its centre (-98, 64, -98) by 6 horizontally and 3 vertically,
        // the same radii as the shipwreck zone though the ruin box is only 4 wide.
        assertArrayEquals(new BlockPos[] {new BlockPos(-104, 61, -104), new BlockPos(-92, 67, -92)}, ruin);
        assertTrue(DeliveryRequiredBridge.hasPickupZonesFor(bob));
        // Passing null for the kind and the player with a land preference still lands on the ruin.
        assertEquals("Structure ruin", StructureDeliveryService.pickRandomZone(level, null, null, PlayerTransportPreference.LAND).name());
        host.stop();
    }

    /** A market buy notice names the active zone nearest the market in its dimension. */
    @Test
    void marketBuyNoticeNamesNearestZone() throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/genesisutils-server.toml"),
                "[discord]\nwebhook_url = \"https://localhost:" + discord.port() + "/discord.com/api/webhooks/1/t\"\n");
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("place Alice 0 64 0 genesisutils:auto_delivery_zone_land");
        host.line("place Alice 40 64 0 genesisutils:auto_delivery_zone_sea");
        // One tick runs before the notice is sent.
        host.tick(1);
        // The market at x 30 is 10 blocks from the sea zone and 30 from the land zone, so the
        // notice should name the sea zone; 3 and 2 show up as the offer number and the count.
        CdrDiscordHooks.onMarketBuy(host.server().getPlayerList().getPlayerByName("Alice"), new BlockPos(30, 64, 0), 3, 2, false);

        Map<String, String> fields = new HashMap<>();
        // The notice is polled every 20 ms for up to 5000 ms rather than read once; the loop ends
        // as soon as any fields have been collected.
        for (long end = System.currentTimeMillis() + 5000; fields.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (JsonElement post : discord.received().getAsJsonArray("webhooks")) {
                JsonObject embed = post.getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
                if (!embed.get("title").getAsString().equals("Market buy")) continue;
                embed.getAsJsonArray("fields").forEach(f -> fields.put(f.getAsJsonObject().get("name").getAsString(),
                        f.getAsJsonObject().get("value").getAsString()));
            }
        }
        assertEquals(List.of("Offer #3", "unknown ×2", "—", "Auto Sea Zone"),
                List.of(fields.get("Offer"), fields.get("Item"), fields.get("Price"), fields.get("Nearest zone")));
        host.stop();
    }

    private static Structure structure(ServerLevel level, Registry<Structure> structures, String name, BoundingBox box) {
        // Registers an empty anonymous structure under the default namespace so the registry and
        // tags can refer to it.
        Structure structure = Registry.register(structures, ResourceLocation.withDefaultNamespace(name), new Structure() {});
        // The start goes into the chunk holding the box's minimum corner; the shift floors toward
        // negative infinity, so -100 >> 4 is -7, and true forces the chunk to load.
        level.getChunkSource().getChunk(box.minX() >> 4, box.minZ() >> 4, ChunkStatus.STRUCTURE_STARTS, true)
                .setStartForStructure(structure, new StructureStart(box));
        return structure;
    }
}
