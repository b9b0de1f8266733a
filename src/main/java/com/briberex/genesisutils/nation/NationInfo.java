package com.briberex.genesisutils.nation;

import java.util.UUID;

/**
 * Stable nation/group identity for claim accounting.
 */
public record NationInfo(UUID id, String name) {

    public static NationInfo unknown() {
        // All-zero UUID, used as the shared id for players with no nation.
        return new NationInfo(new UUID(0L, 0L), "Unaffiliated");
    }
}
