// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skins, picked by the player's UUID. */
public class DefaultPlayerSkin {
    private static final PlayerSkin[] SKINS = {
        new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png")),
        new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"))
    };

    public static PlayerSkin get(UUID uuid) {
        return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
    }
}
