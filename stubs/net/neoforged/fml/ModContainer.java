/** Stand-in for FML's ModContainer: a mod's id and its registered configs, which the host loads. */
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
    }

    /**
     * Stand-in only: as the game does when a server starts, loads the SERVER config from
     * serverConfigDir/MODID-server.toml, writing the file with every entry's default when missing.
     */
    public void loadServerConfigs(Path serverConfigDir) {
        ModConfigSpec spec = configs.get(ModConfig.Type.SERVER);
        if (spec == null) return;
        try {
            Files.createDirectories(serverConfigDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        spec.load(serverConfigDir.resolve(modId + "-server.toml"));
    }

    /** Stand-in only: the host calls this when the server has stopped. */
    public void unloadServerConfigs() {
        ModConfigSpec spec = configs.get(ModConfig.Type.SERVER);
        if (spec != null) spec.unload();
    }
}
