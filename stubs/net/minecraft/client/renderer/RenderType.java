/** Stand-in for Minecraft's RenderType: which buffer a shape goes to (one name each; nothing is drawn). */
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType(), SOLID = new RenderType();

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType solid() {
        return SOLID;
    }
}
