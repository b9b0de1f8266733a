/** Stand-in for Minecraft's PushReaction: how pistons treat a block (accepted; there are no pistons). */
package net.minecraft.world.level.material;

public enum PushReaction {
    BLOCK
}
