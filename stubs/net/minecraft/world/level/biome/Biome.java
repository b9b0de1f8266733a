/** Stand-in for Minecraft's Biome: a biome entry of the biome registry (no climate or features). */
package net.minecraft.world.level.biome;

public class Biome {
}
