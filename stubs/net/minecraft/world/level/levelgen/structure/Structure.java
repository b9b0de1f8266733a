/** Stand-in for Minecraft's Structure: a structure type (none are generated here). */
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
