/** Stand-in for Minecraft's ChatFormatting: the chat colours the mod names. */
package net.minecraft;

public enum ChatFormatting {
    DARK_RED,
    GOLD,
    GREEN,
    BLUE,
    YELLOW,
    WHITE
}
