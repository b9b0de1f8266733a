/** Stand-in for Minecraft's ClipContext: a ray between two points and what it collides with. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public Fluid fluid() { return fluid; }

    /** Which blocks stop the ray: every block with a collision shape (the only kind here). */
    public enum Block {
        COLLIDER
    }

    /** Whether fluids stop the ray. */
    public enum Fluid {
        NONE
    }
}
