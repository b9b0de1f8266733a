/** Stand-in for OPAC's claim action listener: may override the permission of a claim action and hears of successful ones. */
package xaero.pac.common.server.claims.action.listener.api;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import xaero.pac.common.claims.action.api.ClaimingAction;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverride;

public interface IClaimActionListenerAPI {
    String getName();

    ClaimActionPermissionOverride overrideClaimingActionPermission(UUID playerId, ResourceLocation dimension, int chunkX, int chunkZ,
            ClaimingAction action, boolean byServer, ClaimActionPermissionOverride currentOverride, MinecraftServer server);

    void handleSuccessfulClaimingAction(UUID playerId, ResourceLocation dimension, int chunkX, int chunkZ,
            ClaimingAction action, boolean byServer, MinecraftServer server);
}
