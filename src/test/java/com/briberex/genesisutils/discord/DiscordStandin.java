package com.briberex.genesisutils.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.discord.ReplacementServer;
import standin.host.StandInHost;

/**
 * Shared by the Discord and Patreon tests: one replacement server per test JVM, on a key made with
 * the JDK's keytool that this JVM also trusts, and worlds whose config points the mod at it.
 */
public final class DiscordStandin {
    public static final String ALICE = "300000000000000001", BOB = "300000000000000002",
            CAROL = "300000000000000003", DAVE = "300000000000000004", OUTSIDER = "300000000000000005";
    public static final String MEMBER = "200000000000000001", SUPPORTER = "200000000000000002",
            CHAMPION = "200000000000000003", ADMIN = "200000000000000004";
    private static ReplacementServer server;
    /** Webhook posts and DMs received before the current host started, which the lookups skip. */
    private static int oldPosts, oldDms;

    private DiscordStandin() {}

    /**
     * Starts the server before the mod's HTTP clients read their API base. The key store is also
     * the trust store: a key entry's certificate is trusted as it stands.
     */
    public static synchronized ReplacementServer server() throws Exception {
        if (server != null) return server;
        Path store = Files.createTempDirectory("standin-key").resolve("standin.p12");
        // One PBE iteration keeps the store quick to load in a cold JVM; it guards nothing here.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-J-Dkeystore.pkcs12.keyPbeIterationCount=1", "-J-Dkeystore.pkcs12.certPbeIterationCount=1",
                "-J-Dkeystore.pkcs12.macIterationCount=1", "-genkeypair", "-alias", "standin", "-keyalg", "EC",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "30",
                "-storetype", "PKCS12", "-storepass", "changeit", "-keystore", store.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, keytool.waitFor(), "keytool");
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        server = ReplacementServer.start(0, store.toString(), "changeit");
        String base = "https://localhost:" + server.port();
        System.setProperty("genesisutils.discord.api", base + "/api/v10");
        System.setProperty("genesisutils.patreon.api", base + "/api/oauth2/v2");
        return server;
    }

    /** Config with the webhook, the bot and Patreon pointed at the server; extra lines go under [discord]. */
    public static String toml(String discordLines) throws Exception {
        return "[discord]\nwebhook_url = \"https://localhost:" + server().port() + "/discord.com/api/webhooks/1/token\"\n"
                + "link_enabled = true\nbot_token = \"standin-bot-token\"\nguild_id = \"100000000000000001\"\n" + discordLines
                + "[patreon]\nenabled = true\ncreator_access_token = \"standin-creator-token\"\ncampaign_id = \"4000001\"\n";
    }

    /** Starts a host on the world with this config (the rest of the file is filled with defaults). */
    public static StandInHost start(Path world, String toml) throws Exception {
        Path file = world.resolve("serverconfig/genesisutils-server.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, toml);
        JsonObject received = server().received();
        oldPosts = received.getAsJsonArray("webhooks").size();
        oldDms = received.getAsJsonArray("messages").size();
        return StandInHost.start(world);
    }

    /** Runs the line, then ticks until the host has printed the text; HTTP replies come back through the server's task queue. */
    public static String await(StandInHost host, String line, String text) throws InterruptedException {
        StringBuilder out = new StringBuilder(host.line(line));
        for (long end = System.currentTimeMillis() + 20_000; !out.toString().contains(text); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end, "no \"" + text + "\" in:\n" + out);
            out.append(host.line("tick 1"));
        }
        return out.toString();
    }

    /** Waits until what the server has received gives a non-null answer. */
    public static <T> T awaitReceived(Function<JsonObject, T> answer) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        for (T found; ; Thread.sleep(10)) {
            JsonObject received = server().received();
            if ((found = answer.apply(received)) != null) return found;
            assertTrue(System.currentTimeMillis() < end, "not received:\n" + received);
        }
    }

    /** The newest embed with this title posted since the host started: its fields, "description" and the post's "content". */
    public static Map<String, String> embed(String title) throws Exception {
        return awaitReceived(received -> {
            List<JsonElement> posts = received.getAsJsonArray("webhooks").asList();
            for (JsonElement post : posts.subList(oldPosts, posts.size()).reversed()) {
                JsonObject embed = post.getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
                if (!embed.get("title").getAsString().equals(title)) continue;
                Map<String, String> out = new HashMap<>();
                embed.getAsJsonArray("fields").forEach(f -> out.put(f.getAsJsonObject().get("name").getAsString(),
                        f.getAsJsonObject().get("value").getAsString()));
                out.put("description", embed.get("description").getAsString());
                out.put("content", post.getAsJsonObject().has("content") ? post.getAsJsonObject().get("content").getAsString() : null);
                return out;
            }
            return null;
        });
    }

    /** The DMs the bot has sent to this Discord user since the host started. */
    public static List<String> dms(String userId) {
        List<JsonElement> all = server.received().getAsJsonArray("messages").asList();
        return all.subList(oldDms, all.size()).stream().map(JsonElement::getAsJsonObject)
                .filter(m -> m.get("recipient_id").getAsString().equals(userId))
                .map(m -> m.get("content").getAsString()).toList();
    }

    /** The Discord roles the guild member holds now. */
    public static List<String> roles(String userId) {
        for (JsonElement m : server.received().getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return m.getAsJsonObject().getAsJsonArray("roles").asList().stream().map(JsonElement::getAsString).toList();
            }
        }
        return List.of();
    }
}
