/*
 * Registers every custom payload this mod exchanges, binding each one's type id, stream codec and
 * handler under one shared protocol version string. register adds a listener to the given event
 * bus. When that bus posts RegisterPayloadHandlersEvent, onRegisterPayloads gets a registrar for
 * PROTOCOL and records twenty server-to-client and thirty-four client-to-server payloads. The id
 * helper builds the namespaced identifiers that AddCrateLootPayload and ConfirmOpenCratePayload
 * use for their TYPE constants. All registration happens inside that one event.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {

    /**
     * This version string goes to the registrar, and NeoForge compares it between client and
     * server during connection negotiation, so a peer built with a different string fails to
     * negotiate these payloads. Changing any codec's field order or types changes the bytes on the
     * wire. If this string stays the same after such a change, old and new builds can still
     * connect and misread each other's data.
     */
    public static final String PROTOCOL = "14";

    private ModNetworking() {}

    /**
     * Builds a ResourceLocation in the genesisutils namespace; for example, id("add_crate_loot")
     * yields genesisutils:add_crate_loot. The path may use only characters ResourceLocation
     * accepts (lowercase letters, digits, _ - . /), or fromNamespaceAndPath throws.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("genesisutils", path);
    }

    /**
     * The bus passed in must be the one that posts RegisterPayloadHandlersEvent. On any other bus
     * the listener never runs, and none of the payloads below is registered.
     */
    public static void register(IEventBus bus) {
        bus.addListener(ModNetworking::onRegisterPayloads);
    }

    /**
     * The order of the registrar calls does not decide where a payload goes, because each handler
     * is looked up by its TYPE id. Registering the same TYPE twice is rejected by the registrar.
     */
    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload registered through this registrar carries the PROTOCOL version.
        PayloadRegistrar registrar = event.registrar(PROTOCOL);

        // A playToClient payload is decoded and handled on the client. Each handler is the
        // payload's static handle method, which receives the decoded record and an
        // IPayloadContext.
        registrar.playToClient(
                OpenAdminNationListPayload.TYPE,
                OpenAdminNationListPayload.STREAM_CODEC,
                OpenAdminNationListPayload::handle
        );
        registrar.playToClient(
                OpenAdminNationDetailPayload.TYPE,
                OpenAdminNationDetailPayload.STREAM_CODEC,
                OpenAdminNationDetailPayload::handle
        );
        registrar.playToClient(
                OpenAdminDeliveryListPayload.TYPE,
                OpenAdminDeliveryListPayload.STREAM_CODEC,
                OpenAdminDeliveryListPayload::handle
        );
        registrar.playToClient(
                OpenStructureDamageLogPayload.TYPE,
                OpenStructureDamageLogPayload.STREAM_CODEC,
                OpenStructureDamageLogPayload::handle
        );
        registrar.playToClient(
                OpenZoneTypePayload.TYPE,
                OpenZoneTypePayload.STREAM_CODEC,
                OpenZoneTypePayload::handle
        );
        registrar.playToClient(
                OpenZoneSizePayload.TYPE,
                OpenZoneSizePayload.STREAM_CODEC,
                OpenZoneSizePayload::handle
        );
        registrar.playToClient(
                OpenZoneSummaryPayload.TYPE,
                OpenZoneSummaryPayload.STREAM_CODEC,
                OpenZoneSummaryPayload::handle
        );
        registrar.playToClient(
                ClearZonePreviewPayload.TYPE,
                ClearZonePreviewPayload.STREAM_CODEC,
                ClearZonePreviewPayload::handle
        );
        registrar.playToClient(
                OpenDeliveryMarkerPayload.TYPE,
                OpenDeliveryMarkerPayload.STREAM_CODEC,
                OpenDeliveryMarkerPayload::handle
        );
        registrar.playToClient(
                OpenDeliverySummaryPayload.TYPE,
                OpenDeliverySummaryPayload.STREAM_CODEC,
                OpenDeliverySummaryPayload::handle
        );
        registrar.playToClient(
                OpenDeliveryPrefPayload.TYPE,
                OpenDeliveryPrefPayload.STREAM_CODEC,
                OpenDeliveryPrefPayload::handle
        );
        registrar.playToClient(
                OpenAdminDiscordRanksPayload.TYPE,
                OpenAdminDiscordRanksPayload.STREAM_CODEC,
                OpenAdminDiscordRanksPayload::handle
        );
        registrar.playToClient(
                OpenAdminNmsPayload.TYPE,
                OpenAdminNmsPayload.STREAM_CODEC,
                OpenAdminNmsPayload::handle
        );
        registrar.playToClient(
                OpenCrateOddsPayload.TYPE,
                OpenCrateOddsPayload.STREAM_CODEC,
                OpenCrateOddsPayload::handle
        );
        registrar.playToClient(
                StartCrateSpinPayload.TYPE,
                StartCrateSpinPayload.STREAM_CODEC,
                StartCrateSpinPayload::handle
        );
        registrar.playToClient(
                OpenAdminCratesPayload.TYPE,
                OpenAdminCratesPayload.STREAM_CODEC,
                OpenAdminCratesPayload::handle
        );
        registrar.playToClient(
                OpenNationDossierPayload.TYPE,
                OpenNationDossierPayload.STREAM_CODEC,
                OpenNationDossierPayload::handle
        );
        registrar.playToClient(
                OpenCreateStressPayload.TYPE,
                OpenCreateStressPayload.STREAM_CODEC,
                OpenCreateStressPayload::handle
        );
        registrar.playToClient(
                SyncNametagRelationsPayload.TYPE,
                SyncNametagRelationsPayload.STREAM_CODEC,
                SyncNametagRelationsPayload::handle
        );
        registrar.playToClient(
                OpenScgunsBalancePayload.TYPE,
                OpenScgunsBalancePayload.STREAM_CODEC,
                OpenScgunsBalancePayload::handle
        );

        // Payloads from here on travel from client to server. The registrar checks neither sender
        // nor permission, so any such check lives in each payload's handle method, as
        // AddCrateLootPayload's level-4 check shows.
        registrar.playToServer(
                SelectZoneTypePayload.TYPE,
                SelectZoneTypePayload.STREAM_CODEC,
                SelectZoneTypePayload::handle
        );
        registrar.playToServer(
                UpdateZoneSizePayload.TYPE,
                UpdateZoneSizePayload.STREAM_CODEC,
                UpdateZoneSizePayload::handle
        );
        registrar.playToServer(
                ConfirmZonePayload.TYPE,
                ConfirmZonePayload.STREAM_CODEC,
                ConfirmZonePayload::handle
        );
        registrar.playToServer(
                RequestNationDetailPayload.TYPE,
                RequestNationDetailPayload.STREAM_CODEC,
                RequestNationDetailPayload::handle
        );
        registrar.playToServer(
                RequestNationListPayload.TYPE,
                RequestNationListPayload.STREAM_CODEC,
                RequestNationListPayload::handle
        );
        registrar.playToServer(
                RequestDeliveryListPayload.TYPE,
                RequestDeliveryListPayload.STREAM_CODEC,
                RequestDeliveryListPayload::handle
        );
        registrar.playToServer(
                TeleportToDeliveryPayload.TYPE,
                TeleportToDeliveryPayload.STREAM_CODEC,
                TeleportToDeliveryPayload::handle
        );
        registrar.playToServer(
                DeleteDeliveryZonePayload.TYPE,
                DeleteDeliveryZonePayload.STREAM_CODEC,
                DeleteDeliveryZonePayload::handle
        );
        registrar.playToServer(
                RequestStructureDamageLogPayload.TYPE,
                RequestStructureDamageLogPayload.STREAM_CODEC,
                RequestStructureDamageLogPayload::handle
        );
        registrar.playToServer(
                SetStructureStatusPayload.TYPE,
                SetStructureStatusPayload.STREAM_CODEC,
                SetStructureStatusPayload::handle
        );
        registrar.playToServer(
                TeleportToStructurePayload.TYPE,
                TeleportToStructurePayload.STREAM_CODEC,
                TeleportToStructurePayload::handle
        );
        registrar.playToServer(
                UpdateDeliveryMarkerPayload.TYPE,
                UpdateDeliveryMarkerPayload.STREAM_CODEC,
                UpdateDeliveryMarkerPayload::handle
        );
        registrar.playToServer(
                ConfirmDeliveryMarkerPayload.TYPE,
                ConfirmDeliveryMarkerPayload.STREAM_CODEC,
                ConfirmDeliveryMarkerPayload::handle
        );
        registrar.playToServer(
                UpdateDeliveryZoneTransportPayload.TYPE,
                UpdateDeliveryZoneTransportPayload.STREAM_CODEC,
                UpdateDeliveryZoneTransportPayload::handle
        );
        registrar.playToServer(
                RequestDeliveryPrefPayload.TYPE,
                RequestDeliveryPrefPayload.STREAM_CODEC,
                RequestDeliveryPrefPayload::handle
        );
        registrar.playToServer(
                UpdateDeliveryPrefPayload.TYPE,
                UpdateDeliveryPrefPayload.STREAM_CODEC,
                UpdateDeliveryPrefPayload::handle
        );
        registrar.playToServer(
                RequestAdminDiscordRanksPayload.TYPE,
                RequestAdminDiscordRanksPayload.STREAM_CODEC,
                RequestAdminDiscordRanksPayload::handle
        );
        registrar.playToServer(
                SaveDiscordRoleMappingsPayload.TYPE,
                SaveDiscordRoleMappingsPayload.STREAM_CODEC,
                SaveDiscordRoleMappingsPayload::handle
        );
        registrar.playToServer(
                SavePatreonMappingsPayload.TYPE,
                SavePatreonMappingsPayload.STREAM_CODEC,
                SavePatreonMappingsPayload::handle
        );
        registrar.playToServer(
                RequestAdminNmsPayload.TYPE,
                RequestAdminNmsPayload.STREAM_CODEC,
                RequestAdminNmsPayload::handle
        );
        registrar.playToServer(
                SetNationTierPayload.TYPE,
                SetNationTierPayload.STREAM_CODEC,
                SetNationTierPayload::handle
        );
        // Each of these is decoded with the codec defined in its own record. A client on the same
        // PROTOCOL must encode the same fields in the same order: a string for
        // ConfirmOpenCratePayload, and a string then a VarInt for AddCrateLootPayload.
        registrar.playToServer(
                ConfirmOpenCratePayload.TYPE,
                ConfirmOpenCratePayload.STREAM_CODEC,
                ConfirmOpenCratePayload::handle
        );
        registrar.playToServer(
                RequestAdminCratesPayload.TYPE,
                RequestAdminCratesPayload.STREAM_CODEC,
                RequestAdminCratesPayload::handle
        );
        // The weight travels as a VarInt, which takes 1 byte for 0 to 127 and 2 bytes for 128 to
        // 16383 (so 300 takes 2 bytes), up to 5 bytes; a negative weight always takes 5. The value
        // is passed on as decoded.
        registrar.playToServer(
                AddCrateLootPayload.TYPE,
                AddCrateLootPayload.STREAM_CODEC,
                AddCrateLootPayload::handle
        );
        registrar.playToServer(
                RemoveCrateLootPayload.TYPE,
                RemoveCrateLootPayload.STREAM_CODEC,
                RemoveCrateLootPayload::handle
        );
        registrar.playToServer(
                SetCrateLootWeightPayload.TYPE,
                SetCrateLootWeightPayload.STREAM_CODEC,
                SetCrateLootWeightPayload::handle
        );
        registrar.playToServer(
                RequestNationDossierPayload.TYPE,
                RequestNationDossierPayload.STREAM_CODEC,
                RequestNationDossierPayload::handle
        );
        registrar.playToServer(
                RequestCreateStressPayload.TYPE,
                RequestCreateStressPayload.STREAM_CODEC,
                RequestCreateStressPayload::handle
        );
        registrar.playToServer(
                SetCreateStressPayload.TYPE,
                SetCreateStressPayload.STREAM_CODEC,
                SetCreateStressPayload::handle
        );
        registrar.playToServer(
                ResetCreateStressPayload.TYPE,
                ResetCreateStressPayload.STREAM_CODEC,
                ResetCreateStressPayload::handle
        );
        registrar.playToServer(
                RequestScgunsBalancePayload.TYPE,
                RequestScgunsBalancePayload.STREAM_CODEC,
                RequestScgunsBalancePayload::handle
        );
        registrar.playToServer(
                SetScgunsGunStatPayload.TYPE,
                SetScgunsGunStatPayload.STREAM_CODEC,
                SetScgunsGunStatPayload::handle
        );
        registrar.playToServer(
                SetScgunsGlobalPayload.TYPE,
                SetScgunsGlobalPayload.STREAM_CODEC,
                SetScgunsGlobalPayload::handle
        );
        // This is the last registration. A new payload needs its own registrar call here, matching
        // its direction, or it has no codec or handler on either side.
        registrar.playToServer(
                ScgunsBalanceActionPayload.TYPE,
                ScgunsBalanceActionPayload.STREAM_CODEC,
                ScgunsBalanceActionPayload::handle
        );
    }

    /**
     * Creates a fresh Type for the path on each call. Type is a record, so two calls with the same
     * path give equal values. Because it is typed as Type<CustomPacketPayload>, it cannot stand in
     * for a specific payload's TYPE such as Type<AddCrateLootPayload>.
     */
    public static CustomPacketPayload.Type<CustomPacketPayload> type(String path) {
        return new CustomPacketPayload.Type<>(id(path));
    }
}
