/** Stand-in for Scorched Guns' gun update message: the JSON of every registered gun at the time it is made. */
package top.ribs.scguns.network.message;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import top.ribs.scguns.item.GunItem;

public final class S2CMessageUpdateGuns {
    public final Map<ResourceLocation, JsonObject> guns = new LinkedHashMap<>();

    public S2CMessageUpdateGuns() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof GunItem gun) guns.put(BuiltInRegistries.ITEM.getKey(item), gun.getGun().toJsonObject());
        }
    }

    @Override
    public String toString() {
        return "S2CMessageUpdateGuns (" + guns.size() + " guns)";
    }
}
