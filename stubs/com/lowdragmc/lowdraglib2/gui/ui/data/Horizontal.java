/** Stand-in for LDLib2's Horizontal: the constant names the mod passes to styles (nothing is drawn). */
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum Horizontal {
    LEFT, CENTER
}
