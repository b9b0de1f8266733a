/*
 * Reports each contract delivery that the DeliveryZoneScanner's completeContract finishes
 * successfully to CdrDiscordHooks.
 */
package com.briberex.genesisutils.mixin;

import com.briberex.genesisutils.discord.CdrDiscordHooks;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.github.ildimas.createdelivery.delivery.DeliveryZoneScanner", remap = false)
public class DeliveryZoneScannerMixin {

    /**
     * require = 0 keeps loading going if this target method is not found, in which case no
     * delivery reports are sent.
     */
    @Inject(
            method = "completeContract(Lnet/minecraft/server/level/ServerLevel;Lio/github/ildimas/createdelivery/delivery/DeliveryZonesSavedData$DeliveryZone;Lio/github/ildimas/createdelivery/delivery/DeliveryZonesSavedData$DeliveryContract;)Z",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private static void genesisutils$discordDeliveryComplete(
            ServerLevel level,
            @Coerce Object zone,
            @Coerce Object contract,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Only a true result counts as a completed delivery.
        if (cir.getReturnValue() == Boolean.TRUE) {
            CdrDiscordHooks.onContractDelivered(level, zone, contract);
        }
    }
}
