/** Stand-in for Minecraft's ServerChunkCache: hands out chunks; with no world generation every chunk is empty of structures. */
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return new ChunkAccess(new ChunkPos(x, z));
    }
}
