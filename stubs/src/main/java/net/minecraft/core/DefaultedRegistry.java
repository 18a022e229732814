// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.core;

/** A registry that answers unknown ids and values with its default entry. */
public interface DefaultedRegistry<T> extends Registry<T> {
}
