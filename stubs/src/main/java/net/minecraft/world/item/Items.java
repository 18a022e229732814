// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The items the mod and the host name. */
public class Items {
    /**
     * In the game WATER_BUCKET and LAVA_BUCKET are BucketItem instances; here all items are plain
     * Item or BlockItem.
     */
    public static final Item AIR = register(Blocks.AIR);
    public static final Item STONE = register(Blocks.STONE);
    public static final Item DIRT = register(Blocks.DIRT);
    public static final Item GRASS_BLOCK = register(Blocks.GRASS_BLOCK);
    public static final Item TORCH = register(Blocks.TORCH);
    public static final Item CHEST = register(Blocks.CHEST);
    public static final Item JUKEBOX = register(Blocks.JUKEBOX);
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item WATER_BUCKET = register("water_bucket", new Item());
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item());

    private static Item register(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
