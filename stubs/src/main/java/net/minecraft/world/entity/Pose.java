// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.entity;

/** An entity's body pose. */
public enum Pose {
    STANDING, CROUCHING
}
