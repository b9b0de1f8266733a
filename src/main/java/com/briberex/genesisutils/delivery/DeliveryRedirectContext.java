/*
 * Holds, per thread, the zone kind and player id of a delivery redirect in progress; begin sets
 * both values and end clears both.
 */
package com.briberex.genesisutils.delivery;

import java.util.UUID;

/** Thread-local zone kind and player for a delivery redirect in progress. */
public final class DeliveryRedirectContext {
    private static final ThreadLocal<DeliveryZoneKind> KIND = new ThreadLocal<>();
    private static final ThreadLocal<UUID> PLAYER = new ThreadLocal<>();

    private DeliveryRedirectContext() {}

    public static void begin(DeliveryZoneKind kind, UUID playerId) {
        KIND.set(kind);
        PLAYER.set(playerId);
    }

    public static void end() {
        // Both values must be removed so a pooled thread cannot carry them into later work.
        KIND.remove();
        PLAYER.remove();
    }

    public static DeliveryZoneKind current() {
        return KIND.get();
    }

    public static UUID playerId() {
        return PLAYER.get();
    }
}
