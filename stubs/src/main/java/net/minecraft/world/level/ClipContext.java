// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another, and which block and fluid shapes stop it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos) : state.getShape(level, pos, CollisionContext.empty());
    }

    /** The stand-in's liquids are full source blocks. */
    public VoxelShape getFluidShape(BlockState state, BlockGetter level, BlockPos pos) {
        boolean pick = state.getBlock() instanceof LiquidBlock && (fluid == Fluid.ANY || fluid == Fluid.SOURCE_ONLY
                || fluid == Fluid.WATER && state.getBlock() == net.minecraft.world.level.block.Blocks.WATER);
        return pick ? Shapes.block() : Shapes.empty();
    }

    /** Which block shape stops the ray. */
    public enum Block {
        COLLIDER, OUTLINE
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
