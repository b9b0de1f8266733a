/*
 * Chooses, once at bootstrap, which NationBridge the mod uses: the EmbersClaims bridge first, then
 * the OPAC bridge, then the fallback. Other code reads the choice through get(). A failed
 * construction logs a warning and moves on to the next option.
 */
package com.briberex.genesisutils.nation;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.compat.emberstext.EmbersTextBridge;
import com.briberex.genesisutils.compat.ldlib2.LdLib2GuiBridge;

import net.neoforged.fml.ModList;

public final class NationBridges {

    /**
     * Starts as the fallback so get() never returns null, even before bootstrap runs.
     */
    private static NationBridge active = new FallbackNationBridge();

    private NationBridges() {
    }

    public static void bootstrap() {
        if (EmbersNationBridge.isModLoaded()) {
            // Throwable is caught so that linkage errors from an optional mod's classes drop
            // through to the next choice instead of crashing startup.
            try {
                active = new EmbersNationBridge();
                GenesisUtilities.LOGGER.info("Using EmbersClaims nation bridge (ETC)");
                logUiPrep();
                return;
            } catch (Throwable t) {
                GenesisUtilities.LOGGER.warn("Failed to initialize EmbersClaims nation bridge", t);
            }
        }
        // NationsMod alone enters this block, but only OPAC creates a bridge, so that case ends on
        // the fallback.
        if (ModList.get().isLoaded("openpartiesandclaims") || ModList.get().isLoaded("nationsmod")) {
            try {
                if (ModList.get().isLoaded("openpartiesandclaims")) {
                    active = new OpacNationBridge();
                    GenesisUtilities.LOGGER.info(
                            "Using legacy OPAC nation bridge (NationsMod overlay={}) — migrate to EmbersClaims",
                            ModList.get().isLoaded("nationsmod")
                    );
                    logUiPrep();
                    return;
                }
            } catch (Throwable t) {
                GenesisUtilities.LOGGER.warn("Failed to initialize OPAC nation bridge, using fallback", t);
            }
        }
        active = new FallbackNationBridge();
        GenesisUtilities.LOGGER.info("Using fallback nation bridge (EmbersClaims / OPAC not present)");
        logUiPrep();
    }

    /**
     * Only logs which optional notification and GUI libraries are present; it changes no state.
     */
    private static void logUiPrep() {
        if (EmbersTextBridge.isAvailable()) {
            GenesisUtilities.LOGGER.info("EmbersTextAPI available for immersive notifications");
        }
        if (LdLib2GuiBridge.isAvailable()) {
            GenesisUtilities.LOGGER.info("LDLib2 available — GUI migration bridge armed (screens still vanilla)");
        }
    }

    public static NationBridge get() {
        return active;
    }
}
