// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/** A music disc's song. */
public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
    public int lengthInTicks() {
        return (int) (lengthInSeconds * 20);
    }
}
