/** Stand-in for Scorched Guns' GunItem: an item holding its live Gun stats. */
package top.ribs.scguns.item;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import standin.mods.Seed;
import top.ribs.scguns.common.Gun;
import top.ribs.scguns.init.ModItems;

public class GunItem extends Item {
    static {
        // Scorched Guns' guns are registered whenever its gun item class is in use.
        ModItems.register();
    }

    /** The gun data as registered; Scorched Guns reads it again with each server's datapacks. */
    private final JsonObject data;

    public GunItem(Item.Properties properties, Gun gun) {
        super(properties);
        this.data = gun.toJsonObject();
    }

    /** This server run's Gun, made from the registered data on first use. */
    public Gun getGun() {
        Map<GunItem, Gun> guns = Seed.state(ServerLifecycleHooks.getCurrentServer(), "scguns", HashMap::new);
        return guns.computeIfAbsent(this, item -> Gun.fromJson(data));
    }
}
