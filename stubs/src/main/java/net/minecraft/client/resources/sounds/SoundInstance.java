// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** A sound to play: id, loudness and where. */
public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    Attenuation getAttenuation();

    boolean isRelative();

    /** How the sound fades with distance. */
    enum Attenuation {
        NONE, LINEAR
    }
}
