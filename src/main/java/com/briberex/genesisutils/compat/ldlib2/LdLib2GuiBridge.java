/*
 * Reports whether the ldlib2 mod is loaded, asking ModList only on the first call and caching the
 * answer; that first call also logs the result once, at info level when present and at error level
 * when absent, and useLdLibScreens returns the same cached answer.
 */
package com.briberex.genesisutils.compat.ldlib2;

import com.briberex.genesisutils.GenesisUtilities;

import net.neoforged.fml.ModList;

/**
 * Shared guard for ModularUI screens; checks once whether LDLib2 is loaded and logs the result.
 */
public final class LdLib2GuiBridge {
    /**
     * Null until the first isAvailable call, so later calls skip the ModList lookup.
     */
    private static Boolean available;
    private static boolean logged;

    private LdLib2GuiBridge() {
    }

    public static boolean isAvailable() {
        if (available == null) {
            available = ModList.get().isLoaded("ldlib2");
            if (!logged) {
                if (Boolean.TRUE.equals(available)) {
                    GenesisUtilities.LOGGER.info("LDLib2 loaded — ModularUI screens enabled");
                } else {
                    GenesisUtilities.LOGGER.error("LDLib2 is required but not loaded — Genesis GUIs will fail to open");
                }
                logged = true;
            }
        }
        return Boolean.TRUE.equals(available);
    }

    /** Same as {@link #isAvailable()}. */
    public static boolean useLdLibScreens() {
        return isAvailable();
    }
}
