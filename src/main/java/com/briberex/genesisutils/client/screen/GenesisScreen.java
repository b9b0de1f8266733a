package com.briberex.genesisutils.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Base for in-game screens: translucent scrim, solid panel — world stays visible. */
public abstract class GenesisScreen extends Screen {
    protected GenesisScreen(Component title) {
        super(title);
    }

    /** Skips the vanilla blur pass; the scrim from renderBackground is used instead. */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the vanilla background with a flat translucent fill over the whole screen.
        GenesisUi.drawScrim(graphics, width, height);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps single-player running while these screens are open.
        return false;
    }

    protected void drawFrame(GuiGraphics graphics, int x, int y, int w, int h, String header) {
        GenesisUi.drawPanel(graphics, x, y, w, h);
        // Inset by 1 px so the header bar sits inside the panel outline drawn by drawPanel.
        GenesisUi.drawHeaderBar(graphics, x + 1, y + 1, w - 2, 22);
        graphics.drawString(font, header, x + 10, y + 8, GenesisUi.ACCENT, false);
    }
}
