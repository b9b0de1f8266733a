/*
 * Intercepts the delivery saved data's zone creation at its head and asks DeliveryRequiredBridge
 * for the corners to use. A null answer lets the call run as given, and an empty array cancels it.
 * Different corners are applied by calling the same method again through reflection, and that
 * call's result replaces the original one.
 */
package com.briberex.genesisutils.mixin;

import com.briberex.genesisutils.delivery.DeliveryRequiredBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Redirects the corners passed to {@code addContractZone} into permanent delivery
 * zones when the delivery gate is enabled.
 * <p>
 * The contract type is not visible here, so it is taken as a plain {@link Object}
 * and the original method is re-invoked reflectively with the redirected corners.
 */
@Mixin(targets = "io.github.ildimas.createdelivery.delivery.DeliveryZonesSavedData", remap = false)
public abstract class DeliveryZonesSavedDataMixin {

    /**
     * Per-thread flag, set only around the reflective re-invocation below, so that the nested call
     * skips the redirect; because it is thread-local, a redirect on one thread never bypasses the
     * hook on another.
     */
    @Unique
    private static final ThreadLocal<Boolean> GENESISUTILS$REDIRECTING =
        ThreadLocal.withInitial(() -> Boolean.FALSE);

    @Inject(method = "addContractZone(Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;"
            + "Lio/github/ildimas/createdelivery/delivery/DeliveryZonesSavedData$DeliveryContract;)"
            + "Lio/github/ildimas/createdelivery/delivery/DeliveryZonesSavedData$DeliveryZone;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void genesisutils$redirectContractZone(
            BlockPos min,
            BlockPos max,
            Object contract,
            CallbackInfoReturnable<Object> cir
    ) {
        // This is the nested call made by the reflective invocation, so the original body runs
        // with the already redirected corners instead of recursing forever.
        if (GENESISUTILS$REDIRECTING.get()) {
            return;
        }
        if (!DeliveryRequiredBridge.gateEnabled()) {
            return;
        }

        // With no running server no level can be resolved, and the zone is created with the
        // requested corners.
        ServerLevel level = genesisutils$resolveLevel();
        if (level == null) {
            return;
        }

        BlockPos[] corners = DeliveryRequiredBridge.redirectContractCorners(
            level, min, max);
        // A null result from the bridge means the corners stay as they are and the original method
        // runs.
        if (corners == null) {
            return;
        }

        // An empty array rejects the zone: the original method is cancelled and the caller
        // receives null.
        if (corners.length == 0) {
            cir.setReturnValue(null);
            return;
        }

        // Corners equal to the requested ones need no re-invocation, so the original body simply
        // continues.
        if (corners[0].equals(min) && corners[1].equals(max)) {
            return;
        }

        GENESISUTILS$REDIRECTING.set(Boolean.TRUE);
        try {
            Object result = this.getClass()
                .getMethod("addContractZone", BlockPos.class, BlockPos.class,
                    Class.forName("io.github.ildimas.createdelivery.delivery.DeliveryZonesSavedData$DeliveryContract"))
                .invoke(this, corners[0], corners[1], contract);
            // Any reflective failure, including an exception thrown inside the re-invoked method,
            // cancels the call with a null zone.
            cir.setReturnValue(result);
        } catch (Exception ex) {
            cir.setReturnValue(null);
        } finally {
            // Cleared in finally so that a failed invocation cannot leave the guard set for later
            // calls on this thread.
            GENESISUTILS$REDIRECTING.set(Boolean.FALSE);
        }
    }

    @Unique
    private ServerLevel genesisutils$resolveLevel() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        // Picks the level whose saved data is this exact instance, compared by identity rather
        // than equals.
        for (ServerLevel level : server.getAllLevels()) {
            if (DeliveryRequiredBridge.savedData(level) == this) {
                return level;
            }
        }
        // Fallback when no level owns this instance.
        return server.overworld();
    }
}
