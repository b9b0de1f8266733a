/*
 * Sends short notifications through the EmbersTextAPI facade when that mod is loaded, otherwise
 * through the vanilla action bar. isAvailable resolves the facade once and caches the outcome in
 * static fields. notify and notifyMarkup call it, build and send a message by reflection, and fall
 * back to displayClientMessage when the facade is missing or any step throws. Durations below 20
 * ticks are raised to 20.
 */
package com.briberex.genesisutils.compat.emberstext;

import com.briberex.genesisutils.GenesisUtilities;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Server-side bridge to EmbersTextAPI immersive messages via reflection.
 * Falls back to the vanilla action bar when EmbersTextAPI is unavailable or sending fails.
 */
public final class EmbersTextBridge {

    /**
     * Null means not yet checked; once set to false after a failed facade lookup, it stays false
     * and the lookup is never retried.
     */
    private static Boolean available;
    private static Object facade;
    /**
     * Limits notify to logging its first send failure; later failures fall back silently.
     */
    private static boolean loggedSendFailure;

    private EmbersTextBridge() {}

    public static boolean isAvailable() {
        if (available == null) {
            available = ModList.get().isLoaded("emberstextapi");
            if (Boolean.TRUE.equals(available)) {
                try {
                    Class<?> facadeClass = Class.forName(
                            "net.tysontheember.emberstextapi.integration.EmbersTextFacade");
                    facade = facadeClass.getField("INSTANCE").get(null);
                    GenesisUtilities.LOGGER.info("EmbersTextAPI notification bridge ready");
                } catch (Throwable t) {
                    GenesisUtilities.LOGGER.warn("EmbersTextAPI present but facade unavailable: {}", t.toString());
                    available = false;
                    facade = null;
                }
            }
        }
        return Boolean.TRUE.equals(available) && facade != null;
    }

    /** Plain text message, shown for at least 20 ticks. */
    public static void notify(ServerPlayer player, String text, int durationTicks) {
        if (player == null || text == null || text.isBlank()) return;
        // For example, 5 becomes 20.
        int ticks = Math.max(20, durationTicks);
        if (isAvailable()) {
            try {
                Class<?> msgClass = Class.forName(
                        "net.tysontheember.emberstextapi.immersivemessages.api.ImmersiveMessage");
                // The message and send methods are looked up by reflection on each call; any
                // exception drops through to the vanilla path below.
                Object message = facade.getClass().getMethod("message", int.class, String.class)
                        .invoke(facade, ticks, text);
                facade.getClass().getMethod("send", ServerPlayer.class, msgClass).invoke(facade, player, message);
                return;
            } catch (Throwable t) {
                if (!loggedSendFailure) {
                    GenesisUtilities.LOGGER.debug("EmbersTextAPI send failed, using vanilla: {}", t.toString());
                    loggedSendFailure = true;
                }
            }
        }
        player.displayClientMessage(Component.literal(text), true);
    }

    /** Markup message; the vanilla fallback strips bracketed tags. */
    public static void notifyMarkup(ServerPlayer player, String markup, int durationTicks) {
        if (player == null || markup == null || markup.isBlank()) return;
        int ticks = Math.max(20, durationTicks);
        if (isAvailable()) {
            try {
                Class<?> msgClass = Class.forName(
                        "net.tysontheember.emberstextapi.immersivemessages.api.ImmersiveMessage");
                Object message = facade.getClass().getMethod("markup", int.class, String.class)
                        .invoke(facade, ticks, markup);
                facade.getClass().getMethod("send", ServerPlayer.class, msgClass).invoke(facade, player, message);
                return;
            } catch (Throwable t) {
                // This path logs every failure, unlike notify.
                GenesisUtilities.LOGGER.debug("EmbersTextAPI markup send failed: {}", t.toString());
            }
        }
        // Removes each bracketed run holding at least one character, so "[bold]Hi[/bold]" becomes
        // "Hi", while an empty "[]" is left as is.
        String plain = markup.replaceAll("\\[[^\\]]+]", "");
        player.displayClientMessage(Component.literal(plain), true);
    }
}
