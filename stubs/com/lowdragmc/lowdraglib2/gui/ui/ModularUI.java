/** Stand-in for LDLib2's ModularUI: the UI a ModularUIScreen shows. */
package com.lowdragmc.lowdraglib2.gui.ui;

public class ModularUI {
    public final UI ui;

    private ModularUI(UI ui) {
        this.ui = ui;
    }

    public static ModularUI of(UI ui) {
        return new ModularUI(ui);
    }
}
