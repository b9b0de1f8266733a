/*
 * Decides whether the blocks around a controller form a valid pit and, if they do, reports its
 * bounds and dimensions. tryForm flood-fills the controller's layer through structure blocks. It
 * then requires a full rectangle at one height with the controller on its edge, exactly one
 * controller among the floor blocks, at least one stacked wall ring with an air interior, and the
 * controller's back toward the floor. notifyNeighbors is the entry point after nearby block
 * changes: it rechecks each pit controller in range, and each recheck calls tryForm again. Any
 * broken rule gives an empty Optional rather than an error.
 */
package com.briberex.genesisutils.pit;

import com.briberex.genesisutils.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Validates the charcoal pit structure shape and returns its bounding box.
 *
 * <p>A valid pit:
 * <ul>
 *   <li>Floor is a flat, filled rectangle of structure blocks, 3x3 to 9x9, with exactly one controller.</li>
 *   <li>At least one wall layer, up to 4 stacked perimeters.</li>
 *   <li>Every wall layer's perimeter is made of structure blocks other than the controller.</li>
 *   <li>Every wall layer's interior must be air.</li>
 *   <li>Controller is on the perimeter of the floor.</li>
 * </ul>
 */
public final class CharcoalPitFormer {

    public static final int MIN_SIZE = 3;
    public static final int MAX_SIZE = 9;
    public static final int MIN_WALLS = 1;
    public static final int MAX_WALLS = 4;

    private CharcoalPitFormer() {}

    /**
     * Bricks and the controller both count, so the floor flood can pass through a controller, and
     * isValidWallLayer has to exclude controllers separately.
     */
    public static boolean isStructureBlock(BlockState state) {
        Block block = state.getBlock();
        return block == ModBlocks.PYROLYSIS_BRICK.get()
            || block == ModBlocks.CHARCOAL_PIT_CONTROLLER.get();
    }

    public static void notifyNeighbors(Level level, BlockPos origin) {
        // The scan covers MAX_SIZE blocks on each side, from MAX_WALLS + 1 below up to one block
        // above, since a controller sits on the floor under the walls. That is 19 x 19 x 7 = 2527
        // positions, and every pit controller found is rechecked.
        for (BlockPos pos : BlockPos.betweenClosed(
            origin.offset(-MAX_SIZE, -MAX_WALLS - 1, -MAX_SIZE),
            origin.offset(MAX_SIZE, 1, MAX_SIZE))) {
            if (level.getBlockEntity(pos) instanceof CharcoalPitBlockEntity pit) {
                pit.recheckFormation();
            }
        }
    }

    public static Optional<PitShape> tryForm(Level level, BlockPos controllerPos,
                                             Direction facing) {
        // A controller position that no longer holds a structure block, for example during
        // removal, fails at once.
        if (!isStructureBlock(level.getBlockState(controllerPos))) return Optional.empty();

        // An empty set means the flood went past 81 blocks, so the pit is too large.
        Set<BlockPos> floor = floodFloor(level, controllerPos);
        if (floor.isEmpty()) return Optional.empty();

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        int floorY = controllerPos.getY();
        for (BlockPos p : floor) {
            minX = Math.min(minX, p.getX());
            maxX = Math.max(maxX, p.getX());
            minZ = Math.min(minZ, p.getZ());
            maxZ = Math.max(maxZ, p.getZ());
            if (p.getY() != floorY) return Optional.empty();
        }

        // For example, blocks spanning x 10..14 and z 5..7 give a 5 by 3 floor, which is within
        // 3..9 and needs exactly 15 floor blocks.
        int sizeX = maxX - minX + 1;
        int sizeZ = maxZ - minZ + 1;
        if (sizeX < MIN_SIZE || sizeZ < MIN_SIZE) return Optional.empty();
        if (sizeX > MAX_SIZE || sizeZ > MAX_SIZE) return Optional.empty();
        // A count below sizeX * sizeZ means the box has holes; for example, an L-shape of 8 blocks
        // spanning 3 by 3 fails here.
        if (floor.size() != sizeX * sizeZ) return Optional.empty();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!floor.contains(new BlockPos(x, floorY, z))) {
                    return Optional.empty();
                }
            }
        }

        // This tests the controller against the edges of the floor rectangle, and corners pass
        // too.
        boolean onPerimeter = controllerPos.getX() == minX || controllerPos.getX() == maxX
            || controllerPos.getZ() == minZ || controllerPos.getZ() == maxZ;
        if (!onPerimeter) return Optional.empty();

        // Counting over the whole floor rejects a flood that joined two controllers, for example
        // two pits built from touching bricks.
        int controllers = 0;
        for (BlockPos p : floor) {
            if (level.getBlockState(p).is(ModBlocks.CHARCOAL_PIT_CONTROLLER.get())) {
                controllers++;
            }
        }
        if (controllers != 1) return Optional.empty();

        // Layers are counted upward from floorY + 1 and stop at the first invalid one, so an
        // invalid layer above valid walls only limits the height; at most MAX_WALLS layers are
        // counted.
        int walls = 0;
        for (int h = 1; h <= MAX_WALLS; h++) {
            if (!isValidWallLayer(level, minX, maxX, minZ, maxZ, floorY + h)) break;
            walls = h;
        }
        if (walls < MIN_WALLS) return Optional.empty();

        // inward is the block behind the controller. The last clause rejects an up or down facing,
        // where inward would have the same x and z as the controller.
        BlockPos inward = controllerPos.relative(facing.getOpposite());
        boolean inwardInside = inward.getX() >= minX && inward.getX() <= maxX
            && inward.getZ() >= minZ && inward.getZ() <= maxZ
            && (inward.getX() != controllerPos.getX() || inward.getZ() != controllerPos.getZ());
        // The controller faces out of the pit, its back to the floor.
        if (!inwardInside) return Optional.empty();

        // max sits at the top wall layer, so the box spans from the floor through the walls.
        return Optional.of(new PitShape(
            new BlockPos(minX, floorY, minZ),
            new BlockPos(maxX, floorY + walls, maxZ),
            controllerPos.immutable(),
            walls, sizeX, sizeZ
        ));
    }

    /**
     * Runs a breadth-first search over horizontal neighbours that are structure blocks at the
     * start height; the start position itself is added without a block check. It returns an empty
     * set as soon as more than 81 positions are found, which limits the work on large structures.
     */
    private static Set<BlockPos> floodFloor(Level level, BlockPos start) {
        Set<BlockPos> found = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        int y = start.getY();
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // immutable stops a mutable position passed in from changing after it is stored in the
            // set.
            if (!found.add(pos.immutable())) continue;
            if (found.size() > MAX_SIZE * MAX_SIZE) return Set.of();
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.relative(dir);
                if (next.getY() != y) continue;
                if (!isStructureBlock(level.getBlockState(next))) continue;
                if (found.contains(next)) continue;
                queue.add(next);
            }
        }
        return found;
    }

    /**
     * Returns false at the first bad cell. For a 3 by 3 pit only the centre cell must be air,
     * while for 9 by 9 the 7 by 7 interior of 49 cells must be air.
     */
    private static boolean isValidWallLayer(Level level, int minX, int maxX, int minZ, int maxZ, int y) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean perimeter = x == minX || x == maxX || z == minZ || z == maxZ;
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                if (perimeter) {
                    if (!isStructureBlock(state)) return false;
                    if (state.is(ModBlocks.CHARCOAL_PIT_CONTROLLER.get())) return false;
                } else {
                    if (!state.isAir()) return false;
                }
            }
        }
        return true;
    }

    public record PitShape(BlockPos min, BlockPos max, BlockPos controller,
                           int wallHeight, int sizeX, int sizeZ) {
        /**
         * Gives the interior volume inside the walls, with each axis floored at 1; for example, 5
         * by 4 with 2 walls gives 3 * 2 * 2 = 12.
         */
        public int capacityHint() {
            int interiorX = Math.max(1, sizeX - 2);
            int interiorZ = Math.max(1, sizeZ - 2);
            return interiorX * interiorZ * wallHeight;
        }
    }
}
