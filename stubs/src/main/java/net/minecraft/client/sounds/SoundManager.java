// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing, but keeps every sound asked for in {@link #played}. */
public class SoundManager {
    /** What was played since the host last cleared it. */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }
}
