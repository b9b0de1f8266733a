/**
 * Stand-in for Minecraft's ServerChunkCache: a chunk per position, made when asked with load (no
 * world generation: it holds only the structure starts set on it); without load, absent is null.
 */
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();

    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        long key = ((long) x << 32) | (z & 0xFFFFFFFFL);
        return load ? chunks.computeIfAbsent(key, k -> new ChunkAccess(new ChunkPos(x, z))) : chunks.get(key);
    }
}
