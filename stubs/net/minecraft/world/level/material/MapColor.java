/** Stand-in for Minecraft's MapColor: the map colours the mod's blocks name (accepted, not drawn). */
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor WOOD = new MapColor(8368696);
    public static final MapColor DIRT = new MapColor(9923917);
    public static final MapColor GOLD = new MapColor(16445005);
    public static final MapColor COLOR_ORANGE = new MapColor(14188339);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(6724056);
    public static final MapColor COLOR_CYAN = new MapColor(5013401);
    public static final MapColor COLOR_BLUE = new MapColor(3361970);
    public static final MapColor COLOR_BROWN = new MapColor(6704179);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
