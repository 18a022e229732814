// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block's shape in block-local units: one box, or empty. */
public class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public AABB bounds() {
        if (box == null)
            throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }

    public List<AABB> toAabbs() {
        return box == null ? List.of() : List.of(box);
    }

    /** The hit of the segment on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        return box == null ? null : AABB.clip(toAabbs(), from, to, pos);
    }
}
