/*
 * Posts Discord embed notifications for two server events: a contract delivered in a zone and a
 * market purchase. Each entry point first checks its config toggle and whether the webhook is
 * configured, and returns silently otherwise. Contract, zone and offer objects are read by calling
 * public no-arg methods by name through invoke(), with str() and intVal() supplying fallbacks when
 * a value is missing or of another type. Positions are matched to the nearest active permanent
 * delivery zone in the same dimension, and the fields are formatted into one embed sent through
 * DiscordWebhookClient.
 */
package com.briberex.genesisutils.discord;

import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.delivery.PermanentDeliveryData;
import com.briberex.genesisutils.delivery.PermanentDeliveryZone;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class CdrDiscordHooks {
    private static final int COLOR_DELIVERY = 0x5CB87A;
    private static final int COLOR_MARKET = 0x6B9BD2;

    private CdrDiscordHooks() {}

    /**
     * The delivered zone is located from the midpoint of the contract zone's min and max; if those
     * cannot be read the midpoint is the world origin, so the nearest zone is measured from there.
     */
    public static void onContractDelivered(ServerLevel level, Object cdrZone, Object contract) {
        if (!GenesisServerConfig.DISCORD_NOTIFY_DELIVERY_EVENTS.get()
                || !DiscordWebhookClient.isConfigured()
                || level == null
                || contract == null) {
            return;
        }
        String title = str(invoke(contract, "title"), "Contract");
        String itemId = str(invoke(contract, "requestedItemId"), "unknown");
        int requested = intVal(invoke(contract, "requestedCount"), 0);
        int reward = intVal(invoke(contract, "rewardSpurs"), 0);
        UUID owner = (UUID) invoke(contract, "owner");

        BlockPos zoneMid = zoneMidpoint(cdrZone);
        PermanentDeliveryZone zone = nearestZone(level, zoneMid);
        String zoneName = zone != null ? zone.name() : "(unmapped)";

        DiscordWebhookClient.sendEmbed(
                "Delivery completed",
                "A contract was fulfilled in a delivery zone.",
                COLOR_DELIVERY,
                DiscordWebhookClient.fields(
                        new DiscordWebhookClient.Field("Player", resolvePlayer(level, owner), true),
                        new DiscordWebhookClient.Field("Contract", title, true),
                        new DiscordWebhookClient.Field("Item", shortId(itemId) + " ×" + requested, true),
                        new DiscordWebhookClient.Field("Reward", reward + " spurs", true),
                        new DiscordWebhookClient.Field("Zone", zoneName, true),
                        new DiscordWebhookClient.Field("Coords", formatPos(zoneMid), true)));
    }

    /**
     * For player listings no offer is looked up, so the item stays unknown and the price shows as
     * a dash; the id is only used in the title.
     */
    public static void onMarketBuy(ServerPlayer player, BlockPos marketPos, int offerOrListingId, int amount, boolean playerListing) {
        if (!GenesisServerConfig.DISCORD_NOTIFY_MARKET_BUYS.get() || !DiscordWebhookClient.isConfigured() || player == null) {
            return;
        }
        String offerTitle = (playerListing ? "Listing #" : "Offer #") + offerOrListingId;
        String itemId = "unknown";
        int price = 0;
        // A negative amount is clamped to 0, and 0 later means "use the offer's requested count".
        int qty = Math.max(0, amount);

        if (!playerListing) {
            Object offer = resolveMarketOffer(player, marketPos, offerOrListingId);
            if (offer != null) {
                Object titleObj = invoke(offer, "title");
                if (titleObj instanceof Component component) {
                    offerTitle = component.getString();
                } else if (titleObj != null) {
                    offerTitle = titleObj.toString();
                }
                itemId = str(invoke(offer, "requestedItemId"), itemId);
                int perPiece = intVal(invoke(offer, "pricePerPiece"), 0);
                int reward = intVal(invoke(offer, "rewardSpurs"), 0);
                int requested = intVal(invoke(offer, "requestedCount"), qty);
                if (qty <= 0) {
                    qty = requested;
                }
                // Per-piece pricing wins when set: 5 per piece with amount 0 and a requested count
                // of 16 gives qty 16 and price 80; otherwise the flat reward is used.
                price = perPiece > 0 ? perPiece * Math.max(1, qty) : reward;
            }
        }

        PermanentDeliveryZone zone = nearestZone(player.serverLevel(), marketPos);
        String kind = playerListing ? "Player market listing" : "Market order";

        DiscordWebhookClient.sendEmbed(
                "Market buy",
                player.getGameProfile().getName() + " accepted a " + kind.toLowerCase() + ".",
                COLOR_MARKET,
                DiscordWebhookClient.fields(
                        new DiscordWebhookClient.Field("Player", player.getGameProfile().getName(), true),
                        new DiscordWebhookClient.Field("Type", kind, true),
                        new DiscordWebhookClient.Field("Offer", offerTitle, true),
                        new DiscordWebhookClient.Field("Item", shortId(itemId) + (qty > 0 ? " ×" + qty : ""), true),
                        new DiscordWebhookClient.Field("Price", price > 0 ? price + " spurs" : "—", true),
                        new DiscordWebhookClient.Field("Nearest zone", zone != null ? zone.name() : "(none nearby)", true),
                        new DiscordWebhookClient.Field("Market", formatPos(marketPos), true)));
    }

    // Looks the offer up reflectively so there is no compile-time dependency on the delivery mod.
    private static Object resolveMarketOffer(ServerPlayer player, BlockPos marketPos, int offerIndex) {
        try {
            // Calls the static marketOffers(level, player, pos) and treats the given id as an
            // index into the returned list; a non-list result, an out-of-range index or any
            // exception gives null.
            Class<?> board = Class.forName("io.github.ildimas.createdelivery.contract.ContractBoard");
            Method marketOffers = board.getMethod("marketOffers", Level.class, UUID.class, BlockPos.class);
            Object listObj = marketOffers.invoke(null, player.level(), player.getUUID(), marketPos);
            if (!(listObj instanceof List<?> list) || offerIndex < 0 || offerIndex >= list.size()) {
                return null;
            }
            return list.get(offerIndex);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Only active zones whose dimension string equals the level's dimension id are candidates;
     * distance is Manhattan from each zone's center, and a null hint measures from the world
     * origin.
     */
    private static PermanentDeliveryZone nearestZone(ServerLevel level, BlockPos hint) {
        if (level == null) {
            return null;
        }
        BlockPos safe = hint == null ? BlockPos.ZERO : hint;
        String dim = level.dimension().location().toString();
        return PermanentDeliveryData.get(level).active().stream()
                .filter(z -> z.dimension().equals(dim))
                .min((a, b) -> Integer.compare(
                        a.center().distManhattan(safe),
                        b.center().distManhattan(safe)))
                .orElse(null);
    }

    /**
     * Integer division truncates toward zero, e.g. min (0, 60, 0) and max (9, 70, 5) give (4, 65,
     * 2).
     */
    private static BlockPos zoneMidpoint(Object cdrZone) {
        if (cdrZone == null) {
            return BlockPos.ZERO;
        }
        Object min = invoke(cdrZone, "min");
        Object max = invoke(cdrZone, "max");
        if (min instanceof BlockPos minPos && max instanceof BlockPos maxPos) {
            return new BlockPos(
                    (minPos.getX() + maxPos.getX()) / 2,
                    (minPos.getY() + maxPos.getY()) / 2,
                    (minPos.getZ() + maxPos.getZ()) / 2);
        }
        return BlockPos.ZERO;
    }

    /**
     * Prefers the online player's name, then the server's profile cache, and finally the first
     * eight characters of the UUID string.
     */
    private static String resolvePlayer(ServerLevel level, UUID id) {
        if (id == null) {
            return "Unknown";
        }
        ServerPlayer online = level.getServer().getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        return level.getServer().getProfileCache().get(id)
                .map(p -> p.getName())
                .orElseGet(() -> id.toString().substring(0, 8));
    }

    // Calls a public no-arg method by name; any failure yields null.
    private static Object invoke(Object target, String method) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(method);
            return m.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Components are rendered to plain text; a blank result, like null, returns the fallback.
     */
    private static String str(Object value, String fallback) {
        if (value == null) {
            return fallback;
        }
        if (value instanceof Component component) {
            String s = component.getString();
            return s != null && !s.isBlank() ? s : fallback;
        }
        String s = value.toString();
        return s != null && !s.isBlank() ? s : fallback;
    }

    /**
     * Any Number type is accepted and narrowed with intValue(); anything else, including null,
     * gives the fallback.
     */
    private static int intVal(Object value, int fallback) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        return fallback;
    }

    /**
     * Drops the namespace before the first colon, e.g. "minecraft:iron_ingot" becomes
     * "iron_ingot".
     */
    private static String shortId(String id) {
        if (id == null || id.isBlank()) {
            return "unknown";
        }
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private static String formatPos(BlockPos pos) {
        if (pos == null) {
            return "?, ?, ?";
        }
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }
}
