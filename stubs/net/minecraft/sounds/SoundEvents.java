/** Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent FIRECHARGE_USE = of("item.firecharge.use");
    public static final SoundEvent FIRE_EXTINGUISH = of("block.fire.extinguish");
    public static final SoundEvent GENERIC_EXTINGUISH_FIRE = of("entity.generic.extinguish_fire");

    private static SoundEvent of(String path) {
        // Unregistered here, whereas the game's SoundEvents registers each sound.
        return new SoundEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
