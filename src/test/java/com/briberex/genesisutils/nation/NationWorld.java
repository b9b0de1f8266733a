package com.briberex.genesisutils.nation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

/** Shared setup of the nation tests: ids by name, aged activity records and config edits of a stopped world. */
final class NationWorld {
    private NationWorld() {}

    static UUID id(String nationName) {
        return NationBridges.get().listNations().stream().filter(n -> n.name().equals(nationName))
                .findFirst().orElseThrow().id();
    }

    /** Moves the saved last-activity time of each nation the given number of days into the past. */
    static void age(Path world, Map<UUID, Integer> daysIdle) throws Exception {
        Path file = world.resolve("data/genesisutils_nation_activity.dat");
        CompoundTag root = NbtIo.read(file);
        ListTag rows = root.getCompound("data").getList("nations", 10);
        for (int i = 0; i < rows.size(); i++) {
            Integer days = daysIdle.get(rows.getCompound(i).getUUID("id"));
            if (days != null) {
                rows.getCompound(i).putLong("last", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - 60_000L);
            }
        }
        NbtIo.write(root, file);
    }

    /** Sets a key of the [nation_inactivity] section of the server config. */
    static void inactivity(Path world, String key, String value) throws Exception {
        Path file = world.resolve("serverconfig/genesisutils-server.toml");
        String toml = Files.readString(file);
        int at = toml.indexOf("[nation_inactivity]");
        Files.writeString(file, toml.substring(0, at)
                + toml.substring(at).replaceFirst("(?m)^(\\s*" + key + " = ).*$", "$1" + value));
    }
}
