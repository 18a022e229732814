// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Loaded textures, one per id. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.computeIfAbsent(location, l -> new AbstractTexture() {
        });
    }
}
