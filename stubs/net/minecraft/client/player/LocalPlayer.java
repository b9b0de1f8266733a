/** Stand-in for Minecraft's LocalPlayer: the in-process client's player, sharing the local ServerPlayer's profile and Inventory object. */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** The server side of this client's connection. */
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getGameProfile(), serverPlayer.getInventory());
        this.serverPlayer = serverPlayer;
    }

    /** As the game's close packet: the server closes its menu, then the client drops its menu and screen. */
    @Override
    public void closeContainer() {
        serverPlayer.doCloseContainer();
        containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
