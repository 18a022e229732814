// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that has an item form. */
public interface ItemLike {
    Item asItem();
}
