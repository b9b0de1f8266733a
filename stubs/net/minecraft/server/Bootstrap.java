/** Stand-in for Minecraft's Bootstrap: registers the vanilla blocks and items; the host calls bootStrap() before mod registration. */
package net.minecraft.server;

import net.minecraft.world.item.Items;

public final class Bootstrap {
    public static void bootStrap() {
        // Items refers to every block it makes an item for, so both classes initialise here.
        Items.AIR.getClass();
    }
}
