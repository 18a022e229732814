// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Answers block queries, and traces rays through the block grid. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /** Walks the cells the segment crosses in order (3D DDA); the first shape hit wins. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double inf = Double.POSITIVE_INFINITY;
        double dx = sx == 0 ? inf : sx / d.x, dy = sy == 0 ? inf : sy / d.y, dz = sz == 0 ? inf : sz / d.z;
        double tx = sx == 0 ? inf : ((sx > 0 ? x + 1 : x) - from.x) / d.x;
        double ty = sy == 0 ? inf : ((sy > 0 ? y + 1 : y) - from.y) / d.y;
        double tz = sz == 0 ? inf : ((sz > 0 ? z + 1 : z) - from.z) / d.z;
        // The game nudges both ends inward by a tiny fraction and misses outright on a zero-length
        // ray; here the start cell is always tested.
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            BlockHitResult block = context.getBlockShape(state, this, pos).clip(from, to, pos);
            BlockHitResult fluid = context.getFluidShape(state, this, pos).clip(from, to, pos);
            BlockHitResult hit = block == null ? fluid : fluid == null
                    || from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(fluid.getLocation()) ? block : fluid;
            if (hit != null)
                return hit;
            if (tx > 1 && ty > 1 && tz > 1)
                break;
            if (tx < ty && tx < tz) {
                x += sx;
                tx += dx;
            } else if (ty < tz) {
                y += sy;
                ty += dy;
            } else {
                z += sz;
                tz += dz;
            }
        }
        // The game's miss also carries a facing; this one takes only the point and the cell.
        return BlockHitResult.miss(to, BlockPos.containing(to));
    }
}
