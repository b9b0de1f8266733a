/** Stand-in for Minecraft's Containers: dropping stacks into the world (printed by the level). */
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        level.dropItem(x, y, z, stack.copy());
        stack.setCount(0);
    }
}
