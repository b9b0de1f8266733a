/** Stand-in for Minecraft's HolderLookup: only the Provider type that save/load code passes along. */
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
