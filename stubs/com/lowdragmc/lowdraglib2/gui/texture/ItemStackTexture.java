/** Stand-in for LDLib2's ItemStackTexture: an item icon; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.world.item.ItemStack;

public class ItemStackTexture implements IGuiTexture {
    public ItemStackTexture(ItemStack stack) {}
}
