/**
 * Stand-in for Minecraft's ServerPlayer: an offline-mode player (UUID from the name) with a
 * permission level, a level and position, menus (for the local client's player also its client
 * menu and screen) and its per-tick menu sync.
 */
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        this.server = server;
    }

    /** Stand-in for the game's op list: the host sets the level (4 for `join NAME op`). */
    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this); }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** Whether this is the in-process client's player. */
    public boolean isLocalClient() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(getUUID());
    }

    /**
     * Opens the provider's menu on the server; for the local client's player the extra data goes
     * through a buffer into the menu type's client factory and the registered screen opens.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        if (isLocalClient()) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            extraDataWriter.accept(buf);
            Minecraft mc = Minecraft.getInstance();
            AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, mc.player.getInventory(), buf);
            menu.standinClientMenu = clientMenu;
            MenuScreens.openScreen(menu.getType(), clientMenu, provider.getDisplayName());
        }
        menu.broadcastChanges();
        return OptionalInt.of(menu.containerId);
    }

    /** Server-side close: the menu is closed here and, for the local client, its screen too. */
    @Override
    public void closeContainer() {
        boolean open = containerMenu != null;
        doCloseContainer();
        if (open && isLocalClient()) {
            Minecraft mc = Minecraft.getInstance();
            mc.player.containerMenu = null;
            mc.setScreen(null);
        }
    }

    /** The server side of a close (what the game does on the client's close packet). */
    public void doCloseContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    /** Per tick: an open menu that is no longer valid closes, otherwise its changes go to the client. */
    public void tick() {
        if (containerMenu == null) return;
        if (!containerMenu.stillValid(this)) closeContainer();
        else containerMenu.broadcastChanges();
    }
}
