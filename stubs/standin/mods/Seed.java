/** Stand-in support for the other mods' stand-ins: their seed data (standin/mods/seed.json), player ids and per-server state. */
package standin.mods;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public final class Seed {
    private static JsonObject data;
    private static final Map<String, Object> STATE = new HashMap<>();
    private static Object stateServer;

    /** The seed section of one mod, e.g. "create". */
    public static JsonObject of(String mod) {
        return all().getAsJsonObject(mod);
    }

    private static synchronized JsonObject all() {
        if (data == null) {
            try (var in = new InputStreamReader(Seed.class.getResourceAsStream("/standin/mods/seed.json"), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(in).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in mod seed missing", e);
            }
        }
        return data;
    }

    /** A player's UUID as the game derives it for an offline name. */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A stable id for a seeded team, party or nation. */
    public static UUID id(String kind, String name) {
        return UUID.nameUUIDFromBytes((kind + ":" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The seeded name of a player UUID, or the UUID text. */
    public static String name(UUID id) {
        for (JsonElement n : all().getAsJsonArray("players")) {
            if (uuid(n.getAsString()).equals(id)) return n.getAsString();
        }
        return String.valueOf(id);
    }

    /** State a mod keeps for one server run: made fresh from the seed when the server changes. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T state(Object server, String mod, Supplier<T> make) {
        if (server != stateServer) {
            STATE.clear();
            stateServer = server;
        }
        T value = (T) STATE.get(mod);
        if (value == null) {
            value = make.get();
            STATE.put(mod, value);
        }
        return value;
    }
}
