/*
 * Builds and sends the packets that open the admin screens, and carries out the admin actions
 * those screens trigger. Listing methods read the per-server stores (GenesisSavedData,
 * PermanentDeliveryData, NationClaimAllowance) and the active NationBridge, flatten the results
 * into ClientScreens entry records, sort them and send them with PacketDistributor. Action methods
 * change the same stores, report the outcome to the admin's action bar and write a log line;
 * status changes also go to DiscordAdminNotifier. setNationTier ends by calling openNms, so the
 * menu is rebuilt from the new tier data.
 */
package com.briberex.genesisutils.command;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.delivery.PermanentDeliveryData;
import com.briberex.genesisutils.delivery.PermanentDeliveryZone;
import com.briberex.genesisutils.discord.DiscordAdminNotifier;
import com.briberex.genesisutils.economy.NationClaimAllowance;
import com.briberex.genesisutils.nation.NationBridge;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationInfo;
import com.briberex.genesisutils.nation.NationTier;
import com.briberex.genesisutils.nation.NationTierData;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.OpenAdminDeliveryListPayload;
import com.briberex.genesisutils.network.OpenAdminNationDetailPayload;
import com.briberex.genesisutils.network.OpenAdminNationListPayload;
import com.briberex.genesisutils.network.OpenAdminNmsPayload;
import com.briberex.genesisutils.network.OpenStructureDamageLogPayload;
import com.briberex.genesisutils.zone.StructureRecord;
import com.briberex.genesisutils.zone.StructureStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side helpers that open the dedicated admin GUIs.
 */
public final class AdminUiService {

    /**
     * No instances are created; every member is static and gets its server state from the player
     * passed in.
     */
    private AdminUiService() {}

    /** Opens the nation list menu (pending counts). */
    public static void openNationList(ServerPlayer player) {
        NationBridge nations = NationBridges.get();
        GenesisSavedData data = GenesisSavedData.get(player.server);
        // Counts of PENDING structures keyed by nation id, as kept by the saved data.
        Map<UUID, Integer> pendingCounts = data.pendingCountsByNation();

        // Name-based fallback for pending counts that aren't found by nation id.
        Map<String, Integer> pendingByName = new HashMap<>();
        // Also counts PENDING records by lowercased nation name, so records whose id lookup gives
        // nothing can still be matched by name.
        for (var rec : data.all()) {
            if (rec.getStatus() == StructureStatus.PENDING) {
                // Lowercasing makes the later lookup ignore case, so "Avalon" and "AVALON" both
                // add to the "avalon" bucket.
                String key = rec.getNationName() == null ? "" : rec.getNationName().toLowerCase();
                pendingByName.merge(key, 1, Integer::sum);
            }
        }

        List<ClientScreens.NationListEntry> entries = new ArrayList<>();
        // Holds ids already listed from the bridge, so the second loop only adds nations that have
        // pending records under an id the bridge does not return.
        java.util.Set<UUID> seen = new java.util.HashSet<>();
        for (NationInfo n : nations.listNations()) {
            int pending = pendingCounts.getOrDefault(n.id(), 0);
            // The name count is used only when the id count is zero, so the two are never added
            // together. With 2 pending by id the entry shows 2; with 0 by id and 3 matching by
            // name it shows 3.
            if (pending == 0 && n.name() != null) {
                pending = pendingByName.getOrDefault(n.name().toLowerCase(), 0);
            }
            entries.add(new ClientScreens.NationListEntry(n.id(), n.name(), pending));
            seen.add(n.id());
        }

        for (Map.Entry<UUID, Integer> entry : pendingCounts.entrySet()) {
            if (seen.contains(entry.getKey())) continue;
            // The name comes from the first record tagged with this id. "Unknown Nation" is used
            // only when the saved data returns no record for it.
            String fallbackName = data.forNation(entry.getKey()).stream()
                    .findFirst()
                    .map(StructureRecord::getNationName)
                    .orElse("Unknown Nation");
            entries.add(new ClientScreens.NationListEntry(entry.getKey(), fallbackName, entry.getValue()));
        }

        // The final order ignores case, so bridge nations and id-only nations are mixed together
        // alphabetically.
        entries.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name(), b.name()));
        PacketDistributor.sendToPlayer(player, new OpenAdminNationListPayload(entries));
    }

    /** Opens a nation detail menu with structure lists. */
    public static void openNationDetail(ServerPlayer player, UUID nationId) {
        NationBridge nations = NationBridges.get();
        GenesisSavedData data = GenesisSavedData.get(player.server);

        // The nation is resolved in three steps: the bridge first, then the id and name from the
        // first record tagged with nationId, then a placeholder with the requested id.
        NationInfo nation = nations.findNation(nationId).orElseGet(() ->
                data.forNation(nationId).stream()
                        .findFirst()
                        .map(r -> new NationInfo(r.getNationId(), r.getNationName()))
                        .orElse(new NationInfo(nationId, "Unknown Nation")));

        // Combine nation-tagged records with name-matched records so pendings still show.
        LinkedHashMap<UUID, StructureRecord> recsById = new LinkedHashMap<>();
        // Records tagged with the id go in first. A LinkedHashMap keyed by record id keeps their
        // order and stops the name pass from adding any of them a second time.
        for (StructureRecord r : data.forNation(nationId)) {
            recsById.put(r.getId(), r);
        }
        // The second pass adds records whose stored nation name matches case-insensitively and
        // that are not DESTROYED. This catches pending records saved under a different or missing
        // id.
        for (StructureRecord r : data.all()) {
            if (recsById.containsKey(r.getId())) continue;
            if (r.getStatus() == StructureStatus.DESTROYED) continue;
            if (nation.name() != null && nation.name().equalsIgnoreCase(r.getNationName())) {
                recsById.put(r.getId(), r);
            }
        }
        List<StructureRecord> records = new ArrayList<>(recsById.values());

        Map<String, Integer> perType = new LinkedHashMap<>();
        List<ClientScreens.StructureEntry> pending = new ArrayList<>();
        List<ClientScreens.StructureEntry> approved = new ArrayList<>();
        // Every non-destroyed record is counted, but only PENDING and APPROVED records are listed.
        // For example, 2 pending, 1 approved, 1 rejected and 1 destroyed give registered 4, two
        // pending entries and one approved entry. The rejected record counts toward registered and
        // perType but appears in neither list.
        int registered = 0;
        for (StructureRecord r : records) {
            // DESTROYED records can still come from the id-tagged pass, so they are filtered again
            // here.
            if (r.getStatus() == StructureStatus.DESTROYED) continue;
            registered++;
            // perType keeps type labels in the order they are first seen, and each label's value
            // is its record count.
            perType.merge(r.typeLabel(), 1, Integer::sum);
            ClientScreens.StructureEntry entry = toEntry(r);
            if (r.getStatus() == StructureStatus.PENDING) {
                pending.add(entry);
            } else if (r.getStatus() == StructureStatus.APPROVED) {
                approved.add(entry);
            }
        }

        // Members and chunks are looked up with the requested nationId even when the name came
        // from a fallback.
        List<String> members = nations.memberNames(nationId);
        int chunks = nations.claimedChunkCount(nationId);

        PacketDistributor.sendToPlayer(player, new OpenAdminNationDetailPayload(
                nation.id(), nation.name(), registered, chunks,
                perType, members, pending, approved));
    }

    /** Updates a structure's status and logs the change. */
    public static void setStatus(ServerPlayer player, UUID structureId, StructureStatus status) {
        GenesisSavedData data = GenesisSavedData.get(player.server);
        // The actor name is taken once and used for the reviewer stamp, the log line and the
        // Discord notice.
        String actor = player.getGameProfile().getName();
        // Reviewer id, name and time are written to the record before data.setStatus runs. This
        // happens only for APPROVED and REJECTED; other statuses leave earlier reviewer fields as
        // they were.
        data.get(structureId).ifPresent(r -> {
            if (status == StructureStatus.APPROVED || status == StructureStatus.REJECTED) {
                r.setReviewedBy(player.getUUID());
                r.setReviewedByName(actor);
                r.setReviewedAt(System.currentTimeMillis());
            }
        });
        // The boolean returned by data.setStatus decides which action-bar message is shown. The
        // log line and Discord notice are sent only on success.
        if (data.setStatus(structureId, status)) {
            player.displayClientMessage(Component.literal("Structure marked " + status.name()), true);
            // The record is fetched again after the change so the log and notice see its current
            // state. The log shortens the id to its first 8 characters.
            data.get(structureId).ifPresent(r -> {
                GenesisUtilities.LOGGER.info("Structure {} ({}) marked {} by {} at {},{},{}",
                        r.getId().toString().substring(0, 8), r.typeLabel(), status.name(),
                        actor, r.getOrigin().getX(), r.getOrigin().getY(), r.getOrigin().getZ());
                DiscordAdminNotifier.structureStatusChanged(player.server, r, status, actor);
            });
        } else {
            player.displayClientMessage(Component.literal("Structure not found"), true);
        }
    }

    /** Teleports an admin to a structure's stored origin (dimension-aware). */
    public static void teleportToStructure(ServerPlayer player, UUID structureId) {
        GenesisSavedData data = GenesisSavedData.get(player.server);
        StructureRecord record = data.get(structureId).orElse(null);
        // DESTROYED structures are treated as missing and cannot be teleported to.
        if (record == null || record.getStatus() == StructureStatus.DESTROYED) {
            player.displayClientMessage(Component.literal("Structure not found."), true);
            return;
        }

        // tryParse returns null for a malformed dimension string instead of throwing, and that
        // case is reported separately.
        net.minecraft.resources.ResourceLocation dimId = net.minecraft.resources.ResourceLocation.tryParse(record.getDimension());
        if (dimId == null) {
            player.displayClientMessage(Component.literal("Invalid structure dimension."), true);
            return;
        }

        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimId);
        // getLevel returns null when no level with that key exists on this server.
        ServerLevel targetLevel = player.server.getLevel(key);
        if (targetLevel == null) {
            player.displayClientMessage(Component.literal("Dimension not loaded: " + record.getDimension()), true);
            return;
        }

        // The offsets centre the player on the origin block and place their feet one block above
        // it. For example, origin (10, 64, -3) gives (10.5, 65.0, -2.5).
        double x = record.getOrigin().getX() + 0.5;
        double y = record.getOrigin().getY() + 1.0;
        double z = record.getOrigin().getZ() + 0.5;

        // The admin's current yaw and pitch are kept through the teleport.
        player.teleportTo(targetLevel, x, y, z, player.getYRot(), player.getXRot());
        player.displayClientMessage(Component.literal(
                "Teleported to " + record.typeLabel() + " at " + record.getOrigin().getX() + ", "
                        + record.getOrigin().getY() + ", " + record.getOrigin().getZ()), true);
    }

    // --- Delivery marker management ---

    /** Opens the delivery-marker manager menu listing every permanent delivery zone. */
    public static void openDeliveryList(ServerPlayer player) {
        PermanentDeliveryData data = PermanentDeliveryData.get(player.server);
        List<ClientScreens.DeliveryEntry> entries = new ArrayList<>();
        for (PermanentDeliveryZone z : data.all()) {
            net.minecraft.core.BlockPos o = z.origin();
            // Each zone is flattened into a client entry: kind and transport mode become display
            // labels, and the origin becomes separate x, y, z values.
            entries.add(new ClientScreens.DeliveryEntry(
                    z.id(), z.name(), z.kind().label(), z.transportMode().label(),
                    z.dimension(), o.getX(), o.getY(), o.getZ(),
                    z.radiusX(), z.radiusY(), z.radiusZ(), z.active()));
        }
        // Entries are sorted by name ignoring case, with the origin x coordinate breaking ties
        // between zones that share a name.
        entries.sort(java.util.Comparator
                .comparing(ClientScreens.DeliveryEntry::name, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(ClientScreens.DeliveryEntry::x));
        PacketDistributor.sendToPlayer(player, new OpenAdminDeliveryListPayload(entries));
    }

    /** Teleports the admin to a delivery marker's origin (dimension-aware). */
    public static void teleportToDelivery(ServerPlayer player, UUID deliveryId) {
        PermanentDeliveryData data = PermanentDeliveryData.get(player.server);
        PermanentDeliveryZone zone = data.find(deliveryId).orElse(null);
        if (zone == null) {
            player.displayClientMessage(Component.literal("Delivery zone not found."), true);
            return;
        }

        // The checks match teleportToStructure: a malformed dimension and an unloaded dimension
        // each stop the teleport with their own message.
        net.minecraft.resources.ResourceLocation dimId = net.minecraft.resources.ResourceLocation.tryParse(zone.dimension());
        if (dimId == null) {
            player.displayClientMessage(Component.literal("Invalid delivery zone dimension."), true);
            return;
        }

        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimId);
        ServerLevel targetLevel = player.server.getLevel(key);
        if (targetLevel == null) {
            player.displayClientMessage(Component.literal("Dimension not loaded: " + zone.dimension()), true);
            return;
        }

        net.minecraft.core.BlockPos origin = zone.origin();
        // The same +0.5 / +1.0 / +0.5 offsets place the admin standing on top of the marker's
        // origin block.
        player.teleportTo(targetLevel, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        player.displayClientMessage(Component.literal(
                "Teleported to delivery marker \"" + zone.name() + "\" at "
                        + origin.getX() + ", " + origin.getY() + ", " + origin.getZ()), true);
    }

    /**
     * Deletes a delivery marker fully: unregisters its CDR zone, removes the
     * persistent record, and removes the placed marker/placeholder block. Logs
     * the deletion.
     */
    public static void deleteDeliveryZone(ServerPlayer player, UUID deliveryId) {
        PermanentDeliveryData data = PermanentDeliveryData.get(player.server);
        PermanentDeliveryZone zone = data.find(deliveryId).orElse(null);
        if (zone == null) {
            player.displayClientMessage(Component.literal("Delivery zone not found."), true);
            return;
        }

        // level stays null if the dimension id is malformed or not loaded. In that case the record
        // is still removed, but zone unregistering and block removal are skipped.
        ServerLevel level = null;
        net.minecraft.resources.ResourceLocation dimId = net.minecraft.resources.ResourceLocation.tryParse(zone.dimension());
        if (dimId != null) {
            level = player.server.getLevel(ResourceKey.create(
                    Registries.DIMENSION, dimId));
        }

        // Unregister the integration zone first.
        if (level != null && zone.cdrZoneId() >= 0) {
            // The integration zone is unregistered only when the level is available and the stored
            // zone id is non-negative.
            com.briberex.genesisutils.delivery.DeliveryRequiredBridge.removeZone(level, zone.cdrZoneId());
        }

        // Name and origin are read before the record is removed and are used afterwards for the
        // block cleanup, the log and the message.
        String name = zone.name();
        net.minecraft.core.BlockPos origin = zone.origin();
        data.remove(deliveryId);

        // Remove the placed marker/placeholder block at its origin.
        if (level != null) {
            net.minecraft.world.level.block.state.BlockState st = level.getBlockState(origin);
            // The block is cleared only if it is one of the four delivery marker blocks, so
            // anything else now at the origin is left alone.
            if (st.is(com.briberex.genesisutils.registry.ModBlocks.DELIVERY_MARKER.get())
                    || st.is(com.briberex.genesisutils.registry.ModBlocks.AUTO_DELIVERY_ZONE_AIR.get())
                    || st.is(com.briberex.genesisutils.registry.ModBlocks.AUTO_DELIVERY_ZONE_SEA.get())
                    || st.is(com.briberex.genesisutils.registry.ModBlocks.AUTO_DELIVERY_ZONE_LAND.get())) {
                // UPDATE_ALL notifies neighbouring blocks and sends the change to clients.
                level.setBlock(origin, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        GenesisUtilities.LOGGER.info(
                "Delivery zone {} ({}) deleted by {} at {},{},{} ({})",
                deliveryId.toString().substring(0, 8), name,
                player.getGameProfile().getName(),
                origin.getX(), origin.getY(), origin.getZ(), zone.dimension());
        player.displayClientMessage(Component.literal("Deleted delivery zone \"" + name + "\"."), true);
    }

    // --- NMS ---

    /**
     * Opens the NMS menu: every known nation with its member count, allowance
     * tier, current/max chunks, and the tier formula.
     */
    public static void openNms(ServerPlayer player) {
        NationBridge nations = NationBridges.get();
        List<ClientScreens.NmsNationEntry> entries = new ArrayList<>();
        for (NationInfo n : nations.listNations()) {
            // A snapshot per nation supplies its tier, member count and the free, purchaseable and
            // total chunk limits.
            NationClaimAllowance.Snapshot s = NationClaimAllowance.forNation(player.server, n);
            entries.add(new ClientScreens.NmsNationEntry(
                    n.id(),
                    n.name(),
                    s.tier().name(),
                    s.tier().displayName(),
                    s.tier().describeFormula(),
                    s.members(),
                    nations.claimedChunkCount(n.id()),
                    s.freeAllowance(),
                    s.purchaseableMax(),
                    s.totalMax()));
        }
        // The list is sorted by nation name ignoring case, as in the nation list menu.
        entries.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name(), b.name()));
        PacketDistributor.sendToPlayer(player, new OpenAdminNmsPayload(entries));
    }

    /**
     * Sets a nation's tier from the given tier id and refreshes the NMS menu.
     */
    public static void setNationTier(ServerPlayer player, UUID nationId, String tierId) {
        // A null id returns without a message and without reopening the menu.
        if (nationId == null) {
            return;
        }
        NationTier tier = NationTier.fromId(tierId);
        // The tier is stored per nation id in NationTierData, which openNms reads again through
        // NationClaimAllowance.
        NationTierData.get(player.server).setTier(nationId, tier);

        NationBridge nations = NationBridges.get();
        // For display, the name falls back to the first 8 characters of the id when the bridge
        // does not know the nation.
        String name = nations.findNation(nationId)
                .map(NationInfo::name)
                .orElse(nationId.toString().substring(0, 8));
        player.displayClientMessage(Component.literal(
                "NMS: " + name + " → " + tier.displayName() + " (" + tier.describeFormula() + ")"), true);
        GenesisUtilities.LOGGER.info(
                "NMS tier set: {} ({}) → {} by {}",
                name, nationId, tier.name(), player.getGameProfile().getName());

        // Refresh the menu so the new tier/max is visible immediately.
        openNms(player);
    }

    /**
     * Opens the detailed damage chronicle for a structure.
     */
    public static void openStructureDamageLog(ServerPlayer player, UUID structureId, UUID nationId) {
        GenesisSavedData data = GenesisSavedData.get(player.server);
        StructureRecord record = data.get(structureId).orElse(null);
        // DESTROYED structures are reported as missing, the same way teleportToStructure does.
        if (record == null || record.getStatus() == StructureStatus.DESTROYED) {
            player.displayClientMessage(Component.literal("Structure not found."), true);
            return;
        }
        
        // nationId is passed through from the caller, not read from the record. The damage log is
        // sent as an unmodifiable copy taken at send time.
        PacketDistributor.sendToPlayer(player, new OpenStructureDamageLogPayload(
            record.getId(),
            nationId,
            record.typeLabel(),
            record.getNationName() == null ? "Unknown" : record.getNationName(),
            record.destroyedPercentLabel(),
            record.damageCategory().displayName(),
            record.getBlocksDamaged(),
            record.originalBlockCount(),
            List.copyOf(record.getDamageLog())
        ));
    }

    /**
     * The block count is the sum of all counts in the building makeup; for example, makeup counts
     * of 40 and 25 give 65. The rest of the fields are copied from the record as they are.
     */
    private static ClientScreens.StructureEntry toEntry(StructureRecord r) {
        int blocks = r.getBuildingMakeup().values().stream().mapToInt(Integer::intValue).sum();
        return new ClientScreens.StructureEntry(
                r.getId(), r.typeLabel(), r.getStatus().name(), blocks,
                r.getOrigin().getX(), r.getOrigin().getY(), r.getOrigin().getZ(),
                r.getDimension(),
                r.damageCount());
    }
}
