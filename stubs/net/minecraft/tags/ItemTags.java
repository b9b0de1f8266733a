/** Stand-in for Minecraft's ItemTags: the item tags the mod reads (their contents are bound by the Items stand-in). */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> LOGS_THAT_BURN = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("logs_that_burn"));
}
