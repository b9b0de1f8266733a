/** Stand-in for OPAC's claim action override: a type and the message shown when it forbids. */
package xaero.pac.common.server.claims.action.listener.override.api;

import net.minecraft.network.chat.Component;

public final class ClaimActionPermissionOverride {
    public ClaimActionPermissionOverride(ClaimActionPermissionOverrideType type, Component message) {}
}
