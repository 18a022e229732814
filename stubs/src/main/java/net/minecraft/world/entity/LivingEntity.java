// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob or player. */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }
}
