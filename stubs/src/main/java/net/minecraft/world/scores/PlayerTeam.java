// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

/** A scoreboard team; only its name and colour. */
public class PlayerTeam {
    private final String name;
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }
}
