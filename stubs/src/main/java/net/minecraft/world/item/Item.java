// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** A kind of item. */
public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        return "item." + BuiltInRegistries.ITEM.getKey(this).toString().replace(':', '.');
    }

    /** Translated; falls back to the id's path in title case. */
    public Component getName(ItemStack stack) {
        return Component.translatableWithFallback(getDescriptionId(), titleCase(BuiltInRegistries.ITEM.getKey(this).getPath()));
    }

    /** "water_bucket" to "Water Bucket". */
    public static String titleCase(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_"))
            if (!word.isEmpty())
                sb.append(sb.length() > 0 ? " " : "").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        return sb.toString();
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).getPath();
    }
}
