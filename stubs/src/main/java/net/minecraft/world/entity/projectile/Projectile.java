// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Something thrown or shot, with its owner. */
public abstract class Projectile extends Entity {
    protected Projectile(Level level) {
        super(level, 0.25F, 0.25F);
    }

    public Entity getOwner() {
        return null;
    }
}
