// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound with fixed settings. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected float volume;
    protected float pitch;
    protected double x;
    protected double y;
    protected double z;
    protected SoundInstance.Attenuation attenuation;
    protected boolean relative;

    protected AbstractSoundInstance(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /**
     * Returns the stored volume as is, while the game scales it by a sample of the sound's own
     * volume.
     */
    public float getVolume() {
        return volume;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        return location + " vol=" + volume + " pitch=" + pitch + " at " + x + "," + y + "," + z + " " + attenuation + (relative ? " relative" : "");
    }
}
