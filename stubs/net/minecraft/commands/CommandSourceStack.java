/**
 * Stand-in for Minecraft's CommandSourceStack: who runs a command. The console (permission level 4, name
 * "Server") prints `[console] text` (failures `[console] (failure) text`); a player source has the player's
 * permission level and its messages go to the player.
 */
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final int CONSOLE_LEVEL = 4;
    /** The level from which players see other sources' broadcast feedback, as the game's ops. */
    private static final int OP_FEEDBACK_LEVEL = 2;

    private final MinecraftServer server;
    private final ServerPlayer player;

    /** Stand-in only: the console's source when player is null, otherwise that player's. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public boolean hasPermission(int level) {
        return player == null ? CONSOLE_LEVEL >= level : player.hasPermissions(level);
    }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public String getTextName() {
        return player != null ? player.getName().getString() : "Server";
    }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println("[console] " + message.getString());
    }

    /** Sends the message to this source; when broadcastToAdmins, also to the other online ops as "[NAME: text]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        sendSystemMessage(text);
        if (!broadcastToAdmins) return;
        Component notice = Component.literal("[" + getTextName() + ": " + text.getString() + "]");
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player && other.hasPermissions(OP_FEEDBACK_LEVEL)) other.sendSystemMessage(notice);
        }
    }

    public void sendFailure(Component message) {
        if (player != null) {
            player.sendSystemMessage(Component.empty().append(message).withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF5555))));
        } else {
            System.out.println("[console] (failure) " + message.getString());
        }
    }
}
