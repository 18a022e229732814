// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.network.chat;

/** Text that can be read as a plain string. */
public interface FormattedText {
    String getString();
}
