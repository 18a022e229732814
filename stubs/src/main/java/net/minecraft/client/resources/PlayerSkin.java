// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** A player's skin; here only its texture. */
public record PlayerSkin(ResourceLocation texture) {
}
