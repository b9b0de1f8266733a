/*
 * Client-only entry point that connects client code to the rest of the mod. It stores
 * screen-opening method references and two handlers in ClientScreens, which lives in the network
 * package, so code there can reach client screens through those stored callbacks. It also
 * subscribes name-tag recoloring and zone-border drawing to the game bus, and adds mod-bus
 * listeners for menu screens and the crate block entity renderer.
 */
package com.briberex.genesisutils;

import com.briberex.genesisutils.client.NametagClientHandler;
import com.briberex.genesisutils.client.ZoneBorderRenderer;
import com.briberex.genesisutils.client.render.CrateBlockEntityRenderer;
import com.briberex.genesisutils.client.screen.AdminDeliveryListScreen;
import com.briberex.genesisutils.client.screen.AdminDiscordRanksScreen;
import com.briberex.genesisutils.client.screen.AdminNationDetailScreen;
import com.briberex.genesisutils.client.screen.AdminNationListScreen;
import com.briberex.genesisutils.client.screen.AdminNmsScreen;
import com.briberex.genesisutils.client.screen.AdminStructureDamageLogScreen;
import com.briberex.genesisutils.client.screen.CharcoalPitScreen;
import com.briberex.genesisutils.client.screen.CrateLootScreen;
import com.briberex.genesisutils.client.screen.CrateOddsScreen;
import com.briberex.genesisutils.client.screen.CrateSpinScreen;
import com.briberex.genesisutils.client.screen.CreateStressScreen;
import com.briberex.genesisutils.client.screen.DeliveryMarkerScreen;
import com.briberex.genesisutils.client.screen.DeliveryPrefScreen;
import com.briberex.genesisutils.client.screen.DeliverySummaryScreen;
import com.briberex.genesisutils.client.screen.NationDossierScreen;
import com.briberex.genesisutils.client.screen.ScgunsBalanceScreen;
import com.briberex.genesisutils.client.screen.ZoneSizeScreen;
import com.briberex.genesisutils.client.screen.ZoneSummaryScreen;
import com.briberex.genesisutils.client.screen.ZoneTypeScreen;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.registry.ModBlockEntities;
import com.briberex.genesisutils.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Because of dist = CLIENT, this class is constructed only on the physical client, so the
 * client-only classes it imports are never loaded on a dedicated server.
 */
@Mod(value = GenesisUtilities.MOD_ID, dist = Dist.CLIENT)
public class GenesisUtilitiesClient {
    public GenesisUtilitiesClient(IEventBus modEventBus, ModContainer modContainer) {
        // These references are positional. The order (nation list, nation detail, zone type, zone
        // size, zone summary) must match the parameter order of ClientScreens.register.
        ClientScreens.register(
                AdminNationListScreen::open,
                AdminNationDetailScreen::open,
                ZoneTypeScreen::open,
                ZoneSizeScreen::open,
                ZoneSummaryScreen::open
        );
        ClientScreens.registerDelivery(DeliveryMarkerScreen::open, DeliverySummaryScreen::open);
        ClientScreens.registerAdminExtras(AdminDeliveryListScreen::open, AdminStructureDamageLogScreen::open);
        ClientScreens.registerDeliveryPref(DeliveryPrefScreen::open);
        ClientScreens.registerDiscordRanks(AdminDiscordRanksScreen::open);
        ClientScreens.registerNms(AdminNmsScreen::open);
        // The third crate handler is applyOrQueue rather than open, so loot data goes through the
        // screen's own apply-or-queue step instead of opening a screen.
        ClientScreens.registerCrates(
                CrateOddsScreen::open,
                CrateSpinScreen::open,
                CrateLootScreen::applyOrQueue
        );
        ClientScreens.registerNationDossier(NationDossierScreen::open);
        ClientScreens.registerCreateStress(CreateStressScreen::open);
        ClientScreens.registerScgunsBalance(ScgunsBalanceScreen::open);
        // These two handlers are assigned directly to public fields, not passed to a register
        // method.
        ClientScreens.applyNametagSync = NametagClientHandler::applySync;
        ClientScreens.clearZonePreviewHandler = ZoneBorderRenderer::clear;
        // Registering the class subscribes its static @SubscribeEvent methods, which handle logout
        // cleanup and name-tag rendering.
        NeoForge.EVENT_BUS.register(NametagClientHandler.class);
        NeoForge.EVENT_BUS.addListener(ZoneBorderRenderer::onRenderLevel);
        // The three remaining registrations are mod-bus events, which NeoForge fires during client
        // startup.
        modEventBus.addListener(this::onRegisterReloadListeners);
        modEventBus.addListener(this::onRegisterMenuScreens);
        modEventBus.addListener(this::onRegisterRenderers);
    }

    private void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
    }

    private void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Each menu type is paired with a factory that builds its screen from the menu, the player
        // inventory and the title when the server opens that menu.
        event.register(ModMenus.CHARCOAL_PIT.get(), (menu, inventory, title) -> new CharcoalPitScreen(menu, inventory, title));
        event.register(ModMenus.CRATE_LOOT.get(), (menu, inventory, title) -> new CrateLootScreen(menu, inventory, title));
    }

    private void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The renderer constructor serves as the provider, and the game calls it with the renderer
        // context.
        event.registerBlockEntityRenderer(ModBlockEntities.CRATE.get(), CrateBlockEntityRenderer::new);
    }
}
