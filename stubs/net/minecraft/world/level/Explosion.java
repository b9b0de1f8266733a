/**
 * Stand-in for Minecraft's Explosion: explode() lists the solid blocks within the radius whose
 * blast resistance is below 1200 (obsidian-class and stronger blocks stay); finalizeExplosion()
 * removes the blocks still listed. The host posts ExplosionEvent.Detonate in between, as the game does.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public void explode() {
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            double dx = pos.getX() + 0.5 - x, dy = pos.getY() + 0.5 - y, dz = pos.getZ() + 0.5 - z;
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.liquid() && state.getBlock().getExplosionResistance() < 1200.0F) toBlow.add(pos.immutable());
        }
    }

    public void finalizeExplosion(boolean spawnParticles) {
        for (BlockPos pos : toBlow) level.removeBlock(pos, false);
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    public LivingEntity getIndirectSourceEntity() { return source instanceof LivingEntity living ? living : null; }
}
