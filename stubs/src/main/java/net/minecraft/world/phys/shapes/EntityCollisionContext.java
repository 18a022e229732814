// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.phys.shapes;

/** The collision context of an entity, or of nobody. */
public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext();
}
