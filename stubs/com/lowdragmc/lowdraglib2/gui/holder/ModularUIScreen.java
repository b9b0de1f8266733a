/**
 * Stand-in for LDLib2's ModularUIScreen: a Screen showing a ModularUI. For the stand-in host it
 * lists the tree's texts and controls, presses buttons, clickable rows and selector candidates by
 * their text, and types into text fields.
 */
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Slider;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModularUIScreen extends Screen {
    private static final String CLICK = "mouseClick";
    public final ModularUI modularUI;

    public ModularUIScreen(ModularUI modularUI, Component title) {
        super(title);
        this.modularUI = modularUI;
    }

    /** What the tree shows, in tree order. */
    private record Walk(List<String> lines, List<Map.Entry<String, Runnable>> clickables, List<TextField> fields) {
        Walk(UIElement root) {
            this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            visit(root);
        }

        private void visit(UIElement element) {
            if (element instanceof Label label) {
                lines.add("label \"" + label.getText() + "\"");
            } else if (element instanceof TextField field) {
                fields.add(field);
                Component placeholder = field.textFieldStyle.placeholder;
                lines.add("field " + fields.size() + ": \"" + field.getText() + "\""
                        + (placeholder == null ? "" : " (" + placeholder.getString() + ")"));
            } else if (element instanceof Selector<?> selector) {
                lines.add("selector \"" + selectorLine(selector));
            } else if (element instanceof Slider slider) {
                lines.add("slider " + slider.getValue() + " in " + slider.getMin() + ".." + slider.getMax());
            } else if (!element.getBubbleListeners(CLICK).isEmpty()) {
                String text = element instanceof Button button ? button.text.getText()
                        : String.join(" ", texts(element, new ArrayList<>()));
                clickables.add(Map.entry(text, () -> element.fire(CLICK)));
                lines.add((element instanceof Button ? "button" : "row") + " \"" + text + "\"" + standinNth(clickables, text));
            } else {
                element.getChildren().forEach(this::visit);
            }
        }

        /** The selected value's text, then each candidate's (clicking one selects it). */
        private <T> String selectorLine(Selector<T> selector) {
            List<String> shown = new ArrayList<>();
            for (T candidate : selector.getCandidates()) {
                String text = selector.candidateText(candidate);
                clickables.add(Map.entry(text, () -> selector.setSelected(candidate, true)));
                shown.add(text + standinNth(clickables, text));
            }
            return selector.candidateText(selector.getValue()) + "\" of " + shown;
        }

        private static List<String> texts(UIElement element, List<String> out) {
            if (element instanceof Label label) {
                out.add(label.getText());
            }
            element.getChildren().forEach(child -> texts(child, out));
            return out;
        }
    }

    /**
     * Minecraft's Screen declares no standinDescribe, standinClick or standinType. These overrides
     * hook into this stub's Screen so the host can read and drive the UI tree as text, whereas the
     * library's ModularUIScreen renders the tree and takes mouse and keyboard input.
     */
    @Override
    public void standinDescribe(List<String> out) {
        out.addAll(new Walk(modularUI.ui.rootElement).lines());
    }

    @Override
    public boolean standinClick(String text) {
        return standinPress(new Walk(modularUI.ui.rootElement).clickables(), text);
    }

    /** A field limited to numbers takes only a number, kept within its range. */
    @Override
    public boolean standinType(int n, String text) {
        List<TextField> fields = new Walk(modularUI.ui.rootElement).fields();
        if (n < 1 || n > fields.size()) {
            return false;
        }
        TextField field = fields.get(n - 1);
        if (field.minValue != null) {
            double value;
            try {
                value = Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                return false;
            }
            if (value < field.minValue || value > field.maxValue) {
                text = String.valueOf(Math.max(field.minValue, Math.min(field.maxValue, value)));
            }
        }
        field.setText(text);
        return true;
    }
}
