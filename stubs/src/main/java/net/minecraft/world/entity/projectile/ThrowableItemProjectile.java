// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown item, such as a snowball. */
public abstract class ThrowableItemProjectile extends Projectile {
    protected ThrowableItemProjectile(Level level) {
        super(level);
    }

    public ItemStack getItem() {
        return ItemStack.EMPTY;
    }
}
