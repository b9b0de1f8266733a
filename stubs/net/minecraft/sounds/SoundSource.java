/** Stand-in for Minecraft's SoundSource: the sound categories the mod uses. */
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
