/** Stand-in for OPAC's claims tracker listener: told of each chunk claim change (claim null when unclaimed). */
package xaero.pac.common.claims.tracker.api;

import net.minecraft.resources.ResourceLocation;
import xaero.pac.common.claims.player.PlayerChunkClaim;

public interface IClaimsManagerListenerAPI {
    void onChunkChange(ResourceLocation dimension, int chunkX, int chunkZ, PlayerChunkClaim claim);
}
