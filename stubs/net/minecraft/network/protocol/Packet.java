/** Stand-in for Minecraft's Packet: a message to a packet listener of type T (only carried, never sent). */
package net.minecraft.network.protocol;

public interface Packet<T> {
}
