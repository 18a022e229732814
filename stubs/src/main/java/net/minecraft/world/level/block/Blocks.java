// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.shapes.Shapes;

/** The blocks the mod and the host name. */
public class Blocks {
    public static final Block AIR = register("air", new Block(Shapes.empty(), false));
    public static final Block STONE = register("stone", new Block(Shapes.block(), true));
    public static final Block DIRT = register("dirt", new Block(Shapes.block(), true));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Shapes.block(), true));
    /**
     * In the game the torch is a TorchBlock; here it is a plain Block with the same outline and no
     * collision.
     */
    public static final Block TORCH = register("torch", new Block(Block.box(6, 0, 6, 10, 10, 10), false));
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock());
    public static final Block WATER = register("water", new LiquidBlock());
    public static final Block LAVA = register("lava", new LiquidBlock());

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
