/** Stand-in for Minecraft's Fluid: only named as a type by the mod. */
package net.minecraft.world.level.material;

public abstract class Fluid {
}
