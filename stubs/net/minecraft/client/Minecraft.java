/**
 * Stand-in for Minecraft's client: the one in-process client of the stand-in host, playing as the
 * first player to join. It keeps the local player, the open screen, a font and a fixed window size.
 * The standin* methods are the host's hooks.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    private final Window window = new Window(854, 480);
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: the open screen ticks. The host calls this every server tick. */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
    }

    /** The host calls this when the first player joins: the client now plays as that player. */
    public void standinConnect(ServerPlayer serverPlayer) {
        player = new LocalPlayer(serverPlayer);
        gameMode = new MultiPlayerGameMode(serverPlayer);
    }

    /** The host calls this when the client's player leaves. */
    public void standinDisconnect() {
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        player = null;
        gameMode = null;
    }

    /** The open screen: its class and title, then its texts, controls and slots, one per line. */
    public String standinDescribeScreen() {
        if (screen == null) {
            return "no screen open";
        }
        List<String> lines = new ArrayList<>();
        lines.add(screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        screen.standinDescribe(lines);
        return String.join("\n  ", lines);
    }

    /** Clicks the first enabled button (or clickable row, or selector candidate) showing the text; false when none does. */
    public boolean standinClick(String text) {
        return screen != null && screen.standinClick(text);
    }

    /** Types the text into the open screen's n-th text field (counted from 1); false when there is none. */
    public boolean standinType(int n, String text) {
        return screen != null && screen.standinType(n, text);
    }

    /** Presses Escape on the open screen; false when none is open or it refuses to close. */
    public boolean standinClose() {
        return screen != null && screen.keyPressed(Screen.KEY_ESCAPE, 0, 0);
    }
}
