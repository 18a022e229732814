// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound to play: id, loudness and where. */
public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    /** How the sound fades with distance. */
    enum Attenuation {
        NONE, LINEAR
    }
}
