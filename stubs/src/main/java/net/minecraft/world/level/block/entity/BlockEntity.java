// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level.block.entity;

/** Data attached to a block. */
public abstract class BlockEntity {
}
