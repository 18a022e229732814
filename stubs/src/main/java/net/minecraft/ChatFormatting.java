// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft;

/** Text colours, and RESET (no colour). */
public enum ChatFormatting {
    GRAY(0xAAAAAA), DARK_GRAY(0x555555), WHITE(0xFFFFFF), RESET(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
