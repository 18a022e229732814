// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A thrown snowball. */
public class Snowball extends ThrowableItemProjectile {
    public Snowball(Level level) {
        super(level);
        setItem(new ItemStack(Items.SNOWBALL));
    }
}
