/** Stand-in for LDLib2's ScrollDisplay: the constant names the mod passes to styles (nothing is drawn). */
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum ScrollDisplay {
    AUTO, NEVER
}
