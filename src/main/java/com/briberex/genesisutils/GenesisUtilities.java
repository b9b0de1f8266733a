/*
 * Entry point for the Genesis Utilities mod on both sides. The constructor hands the mod event bus
 * to each registry helper and to networking, subscribes this instance and several service classes
 * to the game event bus, and registers the server config. Nation bridges are bootstrapped twice:
 * once from common setup and again as each server starts. Once the server has fully started,
 * onServerStarted sets up map markers, cleans up delivery zones, resets integration caches and
 * turns on the Discord, Patreon, Create and Scorched Guns features that are configured or
 * available.
 */
package com.briberex.genesisutils;

import com.briberex.genesisutils.command.GenesisUtilsCommand;
import com.briberex.genesisutils.compat.create.CreateStressBridge;
import com.briberex.genesisutils.compat.luckperms.LuckPermsBridge;
import com.briberex.genesisutils.compat.scguns.ScgunsBalanceEvents;
import com.briberex.genesisutils.compat.scguns.ScorchedGunsBridge;
import com.briberex.genesisutils.compat.squaremap.SquaremapStructureMarkers;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.delivery.DeliveryRequiredBridge;
import com.briberex.genesisutils.discord.DiscordBotClient;
import com.briberex.genesisutils.discord.DiscordDigestService;
import com.briberex.genesisutils.discord.DiscordRankSyncService;
import com.briberex.genesisutils.nation.InactivityService;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationStanceService;
import com.briberex.genesisutils.network.ModNetworking;
import com.briberex.genesisutils.patreon.PatreonApiClient;
import com.briberex.genesisutils.patreon.PatreonSyncService;
import com.briberex.genesisutils.registry.ModBlockEntities;
import com.briberex.genesisutils.registry.ModBlocks;
import com.briberex.genesisutils.registry.ModCreativeTabs;
import com.briberex.genesisutils.registry.ModItems;
import com.briberex.genesisutils.registry.ModMenus;
import com.briberex.genesisutils.zone.WarDamageEvents;
import com.briberex.genesisutils.zone.ZoneBlockProtection;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(GenesisUtilities.MOD_ID)
public class GenesisUtilities {
    public static final String MOD_ID = "genesisutils";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge calls this constructor once at load time. Anything that must hook the mod bus, such
     * as deferred registries and network registration, has to be attached here, before the mod bus
     * events it listens for are fired.
     */
    public GenesisUtilities(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModNetworking.register(modEventBus);

        // Registering the instance subscribes its non-static @SubscribeEvent methods, which here
        // means only onServerStarting. Registering a Class object instead subscribes that class's
        // static @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(ZoneBlockProtection.class);
        NeoForge.EVENT_BUS.register(WarDamageEvents.class);
        NeoForge.EVENT_BUS.register(DiscordDigestService.class);
        NeoForge.EVENT_BUS.register(DiscordRankSyncService.class);
        NeoForge.EVENT_BUS.register(PatreonSyncService.class);
        NeoForge.EVENT_BUS.register(InactivityService.class);
        NeoForge.EVENT_BUS.register(NationStanceService.class);
        NeoForge.EVENT_BUS.register(ScgunsBalanceEvents.class);
        // The two private handlers lack @SubscribeEvent and are attached by method reference;
        // NeoForge infers the event type from each parameter.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);

        // A SERVER-type config is loaded per server or world rather than at game launch, so its
        // values should not be read before a server loads it.
        modContainer.registerConfig(ModConfig.Type.SERVER, GenesisServerConfig.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Common setup listeners can run in parallel, so the bootstrap is queued to run on the
        // main thread afterwards.
        event.enqueueWork(NationBridges::bootstrap);
        LOGGER.info("Genesis Utilities common setup complete");
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        GenesisUtilsCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Bootstrap runs again on every server start, in addition to the queued call from common
        // setup.
        NationBridges.bootstrap();
        LOGGER.info("Genesis Utilities ready on server (claims/upkeep via EmbersClaims when present)");
    }

    /**
     * Runs after the worlds are loaded, so every step here receives a live server instance.
     */
    private void onServerStarted(ServerStartedEvent event) {
        SquaremapStructureMarkers.onServerReady(event.getServer());
        DeliveryRequiredBridge.cleanupLegacyEmptyZones(event.getServer());
        LuckPermsBridge.resetCache();
        if (DiscordBotClient.isConfigured()) {
            LOGGER.info("Discord account linking enabled (guild configured)");
        }
        if (PatreonApiClient.isConfigured()) {
            LOGGER.info("Patreon API sync enabled");
            // Patreon is synced right away at startup, but only when its client reports that it is
            // configured.
            PatreonSyncService.syncNow(event.getServer());
        }
        // Both bridges have their cache reset before isAvailable is asked; keep that order if more
        // calls are added.
        CreateStressBridge.resetCache();
        if (CreateStressBridge.isAvailable()) {
            CreateStressBridge.applyAll(event.getServer());
            LOGGER.info("Create stress / RPM tweaker enabled (/genesisutils create)");
        }
        ScorchedGunsBridge.resetCache();
        if (ScorchedGunsBridge.isAvailable()) {
            LOGGER.info("Scorched Guns balance tool enabled (/genesisutils scguns)");
        }
    }
}
