// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

/** A scoreboard team; only its colour. */
public class PlayerTeam {
    public ChatFormatting getColor() {
        return ChatFormatting.RESET;
    }
}
