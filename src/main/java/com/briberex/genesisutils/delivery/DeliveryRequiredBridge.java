/*
 * Connects an optional delivery mod, detected by its mod id, to this mod's own permanent delivery
 * and pickup zones. When the gate is on, contract corners, pickup centres and surface destinations
 * are moved into a chosen zone. pickZone makes that choice through the structure delivery service
 * when it is enabled, and otherwise takes the nearest matching stored zone in the same dimension,
 * filtered by the player preference held in DeliveryRedirectContext. findSpawnPad picks the spawn
 * position inside the zone: random columns first, then fixed offsets, then a clamped fallback. The
 * other mod's saved data is reached only by reflection, and any failure there is logged at debug
 * and treated as absent.
 */
package com.briberex.genesisutils.delivery;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.config.GenesisServerConfig;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

public final class DeliveryRequiredBridge {
   public static final String MOD_ID = "createdeliveryrequired";
   /**
    * These are half-extents, not sizes: X and Z of 2 span -2..2 (5 blocks), and Y of 3 spans 0..3
    * (4 layers) in hasClearFootprint.
    */
   private static final int SPAWN_CLEAR_X = 2;
   private static final int SPAWN_CLEAR_Y = 3;
   private static final int SPAWN_CLEAR_Z = 2;

   private DeliveryRequiredBridge() {
   }

   public static boolean isLoaded() {
      return ModList.get().isLoaded(MOD_ID);
   }

   public static boolean gateEnabled() {
      return isLoaded() && GenesisServerConfig.DELIVERY_REQUIRE_DESIGNATED_ZONES.get();
   }

   /**
    * Loads the other mod's saved-data class by name and calls its static get(ServerLevel) by
    * reflection. Any exception (class not found, no such method, failed invoke) is logged at debug
    * and gives null, as do an unloaded mod or a null level.
    */
   public static Object savedData(ServerLevel level) {
      if (isLoaded() && level != null) {
         try {
            Class<?> clazz = Class.forName("io.github.ildimas.createdelivery.delivery.DeliveryZonesSavedData");
            Method get = clazz.getMethod("get", ServerLevel.class);
            return get.invoke(null, level);
         } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("CDR SavedData lookup failed: {}", e.toString());
            return null;
         }
      } else {
         return null;
      }
   }

   public static void removeZone(ServerLevel level, int zoneId) {
      // A negative id means the zone has no link; cleanupLegacyEmptyZones writes -1 for that. No
      // lookup is done in this case.
      if (zoneId < 0) {
         return;
      }
      Object data = savedData(level);
      if (data == null) {
         return;
      }
      try {
         Method removeZone = data.getClass().getMethod("removeZone", int.class);
         removeZone.invoke(data, zoneId);
      } catch (Exception e) {
         GenesisUtilities.LOGGER.debug("Failed to remove CDR zone {}: {}", zoneId, e.toString());
      }
   }

   /**
    * The three results mean different things. Null means the gate is off and the caller keeps its
    * own corners. An empty array means no matching zone exists. Otherwise a two-element array
    * {min, max} of the chosen zone is returned. The selection hint is the midpoint of the original
    * corners.
    */
   public static BlockPos[] redirectContractCorners(ServerLevel level, BlockPos originalMin, BlockPos originalMax) {
      if (!gateEnabled()) {
         return null;
      }
      PermanentDeliveryZone zone = pickZone(level, DeliveryZoneKind.DELIVERY, midpoint(originalMin, originalMax));
      if (zone == null) {
         return new BlockPos[0];
      }
      GenesisUtilities.LOGGER.info(
         "Redirected CDR contract delivery into permanent zone '{}' [{} / {} -> {}]",
         zone.name(),
         zone.transportMode().label(),
         zone.min(),
         zone.max());
      return new BlockPos[]{zone.min(), zone.max()};
   }

   /**
    * With the gate off, the original centre is returned unchanged, and null means no pickup zone
    * matched. If the original centre is already a usable spawn inside the chosen zone it is kept,
    * so a pickup only moves when it has to.
    */
   public static BlockPos redirectPickupCenter(ServerLevel level, BlockPos originalCenter) {
      if (!gateEnabled()) {
         return originalCenter;
      }
      PermanentDeliveryZone zone = pickZone(level, DeliveryZoneKind.PICKUP, originalCenter);
      if (zone == null) {
         return null;
      }
      if (isUsableSpawn(level, zone, originalCenter)) {
         return originalCenter;
      }
      BlockPos pad = findSpawnPad(level, zone);
      GenesisUtilities.LOGGER.info(
         "Redirected CDR market pickup into permanent zone '{}' ({}) at {} (marker at {})",
         zone.name(),
         zone.transportMode().label(),
         pad,
         zone.origin());
      return pad;
   }

   /**
    * Returns null both when the gate is off or kind is null and when no zone matches. Otherwise it
    * returns a spawn pad found by findSpawnPad.
    */
   public static BlockPos redirectSurfaceDestination(ServerLevel level, BlockPos hint, DeliveryZoneKind kind) {
      if (gateEnabled() && kind != null) {
         PermanentDeliveryZone zone = pickZone(level, kind, hint);
         if (zone == null) {
            return null;
         }
         BlockPos pad = findSpawnPad(level, zone);
         GenesisUtilities.LOGGER.info(
            "Redirected CDR {} destination into permanent zone '{}' ({}) at {}",
            kind.name().toLowerCase(),
            zone.name(),
            zone.transportMode().label(),
            pad);
         return pad;
      }
      return null;
   }

   public static boolean hasDeliveryZones(MinecraftServer server) {
      // In structure mode this ignores the kind and checks candidates for ANY preference, so it
      // gives the same answer as hasPickupZones.
      if (StructureDeliveryService.enabled(server)) {
         return StructureDeliveryService.hasCandidates(server, PlayerTransportPreference.ANY);
      }
      return PermanentDeliveryData.get(server).hasDeliveryZones();
   }

   public static boolean hasPickupZones(MinecraftServer server) {
      if (StructureDeliveryService.enabled(server)) {
         return StructureDeliveryService.hasCandidates(server, PlayerTransportPreference.ANY);
      }
      return PermanentDeliveryData.get(server).hasPickupZones();
   }

   public static boolean hasDeliveryZonesFor(ServerPlayer player) {
      return hasMatchingZones(player, DeliveryZoneKind.DELIVERY);
   }

   public static boolean hasPickupZonesFor(ServerPlayer player) {
      return hasMatchingZones(player, DeliveryZoneKind.PICKUP);
   }

   public static boolean structureDeliveryEnabled(MinecraftServer server) {
      return StructureDeliveryService.enabled(server);
   }

   /**
    * A null player gets ANY. Otherwise the stored per-player preference for the given kind is
    * returned.
    */
   public static PlayerTransportPreference preferenceFor(ServerPlayer player, DeliveryZoneKind kind) {
      if (player == null) {
         return PlayerTransportPreference.ANY;
      }
      PlayerDeliveryPrefsData data = PlayerDeliveryPrefsData.get(player.server);
      return kind == DeliveryZoneKind.PICKUP ? data.pickupPref(player.getUUID()) : data.deliveryPref(player.getUUID());
   }

   private static boolean hasMatchingZones(ServerPlayer player, DeliveryZoneKind kind) {
      if (player == null) {
         return false;
      }
      PlayerTransportPreference pref = preferenceFor(player, kind);
      // Structure mode checks candidates in the player's current level. Stored mode checks the
      // active zones of every dimension, because unlike pickZone it does not filter by dimension.
      if (StructureDeliveryService.enabled(player.server)) {
         ServerLevel level = player.serverLevel();
         return StructureDeliveryService.hasCandidates(level, pref);
      }
      PermanentDeliveryData data = PermanentDeliveryData.get(player.server);
      List<PermanentDeliveryZone> zones = kind == DeliveryZoneKind.PICKUP ? data.activePickup() : data.activeDelivery();
      return zones.stream().anyMatch(z -> pref.matches(z.transportMode()));
   }

   /**
    * Every stored zone with a non-negative id has its zone removed from the other mod's data, in
    * the level whose dimension id string equals the zone's dimension. The id is then set to -1 and
    * counted, even when no level matched or the removal failed.
    */
   public static void cleanupLegacyEmptyZones(MinecraftServer server) {
      if (!isLoaded()) {
         return;
      }
      PermanentDeliveryData data = PermanentDeliveryData.get(server);
      int removed = 0;
      for (PermanentDeliveryZone zone : data.all()) {
         if (zone.cdrZoneId() < 0) {
            continue;
         }
         for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(zone.dimension())) {
               removeZone(level, zone.cdrZoneId());
               break;
            }
         }
         zone.setCdrZoneId(-1);
         removed++;
      }
      // The data is marked dirty only when at least one link was cleared, so an unchanged store is
      // not rewritten.
      if (removed > 0) {
         data.setDirty();
         GenesisUtilities.LOGGER.info("Cleared {} legacy empty CDR zone link(s) from Delivery Markers", removed);
      }
   }

   /**
    * Structure mode hands the choice to a random pick. Stored mode keeps active zones of the given
    * kind in this dimension that match the preference, and returns the one whose centre is closest
    * to the hint by Manhattan distance; a null hint counts as the origin. Example: with hint
    * (0,64,0), centres (10,64,0) at distance 10 and (-3,70,2) at 3+6+2=11 give the first zone. On
    * a tie, the zone listed first wins.
    */
   private static PermanentDeliveryZone pickZone(ServerLevel level, DeliveryZoneKind kind, BlockPos hint) {
      PlayerTransportPreference pref = preferenceFromContext(level.getServer(), kind);
      if (StructureDeliveryService.enabled(level.getServer())) {
         return StructureDeliveryService.pickRandomZone(level, kind, hint, pref);
      }
      PermanentDeliveryData data = PermanentDeliveryData.get(level);
      String dim = level.dimension().location().toString();
      List<PermanentDeliveryZone> candidates = (kind == DeliveryZoneKind.PICKUP ? data.activePickup() : data.activeDelivery())
         .stream()
         .filter(z -> z.dimension().equals(dim))
         .filter(z -> pref.matches(z.transportMode()))
         .toList();
      if (candidates.isEmpty()) {
         return null;
      }
      BlockPos safeHint = hint != null ? hint : BlockPos.ZERO;
      return candidates.stream()
         .min((a, b) -> Integer.compare(a.center().distManhattan(safeHint), b.center().distManhattan(safeHint)))
         .orElse(candidates.getFirst());
   }

   /**
    * The player id comes from DeliveryRedirectContext. A missing id or a null server gives ANY.
    */
   private static PlayerTransportPreference preferenceFromContext(MinecraftServer server, DeliveryZoneKind kind) {
      UUID playerId = DeliveryRedirectContext.playerId();
      if (playerId == null || server == null) {
         return PlayerTransportPreference.ANY;
      }
      PlayerDeliveryPrefsData data = PlayerDeliveryPrefsData.get(server);
      return kind == DeliveryZoneKind.PICKUP ? data.pickupPref(playerId) : data.deliveryPref(playerId);
   }

   private static BlockPos findSpawnPad(ServerLevel level, PermanentDeliveryZone zone) {
      RandomSource random = level.getRandom();
      BlockPos marker = zone.origin();
      BlockPos zoneCenter = zone.center();
      BlockPos min = zone.min();
      BlockPos max = zone.max();
      // The sizes count both bounds, and the floor of 1 keeps nextInt's bound positive. Example: x
      // from 10 to 14 gives 5 columns, 10..14.
      int sizeX = Math.max(1, max.getX() - min.getX() + 1);
      int sizeZ = Math.max(1, max.getZ() - min.getZ() + 1);
      // Each of the 64 attempts takes the first free block above the motion-blocking surface of a
      // random column, ignoring leaves.
      for (int attempt = 0; attempt < 64; attempt++) {
         int x = min.getX() + random.nextInt(sizeX);
         int z = min.getZ() + random.nextInt(sizeZ);
         BlockPos surface = level.getHeightmapPos(
            net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            new BlockPos(x, 0, z));
         // A surface above max or below min, such as a roof over the zone or a zone underground,
         // is replaced by a search for air over solid ground that starts at the centre's Y clamped
         // into the zone.
         if (surface.getY() < min.getY() || surface.getY() > max.getY()) {
            surface = new BlockPos(x, clamp(zoneCenter.getY(), min.getY(), max.getY()), z);
            surface = snapToAirAboveSolid(level, surface, min.getY(), max.getY());
         }
         if (isUsableSpawn(level, zone, surface)) {
            return surface;
         }
      }
      // The offsets are tried in order from the zone centre. An offset that leaves the zone is
      // skipped before any world lookup.
      int[][] offsets = new int[][]{
         {2, 0, 0},
         {-2, 0, 0},
         {0, 0, 2},
         {0, 0, -2},
         {3, 0, 3},
         {-3, 0, -3},
         {4, 0, 0},
         {0, 0, 4}
      };
      for (int[] o : offsets) {
         BlockPos candidate = zoneCenter.offset(o[0], o[1], o[2]);
         if (!zone.contains(candidate)) {
            continue;
         }
         BlockPos surface = level.getHeightmapPos(
            net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            new BlockPos(candidate.getX(), 0, candidate.getZ()));
         if (surface.getY() < min.getY() || surface.getY() > max.getY()) {
            surface = snapToAirAboveSolid(level, candidate, min.getY(), max.getY());
         }
         if (!surface.equals(marker) && zone.contains(surface) && isUsableSpawn(level, zone, surface)) {
            return surface;
         }
      }
      // This last resort is not checked for clearance. It uses the centre if that is inside the
      // zone and not the marker; otherwise it uses the centre shifted +2 on X, clamped into the
      // zone. If that still lands on the marker, +2 on Z is used when it is inside the zone.
      BlockPos fallback = zoneCenter;
      if (!zone.contains(fallback) || fallback.equals(marker)) {
         fallback = new BlockPos(
            clamp(zoneCenter.getX() + 2, min.getX(), max.getX()),
            clamp(zoneCenter.getY(), min.getY(), max.getY()),
            clamp(zoneCenter.getZ(), min.getZ(), max.getZ()));
      }
      if (fallback.equals(marker) && zone.contains(zoneCenter.offset(0, 0, 2))) {
         fallback = zoneCenter.offset(0, 0, 2);
      }
      GenesisUtilities.LOGGER.warn("Using fallback spawn pad {} in permanent zone '{}' — clear space may be limited", fallback, zone.name());
      return fallback;
   }

   /**
    * Rejects null, positions outside the zone, the marker itself and anything within Manhattan
    * distance 1 of it. Example: with the marker at (0,64,0), (1,64,0) at distance 1 is rejected
    * and (1,64,1) at distance 2 passes on to the footprint check.
    */
   private static boolean isUsableSpawn(ServerLevel level, PermanentDeliveryZone zone, BlockPos pos) {
      if (pos == null || !zone.contains(pos) || pos.equals(zone.origin())) {
         return false;
      }
      if (pos.distManhattan(zone.origin()) < 2) {
         return false;
      }
      return hasClearFootprint(level, pos);
   }

   // Requires a 5x4x5 box of passable blocks above the position and solid ground beneath it.
   private static boolean hasClearFootprint(ServerLevel level, BlockPos origin) {
      for (int dx = -SPAWN_CLEAR_X; dx <= SPAWN_CLEAR_X; dx++) {
         for (int dy = 0; dy <= SPAWN_CLEAR_Y; dy++) {
            for (int dz = -SPAWN_CLEAR_Z; dz <= SPAWN_CLEAR_Z; dz++) {
               BlockPos p = origin.offset(dx, dy, dz);
               BlockState state = level.getBlockState(p);
               // A block counts as an obstacle only if it is not air, is not replaceable by state
               // or by tag, and has a collision shape. Blocks with an empty collision shape
               // therefore pass.
               if (!state.isAir() && !state.canBeReplaced() && !state.is(BlockTags.REPLACEABLE) && !state.getCollisionShape(level, p).isEmpty()) {
                  return false;
               }
            }
         }
      }
      BlockPos below = origin.below();
      BlockState ground = level.getBlockState(below);
      // The block below must be non-air and have a non-empty collision shape, so the spawn stands
      // on real ground.
      return !ground.isAir() && !ground.getCollisionShape(level, below).isEmpty();
   }

   /**
    * Scans upward from the start Y clamped into range up to maxY, then downward to minY, for the
    * first air block above a colliding block. If none is found, it returns the column at the
    * clamped start Y.
    */
   private static BlockPos snapToAirAboveSolid(ServerLevel level, BlockPos start, int minY, int maxY) {
      int x = start.getX();
      int z = start.getZ();
      for (int y = clamp(start.getY(), minY, maxY); y <= maxY; y++) {
         BlockPos pos = new BlockPos(x, y, z);
         BlockPos below = pos.below();
         if (level.getBlockState(pos).isAir()
            && !level.getBlockState(below).isAir()
            && !level.getBlockState(below).getCollisionShape(level, below).isEmpty()) {
            return pos;
         }
      }
      for (int y = clamp(start.getY(), minY, maxY); y >= minY; y--) {
         BlockPos pos = new BlockPos(x, y, z);
         BlockPos below = pos.below();
         if (level.getBlockState(pos).isAir()
            && !level.getBlockState(below).isAir()
            && !level.getBlockState(below).getCollisionShape(level, below).isEmpty()) {
            return pos;
         }
      }
      return new BlockPos(x, clamp(start.getY(), minY, maxY), z);
   }

   private static BlockPos midpoint(BlockPos a, BlockPos b) {
      // Integer division truncates toward zero. Example: x values -3 and 0 give -3/2 = -1.
      return new BlockPos((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2, (a.getZ() + b.getZ()) / 2);
   }

   private static int clamp(int value, int min, int max) {
      return Math.max(min, Math.min(max, value));
   }
}
