/*
 * Talks to the Discord REST API with the bot token from server config, offering asynchronous
 * member lookup, role listing, direct messages, role assignment and a connectivity check. Each
 * public method runs a blocking task on a two-thread daemon pool. The task builds an authorized
 * request through request and base, checks the status code, and parses the body with Gson into
 * MemberInfo, RoleInfo or a boolean. Exceptions inside tasks are caught and turned into an empty
 * Optional, a list or false, so callers get a value rather than an exceptional future. Token and
 * guild id are read from config on every call, so config changes apply to later requests.
 */
package com.briberex.genesisutils.discord;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Minimal Discord REST client using a bot token (DMs, member and role lookups, role assignment).
 */
public final class DiscordBotClient {

    /**
     * Read once at class load. Paths appended to it begin with a slash, so an override should not
     * end with one.
     */
    private static final String API = System.getProperty("genesisutils.discord.api", "https://discord.com/api/v10");
    /**
     * Shared client. Its 10-second connect timeout is separate from the 15-second per-request
     * timeout set in base.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * At most two Discord calls run at once. Daemon threads keep the pool from holding the JVM
     * open at shutdown.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "genesisutils-discord-bot");
        t.setDaemon(true);
        return t;
    });

    private DiscordBotClient() {
    }

    /**
     * Checks only the local config values and does not contact Discord; testConnection is what
     * verifies that the token and guild actually work.
     */
    public static boolean isConfigured() {
        String token = GenesisServerConfig.DISCORD_BOT_TOKEN.get();
        String guild = GenesisServerConfig.DISCORD_GUILD_ID.get();
        return token != null && !token.isBlank()
                && guild != null && !guild.isBlank()
                && GenesisServerConfig.DISCORD_LINK_ENABLED.get();
    }

    /**
     * displayName falls back to username, and username falls back to the user id, when Discord
     * omits them.
     */
    public record MemberInfo(String id, String username, String displayName, List<String> roleIds) {
    }

    /**
     * Roles with no position field get 0.
     */
    public record RoleInfo(String id, String name, int position) {
    }

    public static CompletableFuture<Optional<MemberInfo>> fetchMember(String discordUserId) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String guild = GenesisServerConfig.DISCORD_GUILD_ID.get().trim();
                HttpResponse<String> response = request("GET", "/guilds/" + guild + "/members/" + discordUserId, null);
                // A 404 means the user is not in the guild. The caller sees empty, as with other
                // failures, but nothing is logged.
                if (response.statusCode() == 404) {
                    return Optional.empty();
                }
                if (response.statusCode() < 200 || response.statusCode() >= 300) {
                    throw new IllegalStateException("HTTP " + response.statusCode() + ": " + truncate(response.body()));
                }
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                JsonObject user = json.getAsJsonObject("user");
                // For example, a user with username "abc" and a null global_name yields username
                // "abc" and displayName "abc".
                String username = user != null && user.has("username") ? user.get("username").getAsString() : discordUserId;
                String globalName = user != null && user.has("global_name") && !user.get("global_name").isJsonNull()
                        ? user.get("global_name").getAsString() : username;
                List<String> roles = new ArrayList<>();
                if (json.has("roles") && json.get("roles").isJsonArray()) {
                    for (JsonElement el : json.getAsJsonArray("roles")) {
                        roles.add(el.getAsString());
                    }
                }
                return Optional.of(new MemberInfo(discordUserId, username, globalName, roles));
            } catch (Exception e) {
                GenesisUtilities.LOGGER.warn("Discord fetchMember({}) failed: {}", discordUserId, e.toString());
                return Optional.empty();
            }
        }, EXECUTOR);
    }

    public static CompletableFuture<List<RoleInfo>> fetchRoles() {
        return CompletableFuture.supplyAsync(() -> {
            List<RoleInfo> roles = new ArrayList<>();
            try {
                String guild = GenesisServerConfig.DISCORD_GUILD_ID.get().trim();
                HttpResponse<String> response = request("GET", "/guilds/" + guild + "/roles", null);
                if (response.statusCode() < 200 || response.statusCode() >= 300) {
                    throw new IllegalStateException("HTTP " + response.statusCode() + ": " + truncate(response.body()));
                }
                JsonArray arr = JsonParser.parseString(response.body()).getAsJsonArray();
                for (JsonElement el : arr) {
                    JsonObject obj = el.getAsJsonObject();
                    String id = obj.get("id").getAsString();
                    String name = obj.get("name").getAsString();
                    // The guild-wide default role is skipped by name, so it never appears among
                    // the assignable roles.
                    if ("@everyone".equals(name)) {
                        continue;
                    }
                    int position = obj.has("position") ? obj.get("position").getAsInt() : 0;
                    roles.add(new RoleInfo(id, name, position));
                }
                // Sorts highest position first, so positions 3, 1, 5 come out as 5, 3, 1.
                roles.sort((a, b) -> Integer.compare(b.position(), a.position()));
            } catch (Exception e) {
                GenesisUtilities.LOGGER.warn("Discord fetchRoles failed: {}", e.toString());
            }
            return roles;
        }, EXECUTOR);
    }

    public static CompletableFuture<Boolean> sendDm(String discordUserId, String content) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Sending a DM takes two calls: open or fetch the DM channel for the user, then
                // post to that channel's id. Both bodies are built by hand, with values passed
                // through escape.
                String body = "{\"recipient_id\":\"" + escape(discordUserId) + "\"}";
                HttpResponse<String> dm = request("POST", "/users/@me/channels", body);
                if (dm.statusCode() < 200 || dm.statusCode() >= 300) {
                    GenesisUtilities.LOGGER.warn("Discord create DM failed: HTTP {} {}", dm.statusCode(), truncate(dm.body()));
                    return false;
                }
                JsonObject channel = JsonParser.parseString(dm.body()).getAsJsonObject();
                String channelId = channel.get("id").getAsString();
                String msgBody = "{\"content\":\"" + escape(content) + "\"}";
                HttpResponse<String> msg = request("POST", "/channels/" + channelId + "/messages", msgBody);
                if (msg.statusCode() < 200 || msg.statusCode() >= 300) {
                    GenesisUtilities.LOGGER.warn("Discord send DM failed: HTTP {} {}", msg.statusCode(), truncate(msg.body()));
                    return false;
                }
                return true;
            } catch (Exception e) {
                GenesisUtilities.LOGGER.warn("Discord sendDm failed: {}", e.toString());
                return false;
            }
        }, EXECUTOR);
    }

    public static CompletableFuture<Boolean> addRole(String discordUserId, String roleId) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String guild = GenesisServerConfig.DISCORD_GUILD_ID.get().trim();
                HttpResponse<String> response = request("PUT",
                        "/guilds/" + guild + "/members/" + discordUserId + "/roles/" + roleId,
                        "{}");
                // Any 2xx status, 204 included, counts as success. Other statuses return false
                // without logging.
                return response.statusCode() == 204 || (response.statusCode() >= 200 && response.statusCode() < 300);
            } catch (Exception e) {
                GenesisUtilities.LOGGER.warn("Discord addRole failed: {}", e.toString());
                return false;
            }
        }, EXECUTOR);
    }

    /**
     * Checks the token against the current bot user first, then checks access to the configured
     * guild. Every failure returns false without logging.
     */
    public static CompletableFuture<Boolean> testConnection() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpResponse<String> me = request("GET", "/users/@me", null);
                if (me.statusCode() < 200 || me.statusCode() >= 300) {
                    return false;
                }
                String guild = GenesisServerConfig.DISCORD_GUILD_ID.get().trim();
                HttpResponse<String> g = request("GET", "/guilds/" + guild, null);
                return g.statusCode() >= 200 && g.statusCode() < 300;
            } catch (Exception e) {
                return false;
            }
        }, EXECUTOR);
    }

    /**
     * Adds bot authorization, a 15-second timeout and a JSON content type to every request.
     */
    private static HttpRequest.Builder base(String method, String path) {
        String token = GenesisServerConfig.DISCORD_BOT_TOKEN.get().trim();
        return HttpRequest.newBuilder()
                .uri(URI.create(API + path))
                .timeout(Duration.ofSeconds(15))
                .header("Authorization", "Bot " + token)
                .header("User-Agent", "GenesisUtilities (https://mod-site.example, 1.0)")
                .header("Content-Type", "application/json");
    }

    private static HttpResponse<String> request(String method, String path, String body) throws Exception {
        HttpRequest.Builder builder = base(method, path);
        // A null body becomes an empty string for POST and "{}" for PUT. Any other method throws,
        // and the calling task's catch handles it.
        HttpRequest request = switch (method) {
            case "GET" -> builder.GET().build();
            case "POST" -> builder.POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : body, StandardCharsets.UTF_8)).build();
            case "PUT" -> builder.PUT(HttpRequest.BodyPublishers.ofString(body == null ? "{}" : body, StandardCharsets.UTF_8)).build();
            default -> throw new IllegalArgumentException(method);
        };
        // Blocks until the response arrives, which is why every caller runs on EXECUTOR.
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Escapes a value for the hand-built JSON strings as a JSON string's content, control
     * characters included. A null input becomes an empty string.
     */
    private static String escape(String input) {
        if (input == null) {
            return "";
        }
        // Gson renders the value as a quoted, escaped JSON string, and the surrounding quotes are
        // cut off. For example, a"b becomes "a\"b", which is returned as a\"b.
        String quoted = new JsonPrimitive(input).toString();
        return quoted.substring(1, quoted.length() - 1);
    }

    private static String truncate(String s) {
        if (s == null) {
            return "";
        }
        // Caps log text at 180 characters. A 200-character body is logged as its first 180
        // characters plus "...", 183 in all.
        return s.length() <= 180 ? s : s.substring(0, 180) + "...";
    }
}
