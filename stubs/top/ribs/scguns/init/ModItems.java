/** Stand-in for Scorched Guns' item registration: the seeded guns, each a GunItem with the Gun read from its JSON. */
package top.ribs.scguns.init;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import standin.mods.Seed;
import top.ribs.scguns.common.Gun;
import top.ribs.scguns.item.GunItem;

public final class ModItems {
    private static boolean registered;

    /** Runs once; the host may call it while registering content, and GunItem calls it on first use. */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        Seed.of("scguns").getAsJsonObject("guns").entrySet().forEach(e -> Registry.register(BuiltInRegistries.ITEM,
                ResourceLocation.parse(e.getKey()), new GunItem(new Item.Properties().stacksTo(1), Gun.fromJson(e.getValue().getAsJsonObject()))));
    }
}
