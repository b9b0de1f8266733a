/** Stand-in for LDLib2's Selector: a dropdown keeping its candidates, the selected one and a change listener. */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.utils.UIElementProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class Selector<T> extends UIElement {
    private List<T> candidates = new ArrayList<>();
    private UIElementProvider<T> candidateUIProvider;
    private T value;
    private Consumer<T> onValueChanged;

    public Selector<T> setCandidates(List<T> candidates) {
        this.candidates = new ArrayList<>(candidates);
        return this;
    }

    public List<T> getCandidates() {
        return candidates;
    }

    public Selector<T> setCandidateUIProvider(UIElementProvider<T> provider) {
        this.candidateUIProvider = provider;
        return this;
    }

    /** A changed selection is reported to the listener when notify is set. */
    public Selector<T> setSelected(T value, boolean notify) {
        boolean changed = !Objects.equals(this.value, value);
        this.value = value;
        if (changed && notify && onValueChanged != null) {
            onValueChanged.accept(value);
        }
        return this;
    }

    public T getValue() {
        return value;
    }

    public Selector<T> setOnValueChanged(Consumer<T> listener) {
        this.onValueChanged = listener;
        return this;
    }

    /** The text a candidate is shown with: the first label of the element its provider builds. */
    public String candidateText(T candidate) {
        if (candidateUIProvider == null) {
            return String.valueOf(candidate);
        }
        UIElement shown = candidateUIProvider.createUI(candidate);
        while (!(shown instanceof Label) && !shown.getChildren().isEmpty()) {
            shown = shown.getChildren().getFirst();
        }
        return shown instanceof Label label ? label.getText() : String.valueOf(candidate);
    }
}
