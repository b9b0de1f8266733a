/*
 * Plays a client-side crate-opening animation. The StartCrateSpinPayload supplies a strip of item
 * stacks, the index of the winning slot and the reward. Reel position is derived from wall-clock
 * time since construction and eases over 5.5 seconds, so the winning slot stops under the centre
 * marker. Once that time has passed, tick sets finished, which shows the Collect button,
 * highlights the winning slot, shows the reward line and lets Esc close the screen. Panel geometry
 * is computed the same way in init and render and must stay in step.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.crate.CrateTier;
import com.briberex.genesisutils.network.StartCrateSpinPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class CrateSpinScreen extends GenesisScreen {

    private static final int SLOT = 40;
    private static final int SLOT_GAP = 6;
    /**
     * Distance between slot centres: a 40 px slot plus a 6 px gap gives 46 px.
     */
    private static final int SLOT_STRIDE = SLOT + SLOT_GAP;
    private static final float SPIN_SECONDS = 5.5f;
    private static final float SETTLE_SECONDS = 1.2f;

    private final CrateTier tier;
    private final List<ItemStack> strip;
    private final int winIndex;
    private final ItemStack reward;
    /**
     * Taken at construction, so the animation clock runs from when the screen is created rather
     * than from init.
     */
    private final long startMillis;
    /**
     * Set once by tick and never reset; render, init and shouldCloseOnEsc all read it.
     */
    private boolean finished;
    private Button doneButton;

    public CrateSpinScreen(StartCrateSpinPayload payload) {
        super(Component.literal("Opening Crate"));
        this.tier = CrateTier.fromId(payload.tierId());
        this.strip = payload.strip();
        // Clamped into the strip, so a winIndex of 45 on a 30-item strip becomes 29, and an empty
        // strip gives 0.
        this.winIndex = Mth.clamp(payload.winIndex(), 0, Math.max(0, strip.size() - 1));
        this.reward = payload.reward();
        this.startMillis = System.currentTimeMillis();
    }

    public static void open(StartCrateSpinPayload payload) {
        Minecraft.getInstance().setScreen(new CrateSpinScreen(payload));
    }

    @Override
    protected void init() {
        // The panel is at most 520 px wide with 10 px margins; a 400 px screen gives panelW 380
        // and left 10.
        int panelW = Math.min(520, width - 20);
        int panelH = 180;
        int left = (width - panelW) / 2;
        int top = (height - panelH) / 2;
        // Collect sits centred near the bottom of the panel and only closes the screen.
        doneButton = addRenderableWidget(Button.builder(Component.literal("Collect"), b -> onClose())
                .bounds(left + (panelW - 100) / 2, top + panelH - 28, 100, 20)
                .build());
        // Collect stays hidden and inactive until the spin ends; a later init, such as after a
        // resize, keeps it shown.
        doneButton.visible = finished;
        doneButton.active = finished;
    }

    @Override
    public void tick() {
        super.tick();
        // finished is decided from elapsed time on ticks, so it can turn true up to one tick after
        // render has already reached the target scroll.
        float elapsed = (System.currentTimeMillis() - startMillis) / 1000f;
        if (!finished && elapsed >= SPIN_SECONDS) {
            finished = true;
            // Guards against a tick that arrives before init has created the button.
            if (doneButton != null) {
                doneButton.visible = true;
                doneButton.active = true;
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int panelW = Math.min(520, width - 20);
        int panelH = 180;
        int left = (width - panelW) / 2;
        int top = (height - panelH) / 2;
        drawFrame(graphics, left, top, panelW, panelH, "Opening " + tier.displayName() + " Crate");

        float elapsed = (System.currentTimeMillis() - startMillis) / 1000f;
        float scrollX = computeScroll(elapsed);

        int reelY = top + 56;
        int reelH = SLOT + 16;
        int reelLeft = left + 16;
        int reelRight = left + panelW - 16;
        int centerX = (reelLeft + reelRight) / 2;

        graphics.fill(reelLeft, reelY, reelRight, reelY + reelH, 0xF01C2430);
        graphics.renderOutline(reelLeft, reelY, reelRight - reelLeft, reelH, tier.accentColor());

        graphics.enableScissor(reelLeft + 2, reelY + 2, reelRight - 2, reelY + reelH - 2);
        for (int i = 0; i < strip.size(); i++) {
            // Slot i is centred at centerX + 46*i - scrollX, so when scrollX equals winIndex*46
            // the winning slot lies exactly under the marker.
            float slotCenter = centerX + i * SLOT_STRIDE - scrollX;
            int slotLeft = Math.round(slotCenter - SLOT / 2f);
            // Slots wholly outside the reel are skipped, and partly visible ones are clipped by
            // the scissor.
            if (slotLeft + SLOT < reelLeft || slotLeft > reelRight) {
                continue;
            }
            // The winning slot is tinted green only after finished, so it is not revealed while
            // the reel spins.
            boolean isWin = i == winIndex && finished;
            int bg = isWin ? 0xFF3A4A28 : 0xFF222A36;
            graphics.fill(slotLeft, reelY + 8, slotLeft + SLOT, reelY + 8 + SLOT, bg);
            graphics.renderOutline(slotLeft, reelY + 8, SLOT, SLOT, isWin ? 0xFF5CB87A : 0xFF3A4A5C);
            ItemStack stack = strip.get(i);
            // The 16 px icon is inset 12 px so it sits centred in the 40 px slot.
            graphics.renderItem(stack, slotLeft + SLOT / 2 - 8, reelY + 8 + 12);
            graphics.renderItemDecorations(font, stack, slotLeft + SLOT / 2 - 8, reelY + 8 + 12);
        }
        graphics.disableScissor();

        // Centre marker: a 2 px vertical line with a 12 px cap above and below the reel.
        graphics.fill(centerX - 1, reelY - 4, centerX + 1, reelY + reelH + 4, tier.accentColor());
        graphics.fill(centerX - 6, reelY - 6, centerX + 6, reelY - 2, tier.accentColor());
        graphics.fill(centerX - 6, reelY + reelH + 2, centerX + 6, reelY + reelH + 6, tier.accentColor());

        if (finished) {
            String won = "You won: " + reward.getHoverName().getString()
                    + (reward.getCount() > 1 ? " ×" + reward.getCount() : "");
            graphics.drawCenteredString(font, won, width / 2, top + 36, 0xFF5CB87A);
            graphics.renderItem(reward, centerX - 8, top + 130);
            graphics.renderItemDecorations(font, reward, centerX - 8, top + 130);
        } else {
            graphics.drawCenteredString(font, "Spinning…", width / 2, top + 36, 0xFF9AA8B5);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private float computeScroll(float elapsed) {
        // The target scroll puts the winning slot at the centre; once 5.5 s have passed the reel
        // holds there.
        float target = winIndex * (float) SLOT_STRIDE;
        if (elapsed >= SPIN_SECONDS) {
            float settle = Math.min(1f, (elapsed - SPIN_SECONDS) / SETTLE_SECONDS);
            return target;
        }
        // Cubic ease-out from a short run-up position to the winning slot
        float t = Mth.clamp(elapsed / SPIN_SECONDS, 0f, 1f);
        // Cubic ease-out: halfway through (t = 0.5) eased is 0.875, so most of the distance is
        // covered early and the reel slows toward the end.
        float eased = 1f - (float) Math.pow(1f - t, 3);
        // The start is −115 px, which places slot 0 two and a half strides right of the marker at
        // t = 0.
        float start = -SLOT_STRIDE * 2.5f;
        return start + (target - start) * eased;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc is ignored until the spin has finished.
        return finished;
    }

    @Override
    public boolean isPauseScreen() {
        // Not a pause screen, so in single-player the game keeps running during the spin.
        return false;
    }
}
