/** Stand-in for Minecraft's ChunkStatus: the generation stages the mod asks for. */
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus();
}
