// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.sounds;

/** Sound volume categories. */
public enum SoundSource {
    MASTER, PLAYERS;
}
