// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.phys.shapes;

/** Who a shape is asked for; the stand-in's shapes do not depend on it. */
public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }
}
