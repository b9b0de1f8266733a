/** Stand-in for Minecraft's ParticleOptions: what ServerLevel.sendParticles takes (nothing is drawn). */
package net.minecraft.core.particles;

public interface ParticleOptions {
}
