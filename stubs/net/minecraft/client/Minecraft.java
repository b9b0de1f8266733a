/**
 * Stand-in for Minecraft's client: the one in-process client of the stand-in host, playing as the
 * first player to join. It keeps the local player, the open screen, a font, a fixed window size and
 * the render buffers, and draws a frame on request.
 * The standin* methods are the host's hooks.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    private final Window window = new Window(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /** Built from the registered providers at the first frame. */
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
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

    /**
     * Draws one frame seen from eye: the render-level stage mods draw at, then the block entity
     * renderers for the block entities within 64 blocks. Returns what was drawn, one line per shape.
     */
    @SuppressWarnings("unchecked")
    public List<String> standinFrame(Vec3 eye) {
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.standinBegin(eye, null);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), new Camera(eye)));
        if (blockEntityRenderers == null) {
            blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        }
        for (BlockEntity be : List.copyOf(player.level().standinBlockEntities())) {
            BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) blockEntityRenderers.get(be.getType());
            BlockPos pos = be.getBlockPos();
            if (renderer == null || eye.subtract(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)).length() > 64) {
                continue;
            }
            PoseStack poseStack = new PoseStack();
            poseStack.translate(pos.getX() - eye.x, pos.getY() - eye.y, pos.getZ() - eye.z);
            buffers.standinBegin(eye, pos);
            // Full light, no overlay.
            renderer.render(be, 1f, poseStack, buffers, 0xF000F0, 0);
        }
        return buffers.standinTake();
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
