// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chest: a 27-slot container block. */
public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock() {
        super(box(1, 0, 1, 15, 14, 15), true);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity();
    }
}
