// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** A sound with fixed settings. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected float volume;
    protected float pitch;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation;
    protected boolean relative;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source) {
        this.location = location;
        this.source = source;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public SoundSource getSource() {
        return source;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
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

    public SoundInstance.Attenuation getAttenuation() {
        return attenuation;
    }

    public boolean isRelative() {
        return relative;
    }

    @Override
    public String toString() {
        return location + " vol=" + volume + " pitch=" + pitch + " at " + x + "," + y + "," + z + " " + attenuation + (relative ? " relative" : "");
    }
}
