/*
 * Reaches the Numismatics bank only through reflection, with no compile-time types: a card stack
 * is turned into an account UUID, the UUID into a bank account object, and that object is asked
 * for its balance or to deduct coins. Every entry point first checks that the mod is loaded.
 * Reflection failures are logged at debug, or at warn for the final deduct attempt, and become
 * null, an empty OptionalInt, or false.
 */
package com.briberex.genesisutils.delivery;

import com.briberex.genesisutils.GenesisUtilities;

import java.lang.reflect.Method;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Numismatics compatibility helpers for Create: Delivery Required, accessed via reflection.
 */
public final class CdrNumismaticsFix {

    private CdrNumismaticsFix() {}

    public static boolean isNumismaticsLoaded() {
        return ModList.get().isLoaded("numismatics");
    }

    /**
     * Resolve a bank account UUID from a card stack. Tries {@code CardItem} first, then
     * {@code AuthorizedCardItem}, both via reflection.
     */
    @Nullable
    public static UUID resolveAccountId(@Nullable ItemStack stack) {
        // Returns null without any reflection for a null or empty stack, or when the mod is
        // absent.
        if (stack == null || stack.isEmpty() || !isNumismaticsLoaded()) return null;
        try {
            Class<?> cardItem = Class.forName("dev.ithundxr.createnumismatics.content.bank.CardItem");
            // The static get(ItemStack) is expected to return a UUID; any other result, or a
            // failure, falls through to the authorized-card lookup.
            Object id = cardItem.getMethod("get", ItemStack.class).invoke(null, stack);
            if (id instanceof UUID uuid) return uuid;
        } catch (ReflectiveOperationException ignored) {
            // not a plain card / component missing
        }
        try {
            Class<?> authCard = Class.forName("dev.ithundxr.createnumismatics.content.bank.AuthorizedCardItem");
            Object pair = authCard.getMethod("get", ItemStack.class).invoke(null, stack);
            // A null result from the authorized-card lookup ends the search with null, because the
            // plain card was already tried.
            if (pair == null) return null;
            Object id = pair.getClass().getMethod("accountID").invoke(pair);
            return id instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException e) {
            GenesisUtilities.LOGGER.debug("Authorized card resolve failed: {}", e.toString());
            return null;
        }
    }

    @Nullable
    public static Object resolveAccount(@Nullable ItemStack stack) {
        return resolveAccount(resolveAccountId(stack));
    }

    @Nullable
    public static Object resolveAccount(@Nullable UUID accountId) {
        if (accountId == null || !isNumismaticsLoaded()) return null;
        try {
            Class<?> numismatics = Class.forName("dev.ithundxr.createnumismatics.Numismatics");
            // Reads the static BANK field and calls getAccount(UUID) on it; a null account is
            // passed straight back to the caller.
            Object bank = numismatics.getField("BANK").get(null);
            return bank.getClass().getMethod("getAccount", UUID.class).invoke(bank, accountId);
        } catch (ReflectiveOperationException e) {
            GenesisUtilities.LOGGER.debug("Numismatics account lookup failed: {}", e.toString());
            return null;
        }
    }

    public static OptionalInt balance(@Nullable ItemStack stack) {
        return balance(resolveAccountId(stack));
    }

    public static OptionalInt balance(@Nullable UUID accountId) {
        Object account = resolveAccount(accountId);
        if (account == null) return OptionalInt.empty();
        try {
            Object value = account.getClass().getMethod("getBalance").invoke(account);
            // intValue truncates wider numbers; for example, a long balance of 5,000,000,000 would
            // come back as 705,032,704.
            if (value instanceof Number n) return OptionalInt.of(n.intValue());
        } catch (ReflectiveOperationException e) {
            GenesisUtilities.LOGGER.debug("Numismatics getBalance failed: {}", e.toString());
        }
        return OptionalInt.empty();
    }

    /**
     * Deduct from the account tied to this card, trying {@code deduct(int, boolean)},
     * {@code deduct(int, ReasonHolder)} and {@code deduct(int)} in turn.
     */
    public static boolean deduct(@Nullable ItemStack stack, int amount) {
        return deduct(resolveAccountId(stack), amount);
    }

    public static boolean deduct(@Nullable UUID accountId, int amount) {
        // A zero or negative amount counts as success before any account lookup, so it returns
        // true even without a card.
        if (amount <= 0) return true;
        Object account = resolveAccount(accountId);
        if (account == null) return false;
        // An exception thrown inside deduct itself arrives as InvocationTargetException, which is
        // also a ReflectiveOperationException, so it moves on to the next overload as well.
        try {
            Method m = account.getClass().getMethod("deduct", int.class, boolean.class);
            // Passes false as the flag; a non-Boolean result, such as null from a void method,
            // falls through to the next overload.
            Object result = m.invoke(account, amount, false);
            if (result instanceof Boolean ok) return ok;
        } catch (ReflectiveOperationException ignored) {
            // overload missing — fall back to the other signatures
        }
        try {
            Class<?> reasonHolder = Class.forName("dev.ithundxr.createnumismatics.content.backend.ReasonHolder");
            // The static IGNORED constant is passed as the reason for this overload.
            Object ignored = reasonHolder.getField("IGNORED").get(null);
            Method m = account.getClass().getMethod("deduct", int.class, reasonHolder);
            Object result = m.invoke(account, amount, ignored);
            if (result instanceof Boolean ok) return ok;
        } catch (ReflectiveOperationException e) {
            GenesisUtilities.LOGGER.debug("Numismatics deduct(ReasonHolder) failed: {}", e.toString());
        }
        try {
            // This is the last overload tried; only its failure is logged at warn level.
            Method m = account.getClass().getMethod("deduct", int.class);
            Object result = m.invoke(account, amount);
            if (result instanceof Boolean ok) return ok;
        } catch (ReflectiveOperationException e) {
            GenesisUtilities.LOGGER.warn("CDR bank deduct failed — Numismatics BankAccount.deduct(int) "
                    + "is missing. Genesis tried deduct(int,boolean) / deduct(int,ReasonHolder) as well: {}",
                    e.toString());
        }
        // Also reached when overloads exist but none returns a Boolean.
        return false;
    }
}
