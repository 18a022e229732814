// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level.storage;

/** World properties. */
public interface LevelData {
    boolean isHardcore();
}
