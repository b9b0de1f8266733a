/**
 * Stand-in for Minecraft's Screen: title, size, widgets and the open/close life cycle; render
 * methods draw nothing. The standin* methods let the stand-in host read and press what the screen
 * shows.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public static final int KEY_ESCAPE = 256;
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by Minecraft.setScreen when the screen opens. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : renderables) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBlurredBackground(partialTick);
    }

    protected void renderBlurredBackground(float partialTick) {
    }

    /** Adds a line per text the screen draws and per button (stand-in host). */
    public void standinDescribe(List<String> out) {
        List<String> drawn = new ArrayList<>();
        render(new GuiGraphics(drawn), -1, -1, 0f);
        drawn.forEach(text -> out.add("text \"" + text + "\""));
        List<Map.Entry<String, Runnable>> clickables = new ArrayList<>();
        for (AbstractWidget widget : renderables) {
            if (widget instanceof Button button) {
                String text = button.getMessage().getString();
                String state = !button.visible ? " (hidden)" : !button.active ? " (inactive)" : "";
                if (state.isEmpty()) {
                    clickables.add(Map.entry(text, button::onPress));
                }
                out.add("button \"" + text + "\"" + (state.isEmpty() ? standinNth(clickables, text) : state));
            }
        }
    }

    /** Presses a visible, active button by its message, else clicks drawn text (stand-in host; see standinPress). */
    public boolean standinClick(String text) {
        List<Map.Entry<String, Runnable>> clickables = new ArrayList<>();
        for (AbstractWidget widget : renderables) {
            if (widget instanceof Button button && button.visible && button.active) {
                clickables.add(Map.entry(button.getMessage().getString(), button::onPress));
            }
        }
        if (standinPress(clickables, text)) return true;
        // Else text the screen draws and handles by position: a left click on its centre.
        List<String> drawn = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics(drawn);
        render(graphics, -1, -1, 0f);
        List<Map.Entry<String, Runnable>> texts = new ArrayList<>();
        for (int i = 0; i < drawn.size(); i++) {
            int[] at = graphics.standinDrawnAt.get(i);
            texts.add(Map.entry(drawn.get(i), () -> mouseClicked(at[0], at[1], 0)));
        }
        return standinPress(texts, text);
    }

    /** Types into the n-th text field, counted from 1 (stand-in host); vanilla screens here have none. */
    public boolean standinType(int n, String text) {
        return false;
    }

    /**
     * Runs the first clickable whose text equals the given text, else the first containing it;
     * "TEXT #N" takes the N-th of those instead.
     */
    protected static boolean standinPress(List<Map.Entry<String, Runnable>> clickables, String text) {
        Matcher numbered = Pattern.compile("(.*) #(\\d+)").matcher(text);
        int nth = numbered.matches() ? Integer.parseInt(numbered.group(2)) : 1;
        String wanted = numbered.matches() ? numbered.group(1) : text;
        for (boolean exact : new boolean[] {true, false}) {
            int seen = 0;
            for (Map.Entry<String, Runnable> clickable : clickables) {
                if ((exact ? clickable.getKey().equals(wanted) : clickable.getKey().contains(wanted)) && ++seen == nth) {
                    clickable.getValue().run();
                    return true;
                }
            }
        }
        return false;
    }

    /** " #N" for the N-th (N > 1) clickable showing this text so far, as standinPress takes it. */
    protected static String standinNth(List<Map.Entry<String, Runnable>> clickables, String text) {
        long count = clickables.stream().filter(clickable -> clickable.getKey().equals(text)).count();
        return count > 1 ? " #" + count : "";
    }
}
