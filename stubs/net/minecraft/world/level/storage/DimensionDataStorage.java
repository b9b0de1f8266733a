/**
 * Stand-in for Minecraft's DimensionDataStorage: SavedData by name, loaded from
 * <dataDir>/<name>.dat (as {data: tag}) on first access and written back by save().
 */
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDir;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir, HolderLookup.Provider registries) {
        this.dataDir = dataDir;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataDir.resolve(name + ".dat");
            try {
                data = Files.exists(file)
                        ? factory.deserializer().apply(NbtIo.read(file).getCompound("data"), registries)
                        : factory.constructor().get();
            } catch (IOException e) {
                // An unreadable file makes this stub throw; Minecraft logs the error and starts
                // with fresh data.
                throw new UncheckedIOException("Could not load saved data " + file, e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every SavedData obtained so far to its file. */
    public void save() {
        try {
            Files.createDirectories(dataDir);
            // This stub writes every cached entry, dirty or not; Minecraft writes only data marked
            // dirty.
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                CompoundTag root = new CompoundTag();
                root.put("data", e.getValue().save(new CompoundTag(), registries));
                NbtIo.write(root, dataDir.resolve(e.getKey() + ".dat"));
                e.getValue().setDirty(false);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not save data in " + dataDir, ex);
        }
    }
}
