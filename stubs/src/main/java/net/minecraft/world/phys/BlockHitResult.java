// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A ray's hit on a block face, or a miss. */
public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos blockPos) {
        this(false, location, blockPos);
    }

    private BlockHitResult(boolean miss, Vec3 location, BlockPos blockPos) {
        super(location);
        this.miss = miss;
        this.blockPos = blockPos;
    }

    public static BlockHitResult miss(Vec3 location, BlockPos blockPos) {
        return new BlockHitResult(true, location, blockPos);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
