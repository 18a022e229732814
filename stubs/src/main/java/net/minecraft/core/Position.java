// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.core;

/** A point with double coordinates. */
public interface Position {
    double x();

    double y();

    double z();
}
