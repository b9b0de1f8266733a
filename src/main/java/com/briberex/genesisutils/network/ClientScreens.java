/*
 * Holds the value records that client screens are filled from, plus static replaceable hooks: one
 * per screen-opening payload, one for nametag sync and one for clearing a zone preview. Every hook
 * starts as an empty lambda. The register methods each replace a named group of hooks and leave
 * the rest alone. The class imports only java.util types, so it names no screen class itself.
 */
package com.briberex.genesisutils.network;

import java.util.UUID;
import java.util.function.Consumer;

public final class ClientScreens {

    private ClientScreens() {}

    /**
     * These records only carry values and validate nothing. Counts, coordinates and strings pass
     * through exactly as built, including negatives or nulls.
     */
    public record NationListEntry(UUID nationId, String name, int pendingCount) {}

    /**
     * The tier travels both as an id and as a display label. The three limit ints are independent
     * fields, and nothing here ties totalMax to the other two.
     */
    public record NmsNationEntry(
            UUID nationId,
            String name,
            String tierId,
            String tierLabel,
            String formula,
            int members,
            int claimedChunks,
            int freeAllowance,
            int purchaseableMax,
            int totalMax
    ) {}

    public record StructureEntry(
            UUID structureId,
            String typeLabel,
            String status,
            int blockCount,
            int x,
            int y,
            int z,
            String dimension,
            int damageCount
    ) {}

    /**
     * The three radius fields are separate per axis, and kind and transport are free strings
     * rather than enums.
     */
    public record DeliveryEntry(
            UUID zoneId,
            String name,
            String kind,
            String transport,
            String dimension,
            int x,
            int y,
            int z,
            int radiusX,
            int radiusY,
            int radiusZ,
            boolean active
    ) {}

    public record DiscordRoleEntry(String id, String name) {}

    public record DiscordRoleMappingEntry(String discordRoleId, String discordRoleName, String luckPermsGroup, int priority) {}

    public record PatreonTierEntry(String id, String title, int amountCents) {}

    public record PatreonTierMappingEntry(String tierId, String tierName, String luckPermsGroup, String discordRoleId) {}

    public record ScgunsGunListEntry(String id, String displayName, String ammoId, String fireMode, boolean modified) {}

    /**
     * Each stat row carries its own min, max, step and integerStat flag, so a control can be
     * bounded and stepped from the row alone. The record does not clamp baseValue or
     * effectiveValue into min and max.
     */
    public record ScgunsStatEntry(
            String id,
            String label,
            String group,
            double baseValue,
            double effectiveValue,
            double globalPercent,
            double globalFlat,
            double min,
            double max,
            double step,
            boolean integerStat
    ) {}

    /**
     * No register method sets this hook; because the field is public, it is replaced by direct
     * assignment.
     */
    public static Consumer<SyncNametagRelationsPayload> applyNametagSync = payload -> {};

    /**
     * Defaulting to an empty lambda rather than null means calling accept before registration does
     * nothing instead of throwing NullPointerException.
     */
    public static Consumer<OpenAdminNationListPayload> openNationList = payload -> {};

    public static Consumer<OpenAdminNationDetailPayload> openNationDetail = payload -> {};
    public static Consumer<OpenZoneTypePayload> openZoneType = payload -> {};
    public static Consumer<OpenZoneSizePayload> openZoneSize = payload -> {};
    public static Consumer<OpenZoneSummaryPayload> openZoneSummary = payload -> {};
    public static Consumer<OpenDeliveryMarkerPayload> openDeliveryMarker = payload -> {};
    public static Consumer<OpenDeliverySummaryPayload> openDeliverySummary = payload -> {};
    public static Consumer<OpenAdminDeliveryListPayload> openDeliveryList = payload -> {};
    public static Consumer<OpenStructureDamageLogPayload> openStructureDamageLog = payload -> {};
    public static Consumer<OpenDeliveryPrefPayload> openDeliveryPref = payload -> {};
    public static Consumer<OpenAdminDiscordRanksPayload> openDiscordRanks = payload -> {};
    public static Consumer<OpenAdminNmsPayload> openNms = payload -> {};
    public static Consumer<OpenCrateOddsPayload> openCrateOdds = payload -> {};
    public static Consumer<StartCrateSpinPayload> openCrateSpin = payload -> {};
    public static Consumer<OpenAdminCratesPayload> openAdminCrates = payload -> {};

    public static Consumer<OpenNationDossierPayload> openNationDossier = payload -> {};
    public static Consumer<OpenCreateStressPayload> openCreateStress = payload -> {};
    public static Consumer<OpenScgunsBalancePayload> openScgunsBalance = payload -> {};
    /**
     * This hook is a Runnable because clearing takes no data. Like applyNametagSync, it has no
     * register method here.
     */
    public static Runnable clearZonePreviewHandler = () -> {};

    /**
     * Replaces all five nation and zone hooks at once, and a later call overwrites them. A null
     * argument replaces the no-op default, so a later call through that hook throws
     * NullPointerException.
     */
    public static void register(
            Consumer<OpenAdminNationListPayload> nationList,
            Consumer<OpenAdminNationDetailPayload> nationDetail,
            Consumer<OpenZoneTypePayload> zoneType,
            Consumer<OpenZoneSizePayload> zoneSize,
            Consumer<OpenZoneSummaryPayload> zoneSummary
    ) {
        openNationList = nationList;
        openNationDetail = nationDetail;
        openZoneType = zoneType;
        openZoneSize = zoneSize;
        openZoneSummary = zoneSummary;
    }

    public static void registerDelivery(
            Consumer<OpenDeliveryMarkerPayload> deliveryMarker,
            Consumer<OpenDeliverySummaryPayload> deliverySummary
    ) {
        openDeliveryMarker = deliveryMarker;
        openDeliverySummary = deliverySummary;
    }

    public static void registerAdminExtras(
            Consumer<OpenAdminDeliveryListPayload> deliveryList,
            Consumer<OpenStructureDamageLogPayload> damageLog
    ) {
        openDeliveryList = deliveryList;
        openStructureDamageLog = damageLog;
    }

    public static void registerDeliveryPref(Consumer<OpenDeliveryPrefPayload> deliveryPref) {
        openDeliveryPref = deliveryPref;
    }

    public static void registerDiscordRanks(Consumer<OpenAdminDiscordRanksPayload> discordRanks) {
        openDiscordRanks = discordRanks;
    }

    public static void registerNms(Consumer<OpenAdminNmsPayload> nms) {
        openNms = nms;
    }

    /**
     * Only the three crate hooks change here; a hook set earlier by another register method, such
     * as the delivery ones, keeps its value.
     */
    public static void registerCrates(
            Consumer<OpenCrateOddsPayload> crateOdds,
            Consumer<StartCrateSpinPayload> crateSpin,
            Consumer<OpenAdminCratesPayload> adminCrates
    ) {
        openCrateOdds = crateOdds;
        openCrateSpin = crateSpin;
        openAdminCrates = adminCrates;
    }

    public static void registerNationDossier(Consumer<OpenNationDossierPayload> dossier) {
        openNationDossier = dossier;
    }

    public static void registerCreateStress(Consumer<OpenCreateStressPayload> createStress) {
        openCreateStress = createStress;
    }

    public static void registerScgunsBalance(Consumer<OpenScgunsBalancePayload> scgunsBalance) {
        openScgunsBalance = scgunsBalance;
    }

    /**
     * Reads the field at call time, so a handler assigned after callers were set up still takes
     * effect.
     */
    public static void clearZonePreview() {
        clearZonePreviewHandler.run();
    }
}
