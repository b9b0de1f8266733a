/** Stand-in for Minecraft's StructureStart: a generated structure's box. */
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    private final BoundingBox boundingBox;

    public StructureStart(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public boolean isValid() { return boundingBox != null; }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
