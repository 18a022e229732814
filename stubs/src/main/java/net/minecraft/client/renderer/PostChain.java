// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.renderer;

/** A full-screen post effect; only its presence is used. */
public class PostChain {
}
