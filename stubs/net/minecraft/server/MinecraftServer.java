/**
 * Stand-in for Minecraft's MinecraftServer: the world folder, an overworld, the player list, the
 * task queue run on the server thread and the tick count. The host calls tickServer() once per
 * tick (between ServerTickEvent.Pre and Post), loadLevel() at start and saveAllData() at stop.
 */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    /** Filled from any thread (HTTP replies hop back through execute), drained on the server thread. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    /** A server on the world folder with one level, the overworld (its saved data in <worldDir>/data). */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        Registry<Biome> biomes = new Registry<>(Registries.BIOME, null);
        Registry.register(biomes, Biomes.PLAINS.location(), new Biome());
        registryAccess.add(biomes);
        registryAccess.add(new Registry<Structure>(Registries.STRUCTURE, null));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data")));
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    public PlayerList getPlayerList() { return playerList; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    /** Queues the task for the next tick (everything runs on the one server thread). */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** One tick: the queued tasks, then every level's block entity tickers, then each player's tick (menu sync). */
    public void tickServer() {
        List<Runnable> due = new ArrayList<>();
        for (Runnable task; (task = tasks.poll()) != null; ) due.add(task);
        due.forEach(Runnable::run);
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) player.tick();
    }

    /** Loads every level's blocks (the host calls this once the SERVER config is loaded, as the game loads its levels after it). */
    public void loadLevel() {
        for (ServerLevel level : levels.values()) level.load();
    }

    /** Writes every level's saved data and blocks (the host calls this at stop). */
    public void saveAllData() {
        for (ServerLevel level : levels.values()) level.save();
    }
}
