/** Stand-in for Scorched Guns' GunItem: an item holding its live Gun stats. */
package top.ribs.scguns.item;

import net.minecraft.world.item.Item;
import top.ribs.scguns.common.Gun;
import top.ribs.scguns.init.ModItems;

public class GunItem extends Item {
    static {
        // Scorched Guns' guns are registered whenever its gun item class is in use.
        ModItems.register();
    }

    private final Gun gun;

    public GunItem(Item.Properties properties, Gun gun) {
        super(properties);
        this.gun = gun;
    }

    public Gun getGun() {
        return gun;
    }
}
