// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block: its outline shape and whether entities collide with it. */
public class Block implements ItemLike {
    private final VoxelShape shape;
    private final boolean hasCollision;
    private BlockState defaultState;

    public Block(VoxelShape shape, boolean hasCollision) {
        this.shape = shape;
        this.hasCollision = hasCollision;
    }

    /** A box in pixels (sixteenths of a block). */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16);
    }

    protected BlockState createDefaultState() {
        return new BlockState(this, Map.of());
    }

    public final BlockState defaultBlockState() {
        if (defaultState == null)
            defaultState = createDefaultState();
        return defaultState;
    }

    public VoxelShape getShape(BlockState state) {
        return shape;
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return hasCollision ? shape : Shapes.empty();
    }

    public String getDescriptionId() {
        return "block." + BuiltInRegistries.BLOCK.getKey(this).toString().replace(':', '.');
    }

    /** Translated; falls back to the id's path in title case. */
    public MutableComponent getName() {
        return Component.translatableWithFallback(getDescriptionId(), Item.titleCase(BuiltInRegistries.BLOCK.getKey(this).getPath()));
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
