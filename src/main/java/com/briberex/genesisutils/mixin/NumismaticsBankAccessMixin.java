/*
 * Takes over three static bank-access methods of the delivery mod whenever Numismatics is loaded.
 * Each is cancelled at its head, and the matching CdrNumismaticsFix call supplies the result. When
 * Numismatics is absent, each hook returns without a value, so the original methods run unchanged.
 */
package com.briberex.genesisutils.mixin;

import com.briberex.genesisutils.delivery.CdrNumismaticsFix;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.github.ildimas.createdelivery.util.NumismaticsBankAccess", remap = false)
public class NumismaticsBankAccessMixin {

    @Inject(method = "accountId(Lnet/minecraft/world/item/ItemStack;)Ljava/util/UUID;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void genesisutils$accountId(ItemStack stack, CallbackInfoReturnable<UUID> cir) {
        // Without Numismatics loaded, no return value is set, so the original method body runs.
        if (!CdrNumismaticsFix.isNumismaticsLoaded()) {
            return;
        }
        // Whatever resolveAccountId returns, null included, becomes the method's result and the
        // original body is skipped.
        cir.setReturnValue(CdrNumismaticsFix.resolveAccountId(stack));
    }

    @Inject(method = "balance(Lnet/minecraft/world/item/ItemStack;)Ljava/util/OptionalInt;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void genesisutils$balance(ItemStack stack, CallbackInfoReturnable<OptionalInt> cir) {
        if (!CdrNumismaticsFix.isNumismaticsLoaded()) {
            return;
        }
        cir.setReturnValue(CdrNumismaticsFix.balance(stack));
    }

    @Inject(method = "deduct(Lnet/minecraft/world/item/ItemStack;I)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void genesisutils$deduct(ItemStack stack, int amount, CallbackInfoReturnable<Boolean> cir) {
        if (!CdrNumismaticsFix.isNumismaticsLoaded()) {
            return;
        }
        // The amount is passed through unchanged, and the boolean from CdrNumismaticsFix.deduct
        // replaces the original deduction's result.
        cir.setReturnValue(CdrNumismaticsFix.deduct(stack, amount));
    }
}
