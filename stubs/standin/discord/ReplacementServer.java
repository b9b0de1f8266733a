/*
 * Stand-in for Discord's servers (webhooks, bot REST API v10) and Patreon's (API v2): one small HTTPS
 * server on loopback answering the calls of DiscordWebhookClient, DiscordBotClient and PatreonApiClient
 * from the state seeded by data.json beside it; it keeps and prints what it receives (webhook posts,
 * DMs, role changes). Only the JDK and gson.
 *
 * The key is never committed; make it, and a truststore for the mod's JVM, with the JDK's keytool:
 *   keytool -genkeypair -alias standin -keyalg RSA -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1
 *     -validity 3650 -storetype PKCS12 -keystore target/standin.p12 -storepass changeit
 *   keytool -exportcert -alias standin -keystore target/standin.p12 -storepass changeit -file target/standin.cer
 *   keytool -importcert -noprompt -alias standin -file target/standin.cer -storetype PKCS12
 *     -keystore target/standin-trust.p12 -storepass changeit
 * Start: java -cp CLASSES:GSON_JAR:stubs -Dstandin.port=8443 -Dstandin.keystore=target/standin.p12
 *   -Dstandin.keystore.password=changeit standin.discord.ReplacementServer
 * The mod's JVM: -Djavax.net.ssl.trustStore=target/standin-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *   -Dgenesisutils.discord.api=https://localhost:8443/api/v10
 *   -Dgenesisutils.patreon.api=https://localhost:8443/api/oauth2/v2
 * and in genesisutils-server.toml: webhook_url = "https://localhost:8443/discord.com/api/webhooks/1/token",
 * bot_token = "standin-bot-token", guild_id = "100000000000000001", creator_access_token = "standin-creator-token",
 * campaign_id = "4000001".
 */
package standin.discord;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ReplacementServer {
    private final HttpsServer server;
    /** Live state: data.json as loaded, changed by the requests (roles added stay on the member). */
    private final JsonObject discord, patreon;
    private final JsonArray webhooks = new JsonArray(), messages = new JsonArray();
    /** DM channel id -> Discord user id, one channel per user. */
    private final Map<String, String> channels = new LinkedHashMap<>();

    private record Reply(int status, JsonElement body) {}

    private ReplacementServer(HttpsServer server) throws IOException {
        this.server = server;
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/standin/discord/data.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            discord = data.getAsJsonObject("discord");
            patreon = data.getAsJsonObject("patreon");
        }
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("standin.port", 8443), System.getProperty("standin.keystore", "target/standin.p12"),
                System.getProperty("standin.keystore.password", "changeit"));
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port, see port()). */
    public static ReplacementServer start(int port, String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ReplacementServer rs = new ReplacementServer(https);
        https.createContext("/", rs::handle);
        https.start();
        System.out.println("[standin] Discord/Patreon replacement server on https://localhost:" + rs.port());
        return rs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A copy of what it has received: webhook post bodies, DMs ({channel_id, recipient_id, content}), guild members. */
    public synchronized JsonObject received() {
        JsonObject out = new JsonObject();
        out.add("webhooks", webhooks.deepCopy());
        out.add("messages", messages.deepCopy());
        out.add("members", discord.getAsJsonArray("members").deepCopy());
        return out;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Any POST whose path contains /api/webhooks/ is taken, and the webhook id and token
            // in it are not checked as Discord checks them, so a wrong token still gets 204.
            if (path.contains("/api/webhooks/") && method.equals("POST")) {
                reply = webhook(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.startsWith("/api/v10/")) {
                reply = !("Bot " + discord.get("bot_token").getAsString()).equals(auth)
                        ? discordError(401, "401: Unauthorized", 0)
                        : bot(method, path.substring(9).split("/"), body);
            } else if (path.startsWith("/api/oauth2/v2/") && method.equals("GET")) {
                reply = !("Bearer " + patreon.get("creator_token").getAsString()).equals(auth)
                        ? patreonError(401, "Unauthorized")
                        : patreon(path.substring(15).split("/"), ex.getRequestURI().getRawQuery());
            } else {
                reply = discordError(404, "404: Not Found", 0);
            }
        } catch (RuntimeException e) {
            reply = discordError(400, "400: Bad Request (" + e.getMessage() + ")", 0);
        }
        byte[] out = reply.body() == null ? new byte[0] : reply.body().toString().getBytes(StandardCharsets.UTF_8);
        // Discord adds X-RateLimit headers to its replies and can answer 429; this server sends
        // neither.
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** As Discord: 204 without a body, 400 for an empty message or a blank or over-long field. */
    private Reply webhook(JsonObject post) {
        JsonArray embeds = post.has("embeds") ? post.getAsJsonArray("embeds") : new JsonArray();
        if (!post.has("content") && embeds.isEmpty()) return discordError(400, "Cannot send an empty message", 50006);
        StringBuilder sb = new StringBuilder("[discord webhook] " + str(post, "username") + ":");
        if (post.has("content")) sb.append(' ').append(str(post, "content"));
        for (JsonElement el : embeds) {
            JsonObject embed = el.getAsJsonObject();
            sb.append("\n  # ").append(str(embed, "title")).append(" (color ").append(str(embed, "color"))
                    .append(")\n  ").append(str(embed, "description").replace("\n", "\n  "));
            for (JsonElement f : embed.has("fields") ? embed.getAsJsonArray("fields") : new JsonArray()) {
                String value = str(f.getAsJsonObject(), "value");
                // Only field values are checked; Discord also rejects over-long field names,
                // titles and descriptions, which pass here.
                if (value.isBlank() || value.length() > 1024) return discordError(400, "Invalid Form Body", 50035);
                sb.append("\n    ").append(str(f.getAsJsonObject(), "name")).append(": ").append(value);
            }
        }
        webhooks.add(post);
        System.out.println(sb);
        // Discord answers 200 with the created message when the URL has ?wait=true; this server
        // ignores the query and always answers 204.
        return new Reply(204, null);
    }

    /** The bot API routes, keyed by the method and the fixed parts of the path (ids left out). */
    private Reply bot(String method, String[] p, String body) {
        String route = method + " " + p[0] + (p.length > 2 ? "/" + p[2] : "") + (p.length > 4 ? "/" + p[4] : "");
        if (p[0].equals("guilds") && !p[1].equals(discord.getAsJsonObject("guild").get("id").getAsString())) {
            return discordError(404, "Unknown Guild", 10004);
        }
        JsonObject member = p.length > 3 && p[0].equals("guilds") ? find(discord.getAsJsonArray("members"), "user_id", p[3]) : null;
        switch (route) {
            case "GET users":
                return p[1].equals("@me") ? new Reply(200, discord.get("bot_user")) : discordError(404, "Unknown User", 10013);
            case "GET guilds":
                return new Reply(200, discord.get("guild"));
            case "GET guilds/roles":
                return new Reply(200, discord.get("roles"));
            case "GET guilds/members": {
                if (member == null) return discordError(404, "Unknown Member", 10007);
                // Discord's member object also carries joined_at, deaf and mute; only user, roles
                // and a null nick are returned here.
                JsonObject out = new JsonObject();
                out.add("user", find(discord.getAsJsonArray("users"), "id", p[3]));
                out.add("roles", member.get("roles"));
                out.add("nick", JsonNull.INSTANCE);
                return new Reply(200, out);
            }
            case "PUT guilds/members/roles": {
                if (member == null) return discordError(404, "Unknown Member", 10007);
                JsonObject role = find(discord.getAsJsonArray("roles"), "id", p[5]);
                if (role == null) return discordError(404, "Unknown Role", 10011);
                JsonArray roles = member.getAsJsonArray("roles");
                boolean had = roles.contains(role.get("id"));
                if (!had) roles.add(role.get("id"));
                System.out.println("[discord role] " + userName(p[3]) + (had ? " already has " : " +") + str(role, "name"));
                return new Reply(204, null);
            }
            // The segment after users is not checked, so any user path matches here, while Discord
            // serves this call only as users/@me/channels.
            case "POST users/channels": {
                String recipient = JsonParser.parseString(body).getAsJsonObject().get("recipient_id").getAsString();
                if (find(discord.getAsJsonArray("users"), "id", recipient) == null) {
                    return discordError(400, "Invalid Recipient(s)", 50033);
                }
                String id = channels.entrySet().stream().filter(e -> e.getValue().equals(recipient))
                        .map(Map.Entry::getKey).findFirst().orElse(String.valueOf(800000000000000001L + channels.size()));
                channels.put(id, recipient);
                JsonObject out = new JsonObject();
                out.addProperty("id", id);
                out.addProperty("type", 1);
                JsonArray recipients = new JsonArray();
                recipients.add(find(discord.getAsJsonArray("users"), "id", recipient));
                out.add("recipients", recipients);
                return new Reply(200, out);
            }
            case "POST channels/messages": {
                String recipient = channels.get(p[1]);
                if (recipient == null) return discordError(404, "Unknown Channel", 10003);
                // Discord returns a full message object with author and timestamp; this one holds
                // only id, channel_id, content and recipient_id, and Discord sends no
                // recipient_id.
                JsonObject msg = new JsonObject();
                msg.addProperty("id", String.valueOf(700000000000000001L + messages.size()));
                msg.addProperty("channel_id", p[1]);
                msg.addProperty("recipient_id", recipient);
                msg.addProperty("content", str(JsonParser.parseString(body).getAsJsonObject(), "content"));
                messages.add(msg);
                System.out.println("[discord dm to " + userName(recipient) + "] " + str(msg, "content"));
                return new Reply(200, msg);
            }
            default:
                return discordError(404, "404: Not Found", 0);
        }
    }

    /** campaigns/{id}?include=tiers and campaigns/{id}/members, paged by an offset cursor. */
    private Reply patreon(String[] p, String rawQuery) {
        String campaign = patreon.get("campaign_id").getAsString();
        if (!p[0].equals("campaigns") || p.length < 2 || !p[1].equals(campaign) || p.length > 3
                || (p.length == 3 && !p[2].equals("members"))) {
            return patreonError(404, "Not Found");
        }
        // The fields[...] and include parameters are read but never used, so every attribute and
        // all tiers come back whatever was asked, while Patreon returns only the requested fields.
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonArray tiers = new JsonArray();
        for (JsonElement el : patreon.getAsJsonArray("tiers")) {
            JsonObject tier = el.getAsJsonObject();
            JsonObject attrs = new JsonObject();
            attrs.add("title", tier.get("title"));
            attrs.add("amount_cents", tier.get("amount_cents"));
            tiers.add(resource("tier", str(tier, "id"), attrs));
        }
        JsonObject root = new JsonObject();
        if (p.length == 2) {
            JsonObject rel = new JsonObject();
            rel.add("tiers", refs("tier", patreon.getAsJsonArray("tiers")));
            JsonObject data = resource("campaign", campaign, new JsonObject());
            data.add("relationships", rel);
            root.add("data", data);
            root.add("included", tiers);
            return new Reply(200, root);
        }
        JsonArray all = patreon.getAsJsonArray("members");
        // The cursor is a plain member offset given as a number, while Patreon's cursors are
        // opaque strings.
        int from = Integer.parseInt(query.getOrDefault("page[cursor]", "0"));
        int to = Math.min(all.size(), from + Math.min(Integer.parseInt(query.getOrDefault("page[count]", "1000")),
                patreon.get("page_size").getAsInt()));
        JsonArray data = new JsonArray();
        JsonArray included = tiers;
        for (int i = from; i < to; i++) {
            JsonObject m = all.get(i).getAsJsonObject();
            JsonObject attrs = new JsonObject();
            attrs.add("patron_status", m.get("patron_status"));
            attrs.add("full_name", m.get("full_name"));
            JsonObject rel = new JsonObject();
            JsonArray tierIds = new JsonArray();
            for (JsonElement t : m.getAsJsonArray("tiers")) {
                JsonObject id = new JsonObject();
                id.add("id", t);
                tierIds.add(id);
            }
            rel.add("currently_entitled_tiers", refs("tier", tierIds));
            JsonObject user = new JsonObject();
            user.add("data", resource("user", str(m, "user_id"), null));
            rel.add("user", user);
            JsonObject member = resource("member", str(m, "id"), attrs);
            member.add("relationships", rel);
            data.add(member);
            JsonObject social = new JsonObject();
            JsonObject discordLink = null;
            if (!m.get("discord_user_id").isJsonNull()) {
                discordLink = new JsonObject();
                discordLink.add("user_id", m.get("discord_user_id"));
            }
            social.add("discord", discordLink == null ? JsonNull.INSTANCE : discordLink);
            JsonObject userAttrs = new JsonObject();
            userAttrs.add("full_name", m.get("full_name"));
            userAttrs.add("social_connections", social);
            included.add(resource("user", str(m, "user_id"), userAttrs));
        }
        root.add("data", data);
        root.add("included", included);
        String next = to < all.size() ? String.valueOf(to) : null;
        JsonObject cursors = new JsonObject();
        cursors.addProperty("next", next);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", all.size());
        pagination.add("cursors", cursors);
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        root.add("meta", meta);
        if (next != null) {
            JsonObject links = new JsonObject();
            links.addProperty("next", "https://localhost:" + port() + "/api/oauth2/v2/campaigns/" + campaign + "/members?"
                    + (rawQuery == null ? "" : rawQuery.replaceAll("&?page%5Bcursor%5D=[^&]*", "") + "&") + "page%5Bcursor%5D=" + next);
            root.add("links", links);
        }
        return new Reply(200, root);
    }

    private static JsonObject resource(String type, String id, JsonObject attributes) {
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("type", type);
        if (attributes != null) out.add("attributes", attributes);
        return out;
    }

    /** A relationship {"data": [{"id", "type"}...]} over objects that carry an "id". */
    private static JsonObject refs(String type, JsonArray items) {
        JsonArray data = new JsonArray();
        for (JsonElement el : items) data.add(resource(type, str(el.getAsJsonObject(), "id"), null));
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    private static JsonObject find(JsonArray arr, String key, String value) {
        for (JsonElement el : arr) {
            if (value.equals(str(el.getAsJsonObject(), key))) return el.getAsJsonObject();
        }
        return null;
    }

    private String userName(String id) {
        JsonObject user = find(discord.getAsJsonArray("users"), "id", id);
        return user == null ? id : str(user, "username");
    }

    private static String str(JsonObject obj, String key) {
        JsonElement el = obj.get(key);
        return el == null || el.isJsonNull() ? "" : el.getAsString();
    }

    private static Reply discordError(int status, String message, int code) {
        JsonObject out = new JsonObject();
        out.addProperty("message", message);
        out.addProperty("code", code);
        return new Reply(status, out);
    }

    private static Reply patreonError(int status, String title) {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(status));
        error.addProperty("title", title);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject out = new JsonObject();
        out.add("errors", errors);
        return new Reply(status, out);
    }
}
