// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Text style; nothing of it is kept. */
public class Style {
    public static final Style EMPTY = new Style();

    public Style withColor(TextColor color) {
        return this;
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withColor(ChatFormatting format) {
        return format.getColor() == null ? this : withColor(format.getColor());
    }

    public Style applyFormat(ChatFormatting format) {
        return withColor(format);
    }
}
