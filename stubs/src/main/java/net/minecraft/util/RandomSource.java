// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.util;

/** A source of random numbers. */
public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
