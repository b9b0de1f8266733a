/*
 * Picks a random delivery point at a structure that has already been generated near a hint
 * position or the world spawn, and wraps it in a new zone object. collectCandidates scans a square
 * of chunks and reads only chunks that already have structure starts. It counts each start once,
 * classifies it as sea or land using the two tags, the biome and the box height, and drops starts
 * that fail the player preference or the anchor search. pickRandomZone chooses uniformly among the
 * survivors, and buildEphemeralZone runs the anchor search again to place the zone. No state is
 * kept between calls, so each call rescans and rereads the config.
 */
package com.briberex.genesisutils.delivery;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.config.GenesisServerConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Automatic delivery zones from <em>naturally generated</em> structures (discovered in chunks whose
 * structure starts already exist).
 * <p>Structure <em>type</em> determines sea vs land; existence is only accepted when the bounding box sits
 * on or above ground so underground / completely buried features are not used.</p>
 */
public final class StructureDeliveryService {
    /**
     * Looked up in the structure registry on each scan. A structure in only one of the two tags
     * gets that tag's mode, and one in both is settled by the biome at its center.
     */
    public static final TagKey<Structure> LAND_TAG = TagKey.create(
            Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("genesisutils", "structure_delivery_land"));
    public static final TagKey<Structure> SEA_TAG = TagKey.create(
            Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("genesisutils", "structure_delivery_sea"));

    private StructureDeliveryService() {}

    /**
     * Returns false for a null server; otherwise the result comes from the persisted delivery
     * data's flag.
     */
    public static boolean enabled(MinecraftServer server) {
        return server != null && StructureDeliveryData.get(server).enabled();
    }

    /**
     * Runs the same full scan a pick would, but always centred on the spawn. A later
     * pickRandomZone with a different hint can therefore still return null.
     */
    public static boolean hasCandidates(ServerLevel level, PlayerTransportPreference pref) {
        return !collectCandidates(level, hintOrSpawn(level), pref).isEmpty();
    }

    /**
     * Checks only the overworld, and a null preference is widened to ANY.
     */
    public static boolean hasCandidates(MinecraftServer server, PlayerTransportPreference pref) {
        if (server == null) return false;
        ServerLevel overworld = server.overworld();
        return hasCandidates(overworld, pref == null ? PlayerTransportPreference.ANY : pref);
    }

    /**
     * Returns null when no candidate survives the scan or when the repeated anchor search in
     * buildEphemeralZone finds nothing. A null hint falls back to the spawn.
     */
    public static PermanentDeliveryZone pickRandomZone(
            ServerLevel level,
            DeliveryZoneKind kind,
            BlockPos hint,
            PlayerTransportPreference pref) {
        List<Candidate> candidates = collectCandidates(level, hint == null ? hintOrSpawn(level) : hint, pref);
        if (candidates.isEmpty()) return null;
        // Uniform pick: every deduplicated start has the same chance, whatever its size.
        Candidate chosen = candidates.get(level.getRandom().nextInt(candidates.size()));
        return buildEphemeralZone(level, chosen, kind);
    }

    private static BlockPos hintOrSpawn(ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        return spawn == null ? BlockPos.ZERO : spawn;
    }

    private static List<Candidate> collectCandidates(
            ServerLevel level,
            BlockPos hint,
            PlayerTransportPreference pref) {
        List<Candidate> out = new ArrayList<>();
        if (level == null) return out;
        // The radius is never below 4, so at least 9×9 chunks are read; a config value of 10 gives
        // 21×21 = 441 chunk lookups.
        int radius = Math.max(4, GenesisServerConfig.STRUCTURE_DELIVERY_SEARCH_CHUNKS.get());
        // Converts the block position to chunk coordinates, so block x=100 becomes chunk x=6 (100
        // >> 4).
        ChunkPos center = new ChunkPos(hint == null ? BlockPos.ZERO : hint);
        Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Optional<? extends HolderSet.Named<Structure>> landTag = structures.getTag(LAND_TAG);
        Optional<? extends HolderSet.Named<Structure>> seaTag = structures.getTag(SEA_TAG);
        Set<Long> seenStarts = new HashSet<>();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = center.x + dx;
                int cz = center.z + dz;
                // Only chunks that already reached STRUCTURE_STARTS; nothing is generated or loaded here.
                ChunkAccess chunk = level.getChunkSource().getChunk(cx, cz, ChunkStatus.STRUCTURE_STARTS, false);
                if (chunk == null) continue;
                for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
                    Structure structure = entry.getKey();
                    StructureStart start = entry.getValue();
                    // Invalid or missing starts carry no usable bounding box and are skipped.
                    if (start == null || !start.isValid()) continue;
                    BoundingBox bb = start.getBoundingBox();
                    // Packs the box's minimum corner into one long so that two starts with the
                    // same corner count once; the first one seen wins.
                    long key = ((long) bb.minX() << 42) ^ ((long) bb.minZ() << 21) ^ bb.minY();
                    // Set.add returns false when the key is already present, which marks a
                    // duplicate.
                    if (!seenStarts.add(key)) continue;
                    Holder<Structure> holder = structures.wrapAsHolder(structure);
                    // A null mode means an untagged structure that is neither in an ocean-like
                    // biome nor near the surface, and it is discarded.
                    DeliveryTransportMode mode = classify(holder, landTag, seaTag, level, bb);
                    if (mode == null || !prefMatches(pref, mode)) continue;
                    if (!isEligiblePlacement(level, bb, mode)) continue;
                    ResourceLocation id = structures.getKey(structure);
                    // An unregistered structure is labelled "unknown"; the box is kept so the
                    // anchor can be found again when the zone is built.
                    out.add(new Candidate(id == null ? "unknown" : id.toString(), mode, bb,
                            new BlockPos(bb.getCenter())));
                }
            }
        }
        return out;
    }

    /**
     * A null or ANY preference accepts every mode, AIR narrows to LAND, and every other preference
     * decides through its own matches().
     */
    private static boolean prefMatches(PlayerTransportPreference pref, DeliveryTransportMode mode) {
        if (pref == null || pref == PlayerTransportPreference.ANY) return true;
        // AIR delivery only targets land structures.
        if (pref == PlayerTransportPreference.AIR) return mode == DeliveryTransportMode.LAND;
        return pref.matches(mode);
    }

    /**
     * Order of checks: only in the sea tag gives SEA; only in the land tag gives LAND; in both,
     * the center biome decides. For example, a box centred in a river gives SEA and one centred in
     * plains gives LAND. Untagged structures fall through to the biome and height checks.
     */
    private static DeliveryTransportMode classify(
            Holder<Structure> holder,
            Optional<? extends HolderSet.Named<Structure>> landTag,
            Optional<? extends HolderSet.Named<Structure>> seaTag,
            ServerLevel level,
            BoundingBox bb) {
        boolean inLand = landTag.isPresent() && landTag.get().contains(holder);
        boolean inSea = seaTag.isPresent() && seaTag.get().contains(holder);
        if (inSea && !inLand) return DeliveryTransportMode.SEA;
        if (inLand && !inSea) return DeliveryTransportMode.LAND;
        if (inSea) {
            BlockPos center = new BlockPos(bb.getCenter());
            Holder<Biome> biome = level.getBiome(center);
            if (isOceanic(biome)) return DeliveryTransportMode.SEA;
            return DeliveryTransportMode.LAND;
        }
        if (inLand) return DeliveryTransportMode.LAND;

        // Untagged type: derive from the biome at the center, then from the height of the box.
        BlockPos center = new BlockPos(bb.getCenter());
        Holder<Biome> biome = level.getBiome(center);
        if (isOceanic(biome)) return DeliveryTransportMode.SEA;
        // Untagged structures outside ocean-like biomes are kept only when they look above ground.
        if (looksAboveGround(level, bb)) return DeliveryTransportMode.LAND;
        return null;
    }

    /**
     * Rivers, beaches and stony shores count as well as oceans, so a structure centred on a beach
     * is treated as SEA.
     */
    private static boolean isOceanic(Holder<Biome> biome) {
        return biome.is(Biomes.OCEAN)
                || biome.is(Biomes.DEEP_OCEAN)
                || biome.is(Biomes.COLD_OCEAN)
                || biome.is(Biomes.DEEP_COLD_OCEAN)
                || biome.is(Biomes.FROZEN_OCEAN)
                || biome.is(Biomes.DEEP_FROZEN_OCEAN)
                || biome.is(Biomes.LUKEWARM_OCEAN)
                || biome.is(Biomes.DEEP_LUKEWARM_OCEAN)
                || biome.is(Biomes.WARM_OCEAN)
                || biome.is(Biomes.RIVER)
                || biome.is(Biomes.FROZEN_RIVER)
                || biome.is(Biomes.BEACH)
                || biome.is(Biomes.STONY_SHORE);
    }

    /**
     * looksAboveGround runs here for every land candidate, including tagged ones, which classify
     * never height-checked.
     */
    private static boolean isEligiblePlacement(ServerLevel level, BoundingBox bb, DeliveryTransportMode mode) {
        // Sea structures only need an anchor next to the footprint; land ones must also sit near the surface.
        if (mode == DeliveryTransportMode.SEA) {
            return findAboveGroundAnchor(level, bb) != null;
        }
        return looksAboveGround(level, bb) && findAboveGroundAnchor(level, bb) != null;
    }

    /** Footprint is near surface — not mostly buried underground. */
    private static boolean looksAboveGround(ServerLevel level, BoundingBox bb) {
        BlockPos center = new BlockPos(bb.getCenter());
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, center.getX(), center.getZ());
        // Worked example with a surface of 80 and sea level 63: maxY below 55 is rejected here.
        // Otherwise maxY must reach 68 (surface − 12) or 61 (sea level − 2). So maxY 58 fails and
        // maxY 62 passes.
        if (bb.maxY() < surface - 16 && bb.maxY() < level.getSeaLevel() - 8) return false;
        // Top must reach close to the surface or to sea level.
        return bb.maxY() >= (surface - 12) || bb.maxY() >= level.getSeaLevel() - 2;
    }

    /**
     * Probes run in array order and the first acceptable column wins, so the box center is
     * preferred, then the edges, then the corners, then the wider X probes. The returned position
     * is the heightmap position, so the ground block is the one below it.
     */
    private static BlockPos findAboveGroundAnchor(ServerLevel level, BoundingBox bb) {
        int margin = Math.max(0, GenesisServerConfig.STRUCTURE_DELIVERY_MARGIN.get());
        int[][] probes = {
                {bb.getCenter().getX(), bb.getCenter().getZ()},
                {bb.maxX() + margin, bb.getCenter().getZ()},
                {bb.minX() - margin, bb.getCenter().getZ()},
                {bb.getCenter().getX(), bb.maxZ() + margin},
                {bb.getCenter().getX(), bb.minZ() - margin},
                {bb.maxX() + margin, bb.maxZ() + margin},
                {bb.minX() - margin, bb.minZ() - margin},
                // Wider probes past the X edges.
                {bb.maxX() + margin + 4, bb.getCenter().getZ()},
                {bb.minX() - margin - 4, bb.getCenter().getZ()}
        };
        for (int[] xz : probes) {
            BlockPos surface = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(xz[0], 0, xz[1]));
            // A heightmap at or just above the build floor means the column has no ground, so it
            // is skipped.
            if (surface.getY() <= level.getMinBuildHeight() + 1) continue;
            // Water or lava lies directly under the surface position here.
            if (!level.getFluidState(surface.below()).isEmpty()) {
                // Over fluid: step up to 8 blocks toward the structure center looking for dry, solid ground.
                BlockPos center = new BlockPos(bb.getCenter());
                for (int step = 1; step <= 8; step++) {
                    // signum points each step back toward the center. For a box spanning x 0..20
                    // (center 10) with margin 3, the probe at x=23 tries 22, 21 … 15. For the
                    // center probe both offsets are zero, so the same column is read each time.
                    int dx = Integer.signum(center.getX() - xz[0]) * step;
                    int dz = Integer.signum(center.getZ() - xz[1]) * step;
                    BlockPos inland = level.getHeightmapPos(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            new BlockPos(xz[0] + dx, 0, xz[1] + dz));
                    if (level.getFluidState(inland.below()).isEmpty()
                            && !level.getBlockState(inland.below()).isAir()) {
                        return inland;
                    }
                }
                // No dry ground was found within 8 steps, so the next probe is tried.
                continue;
            }
            // A dry column is accepted only when the block under the surface is not air.
            if (!level.getBlockState(surface.below()).isAir()) {
                return surface;
            }
        }
        return null;
    }

    /**
     * The radius is at least 1 and then capped by MAX_ZONE_RADIUS. For example, 24 with a cap of
     * 16 gives 16 horizontally and max(2, 8) = 8 vertically. The zone gets a fresh random UUID and
     * is only returned, not stored here.
     */
    private static PermanentDeliveryZone buildEphemeralZone(ServerLevel level, Candidate candidate, DeliveryZoneKind kind) {
        BlockPos anchor = findAboveGroundAnchor(level, candidate.box());
        if (anchor == null) return null;
        int radius = Math.max(1, GenesisServerConfig.STRUCTURE_DELIVERY_ZONE_RADIUS.get());
        int max = GenesisServerConfig.MAX_ZONE_RADIUS.get();
        radius = Math.min(radius, max);
        PermanentDeliveryZone zone = new PermanentDeliveryZone(UUID.randomUUID());
        zone.setName("Structure " + shortName(candidate.id));
        zone.setKind(kind == null ? DeliveryZoneKind.BOTH : kind);
        zone.setTransportMode(candidate.mode());
        zone.setDimension(level.dimension().location().toString());
        // The origin is the ground block itself, with an offset of one block up.
        zone.setOrigin(anchor.below());
        zone.setOffset(0, 1, 0);
        zone.setRadii(radius, Math.max(2, radius / 2), radius);
        zone.setActive(true);
        zone.setCdrZoneId(-1);
        GenesisUtilities.LOGGER.info(
                "StructureDelivery picked '{}' [{}] near {} → ephemeral zone ±{} at {}",
                candidate.id, candidate.mode.label(), candidate.box.getCenter(), radius, zone.center());
        return zone;
    }

    /**
     * Strips the namespace, so "minecraft:village_plains" becomes "village_plains"; a null id
     * gives "Structure".
     */
    private static String shortName(String id) {
        if (id == null) return "Structure";
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /**
     * Holds one scan result; box is what buildEphemeralZone uses to search for the anchor again.
     */
    private record Candidate(String id, DeliveryTransportMode mode, BoundingBox box, BlockPos center) {}
}
