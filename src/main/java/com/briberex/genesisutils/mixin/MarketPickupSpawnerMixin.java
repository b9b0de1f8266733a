/*
 * Moves the centre at which market pickups are spawned onto a configured pickup zone, for the item
 * spawn and both fluid spawn overloads. Each @ModifyVariable replaces the first BlockPos argument
 * at method start with the result of redirectOrThrow. That helper leaves the position alone when
 * the gate is off, and otherwise asks DeliveryRequiredBridge for a pickup centre, throwing when
 * none exists so nothing is spawned at the unrouted spot.
 */
package com.briberex.genesisutils.mixin;

import com.briberex.genesisutils.delivery.DeliveryRequiredBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "io.github.ildimas.createdelivery.delivery.MarketPickupSpawner", remap = false)
public class MarketPickupSpawnerMixin {

    /**
     * argsOnly with ordinal = 0 selects the first BlockPos parameter; the handler gets its current
     * value as center, followed by the whole argument list, so originalCenter carries the same
     * position.
     */
    @ModifyVariable(
            method = "spawn(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Ljava/lang/String;Lnet/minecraft/world/item/Item;I)Lio/github/ildimas/createdelivery/delivery/MarketPickupSpawner$PickupPlacement;",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static BlockPos genesisutils$redirectItemPickup(BlockPos center, ServerLevel level, BlockPos originalCenter,
            String title, Item item, int count) {
        return redirectOrThrow(level, center);
    }

    @ModifyVariable(
            method = "spawnFluid(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Ljava/lang/String;Lnet/minecraft/world/level/material/Fluid;I)Lio/github/ildimas/createdelivery/delivery/MarketPickupSpawner$PickupPlacement;",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static BlockPos genesisutils$redirectFluidPickup(BlockPos center, ServerLevel level, BlockPos originalCenter,
            String title, Fluid fluid, int amount) {
        return redirectOrThrow(level, center);
    }

    /**
     * A separate hook is needed for the FluidStack overload because its descriptor differs from
     * the Fluid one.
     */
    @ModifyVariable(
            method = "spawnFluid(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Ljava/lang/String;Lnet/neoforged/neoforge/fluids/FluidStack;I)Lio/github/ildimas/createdelivery/delivery/MarketPickupSpawner$PickupPlacement;",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static BlockPos genesisutils$redirectFluidStackPickup(BlockPos center, ServerLevel level, BlockPos originalCenter,
            String title, FluidStack stack, int amount) {
        return redirectOrThrow(level, center);
    }

    /**
     * Unlike the randomSurfaceDestination hook on the board, a null redirect here is an error, not
     * a fallback to the original position.
     */
    private static BlockPos redirectOrThrow(ServerLevel level, BlockPos center) {
        if (!DeliveryRequiredBridge.gateEnabled()) {
            return center;
        }
        BlockPos redirected = DeliveryRequiredBridge.redirectPickupCenter(level, center);
        if (redirected == null) {
            boolean structureMode = DeliveryRequiredBridge.structureDeliveryEnabled(level.getServer());
            // The exception propagates out of the spawn call, and its wording follows structure
            // mode just as the board's chat messages do.
            throw new IllegalStateException(structureMode
                    ? "Genesis Utilities: StructureDelivery on, but no already-generated land/sea structures found nearby."
                    : "Genesis Utilities: no permanent pickup zones configured. Place a Delivery Marker (Pickup/Both) as OP.");
        }
        return redirected;
    }
}
