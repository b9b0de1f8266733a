/*
 * A mutable pairing of a reward stack and its weight. The constructor and setters copy the stack,
 * turn a null stack into EMPTY and clamp the weight to at least 1. save and load convert the entry
 * to and from an NBT tag with "item" and "weight" keys.
 */
package com.briberex.genesisutils.crate;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** One possible crate reward with a rarity weight (higher = more common). */
public final class CrateLootEntry {
    private ItemStack stack;
    private int weight;

    public CrateLootEntry(ItemStack stack, int weight) {
        this.stack = stack == null ? ItemStack.EMPTY : stack.copy();
        // Example: a weight of 0 or -5 is stored as 1.
        this.weight = Math.max(1, weight);
    }

    public ItemStack stack() {
        return stack;
    }

    public void setStack(ItemStack stack) {
        this.stack = stack == null ? ItemStack.EMPTY : stack.copy();
    }

    public int weight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = Math.max(1, weight);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("item", stack.save(registries));
        tag.putInt("weight", weight);
        return tag;
    }

    public static Optional<CrateLootEntry> load(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing item, a stack that fails to parse or an empty stack gives an empty Optional,
        // and CrateLootData.load then drops the entry.
        if (!tag.contains("item")) return Optional.empty();
        Optional<ItemStack> parsed = ItemStack.parse(registries, tag.get("item"));
        if (parsed.isEmpty() || parsed.get().isEmpty()) return Optional.empty();
        // A tag without a weight reads as 0, which becomes 1.
        int weight = Math.max(1, tag.getInt("weight"));
        return Optional.of(new CrateLootEntry(parsed.get(), weight));
    }
}
