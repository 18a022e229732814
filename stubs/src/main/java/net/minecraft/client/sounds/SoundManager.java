// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Plays nothing, but fires PlaySoundEvent (as the sound engine does) and keeps every sound asked for in {@link #played}. */
public class SoundManager {
    /** What was played since the host last cleared it. */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound));
        played.add(sound);
    }
}
