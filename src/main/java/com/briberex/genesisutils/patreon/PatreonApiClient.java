/*
 * Reads a campaign's tiers and active members from the Patreon v2 API, using a creator token and
 * campaign id taken from server config. Both public fetches run on one daemon thread and return
 * futures holding lists. Missing config yields an empty list. A non-2xx status or a caught
 * exception yields an empty or partial list and logs a warning. Members come page by page via a
 * cursor: related user objects are indexed by "type:id", and each active patron is reduced to a
 * name, a linked Discord user id and entitled tier ids. Every request goes through get, which adds
 * the bearer token.
 */
package com.briberex.genesisutils.patreon;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Patreon v2 API client for campaign members and tiers. */
public final class PatreonApiClient {
	/**
	 * The base URL can be replaced through the JVM system property genesisutils.patreon.api.
	 * Request paths begin with a slash and are appended directly, so a base ending in a slash
	 * would produce a double slash.
	 */
	private static final String API = System.getProperty("genesisutils.patreon.api", "https://www.patreon.com/api/oauth2/v2");
	/**
	 * This 12-second limit covers only opening the connection; each request also has its own
	 * 20-second timeout, set in get.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(12)).build();
	/**
	 * A single thread means tier and member requests run one at a time in submission order. The
	 * daemon flag keeps the thread from holding the JVM open at shutdown.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "genesisutils-patreon");
		t.setDaemon(true);
		return t;
	});

	private PatreonApiClient() {}

	/**
	 * Needs the enabled flag plus a non-blank token and a non-blank campaign id; both fetches
	 * check this first and return an empty list when it fails.
	 */
	public static boolean isConfigured() {
		if (!GenesisServerConfig.PATREON_ENABLED.get()) return false;
		String token = GenesisServerConfig.PATREON_CREATOR_TOKEN.get();
		String campaign = GenesisServerConfig.PATREON_CAMPAIGN_ID.get();
		return token != null && !token.isBlank() && campaign != null && !campaign.isBlank();
	}

	public static CompletableFuture<List<TierInfo>> fetchTiers() {
		return CompletableFuture.supplyAsync(() -> {
			List<TierInfo> tiers = new ArrayList<>();
			if (!isConfigured()) return tiers;
			try {
				String campaign = GenesisServerConfig.PATREON_CAMPAIGN_ID.get().trim();
				String path = "/campaigns/" + campaign + "?include=tiers&fields%5Btier%5D=title,amount_cents";
				HttpResponse<String> response = get(path);
				if (response.statusCode() < 200 || response.statusCode() >= 300) {
					GenesisUtilities.LOGGER.warn("Patreon fetchTiers HTTP {}: {}", response.statusCode(), truncate(response.body()));
					return tiers;
				}
				JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
				// A response without an included array has no tier objects, so the empty list is
				// returned.
				if (!root.has("included")) return tiers;
				for (JsonElement el : root.getAsJsonArray("included")) {
					JsonObject obj = el.getAsJsonObject();
					if (!"tier".equals(obj.get("type").getAsString())) continue;
					String id = obj.get("id").getAsString();
					JsonObject attrs = obj.getAsJsonObject("attributes");
					// Missing attributes fall back to the id as title and 0 cents; for example, a
					// tier carrying only id "7" becomes TierInfo("7", "7", 0).
					String title = attrs != null && attrs.has("title") ? attrs.get("title").getAsString() : id;
					int cents = attrs != null && attrs.has("amount_cents") ? attrs.get("amount_cents").getAsInt() : 0;
					tiers.add(new TierInfo(id, title, cents));
				}
			} catch (Exception e) {
				GenesisUtilities.LOGGER.warn("Patreon fetchTiers failed: {}", e.toString());
			}
			return tiers;
		}, EXECUTOR);
	}

	/**
	 * Requests 50 members per page and follows cursors.next until it is absent, null or 20 pages
	 * have been read, so at most 1000 members are examined. A failed page stops the loop but keeps
	 * the members from earlier pages.
	 */
	public static CompletableFuture<List<PatronMember>> fetchActiveMembers() {
		return CompletableFuture.supplyAsync(() -> {
			List<PatronMember> members = new ArrayList<>();
			if (!isConfigured()) return members;
			try {
				String campaign = GenesisServerConfig.PATREON_CAMPAIGN_ID.get().trim();
				String cursor = null;
				int pages = 0;
				do {
					StringBuilder path = new StringBuilder("/campaigns/")
							.append(campaign)
							.append("/members?include=user,currently_entitled_tiers")
							.append("&fields%5Bmember%5D=patron_status,full_name")
							.append("&fields%5Buser%5D=full_name,social_connections")
							.append("&page%5Bcount%5D=50");
					if (cursor != null) {
						// The cursor comes straight from the previous response and is URL-encoded
						// before it goes into the query string.
						path.append("&page%5Bcursor%5D=").append(URLEncoder.encode(cursor, StandardCharsets.UTF_8));
					}
					HttpResponse<String> response = get(path.toString());
					if (response.statusCode() < 200 || response.statusCode() >= 300) {
						GenesisUtilities.LOGGER.warn("Patreon members HTTP {}: {}", response.statusCode(), truncate(response.body()));
						break;
					}
					JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
					Map<String, JsonObject> included = indexIncluded(root);
					if (root.has("data")) {
						for (JsonElement el : root.getAsJsonArray("data")) {
							PatronMember member = parseMember(el.getAsJsonObject(), included);
							if (member != null) members.add(member);
						}
					}
					// The cursor is cleared before the response is read, so a page without
					// pagination data ends the loop instead of fetching the same page again up to
					// the 20-page limit.
					cursor = null;
					if (root.has("meta") && root.getAsJsonObject("meta").has("pagination")) {
						JsonObject pag = root.getAsJsonObject("meta").getAsJsonObject("pagination");
						if (pag.has("cursors") && pag.getAsJsonObject("cursors").has("next")
								&& !pag.getAsJsonObject("cursors").get("next").isJsonNull()) {
							cursor = pag.getAsJsonObject("cursors").get("next").getAsString();
						}
					}
					pages++;
				} while (cursor != null && pages < 20);
			} catch (Exception e) {
				GenesisUtilities.LOGGER.warn("Patreon fetchActiveMembers failed: {}", e.toString());
			}
			return members;
		}, EXECUTOR);
	}

	/**
	 * Keys have the form "user:42", the same form parseMember builds from a relationship
	 * reference, so the two must stay in step.
	 */
	private static Map<String, JsonObject> indexIncluded(JsonObject root) {
		Map<String, JsonObject> map = new HashMap<>();
		if (!root.has("included")) return map;
		for (JsonElement el : root.getAsJsonArray("included")) {
			JsonObject obj = el.getAsJsonObject();
			map.put(obj.get("type").getAsString() + ":" + obj.get("id").getAsString(), obj);
		}
		return map;
	}

	private static PatronMember parseMember(JsonObject data, Map<String, JsonObject> included) {
		JsonObject attrs = data.getAsJsonObject("attributes");
		String status = attrs != null && attrs.has("patron_status") && !attrs.get("patron_status").isJsonNull()
				? attrs.get("patron_status").getAsString()
				: "";
		// Only status "active_patron", in any letter case, passes; any other or missing status
		// returns null, and the caller skips it.
		if (!"active_patron".equalsIgnoreCase(status)) return null;

		String fullName = attrs != null && attrs.has("full_name") ? attrs.get("full_name").getAsString() : "";
		List<String> tierIds = new ArrayList<>();
		String discordUserId = null;

		if (data.has("relationships")) {
			JsonObject rel = data.getAsJsonObject("relationships");
			if (rel.has("currently_entitled_tiers")) {
				JsonObject tiersRel = rel.getAsJsonObject("currently_entitled_tiers");
				if (tiersRel.has("data")) {
					for (JsonElement t : tiersRel.getAsJsonArray("data")) {
						tierIds.add(t.getAsJsonObject().get("id").getAsString());
					}
				}
			}
			// The Discord id is reached through user relationship, then the included user object,
			// then social_connections.discord.user_id. Any missing or null link along the way
			// leaves it null, and the sync service skips such members.
			if (rel.has("user") && rel.getAsJsonObject("user").has("data")) {
				JsonObject userRef = rel.getAsJsonObject("user").getAsJsonObject("data");
				String key = userRef.get("type").getAsString() + ":" + userRef.get("id").getAsString();
				JsonObject user = included.get(key);
				if (user != null && user.has("attributes")) {
					JsonObject uAttrs = user.getAsJsonObject("attributes");
					if (uAttrs.has("social_connections") && !uAttrs.get("social_connections").isJsonNull()) {
						JsonObject social = uAttrs.getAsJsonObject("social_connections");
						if (social.has("discord") && !social.get("discord").isJsonNull()) {
							JsonObject discord = social.getAsJsonObject("discord");
							if (discord.has("user_id") && !discord.get("user_id").isJsonNull()) {
								discordUserId = discord.get("user_id").getAsString();
							}
						}
					}
				}
			}
		}
		return new PatronMember(fullName, discordUserId, tierIds);
	}

	/**
	 * The token is read and trimmed on every call, so a config change applies to the next request.
	 * Network errors propagate to the fetch methods, which catch them.
	 */
	private static HttpResponse<String> get(String path) throws Exception {
		String token = GenesisServerConfig.PATREON_CREATOR_TOKEN.get().trim();
		HttpRequest request = HttpRequest.newBuilder()
				.uri(URI.create(API + path))
				.timeout(Duration.ofSeconds(20))
				.header("Authorization", "Bearer " + token)
				.header("User-Agent", "GenesisUtilities")
				.GET()
				.build();
		return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Keeps log lines short: a body longer than 180 characters becomes its first 180 characters
	 * plus "...".
	 */
	private static String truncate(String s) {
		if (s == null) return "";
		return s.length() <= 180 ? s : s.substring(0, 180) + "...";
	}

	public record TierInfo(String id, String title, int amountCents) {}

	public record PatronMember(String fullName, String discordUserId, List<String> entitledTierIds) {}
}
