/** Stand-in for Minecraft's ServerLevel: a Level of the server, with its saved-data storage, its players, its tick and its blocks' file. */
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    /** Where the level's blocks are kept between runs, beside its data folder. */
    private final Path blocksFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir, server.registryAccess());
        this.blocksFile = dataDir.resolveSibling("region").resolve(dimension.location().getPath() + ".dat");
    }

    /** Loads the blocks the last run saved, if any (the server calls this as it loads its levels). */
    public void load() {
        try {
            CompoundTag tag = NbtIo.read(blocksFile);
            if (tag != null) loadBlocks(tag);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load the blocks of " + dimension().location(), e);
        }
    }

    /** Writes the saved data and the blocks (the server calls this at stop). */
    public void save() {
        dataStorage.save();
        try {
            NbtIo.write(saveBlocks(), blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the blocks of " + dimension().location(), e);
        }
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    /** The online players in this level. */
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    /** Particles are not drawn here; returns the number of players that would have been sent them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        return players().size();
    }

    /** One server tick of this level: the block entity tickers. */
    public void tick() { tickBlockEntities(); }
}
