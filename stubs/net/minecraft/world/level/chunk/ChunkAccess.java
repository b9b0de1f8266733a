/** Stand-in for Minecraft's ChunkAccess: a chunk's structure starts (none unless set: there is no world generation). */
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    private final Map<Structure, StructureStart> starts = new HashMap<>();

    public ChunkAccess(ChunkPos pos) {}

    public Map<Structure, StructureStart> getAllStarts() { return Collections.unmodifiableMap(starts); }

    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }
}
