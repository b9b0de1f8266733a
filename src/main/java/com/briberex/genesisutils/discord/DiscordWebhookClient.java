package com.briberex.genesisutils.discord;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Posts admin tracking embeds to the configured Discord webhook.
 */
public final class DiscordWebhookClient {

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * One daemon thread carries every post, so embeds arrive in the order they were made, the
     * server thread never waits on Discord, and shutdown is never held up.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "genesisutils-discord-webhook");
        t.setDaemon(true);
        return t;
    });

    private DiscordWebhookClient() {
    }

    public record Field(String name, String value, boolean inline) {
    }

    public static List<Field> fields(Field... fields) {
        return List.of(fields);
    }

    public static boolean isConfigured() {
        return GenesisServerConfig.discordEnabled();
    }

    public static void sendEmbed(String title, String description, int color, List<Field> fields) {
        sendEmbed(null, title, description, color, fields);
    }

    /**
     * The content is plain message text above the embed (an admin role mention); null leaves it
     * out. Without a webhook nothing is sent, and a failed post is only logged.
     */
    public static void sendEmbed(String content, String title, String description, int color, List<Field> fields) {
        if (!isConfigured()) {
            return;
        }
        post(body(content, title, description, color, fields), () -> {
        }, err -> GenesisUtilities.LOGGER.warn("Discord webhook post failed: {}", err));
    }

    /**
     * Both callbacks run on the webhook thread, so callers hop back to the server thread themselves.
     */
    public static void sendTest(Runnable onSuccess, Consumer<String> onFailure) {
        post(body(null, "Webhook test", "Genesis Utilities can post to this channel.", 0x5CB87A, List.of()),
                onSuccess, onFailure);
    }

    private static String body(String content, String title, String description, int color, List<Field> fields) {
        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        embed.addProperty("description", description);
        embed.addProperty("color", color);
        JsonArray arr = new JsonArray();
        for (Field field : fields) {
            JsonObject obj = new JsonObject();
            obj.addProperty("name", field.name());
            obj.addProperty("value", field.value());
            obj.addProperty("inline", field.inline());
            arr.add(obj);
        }
        embed.add("fields", arr);
        JsonObject json = new JsonObject();
        if (content != null) {
            json.addProperty("content", content);
        }
        json.addProperty("username", GenesisServerConfig.DISCORD_USERNAME.get());
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        json.add("embeds", embeds);
        return json.toString();
    }

    /**
     * Discord answers a webhook post with 204 and no body, so any 2xx reply counts as delivered.
     */
    private static void post(String body, Runnable onSuccess, Consumer<String> onFailure) {
        // Read here: at server stop the config is unloaded before the queued post runs.
        String url = GenesisServerConfig.DISCORD_WEBHOOK_URL.get().trim();
        EXECUTOR.execute(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                        .build();
                HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() < 200 || response.statusCode() >= 300) {
                    String text = response.body();
                    onFailure.accept("HTTP " + response.statusCode() + ": "
                            + (text.length() <= 180 ? text : text.substring(0, 180) + "..."));
                    return;
                }
                onSuccess.run();
            } catch (Exception e) {
                onFailure.accept(e.toString());
            }
        });
    }
}
