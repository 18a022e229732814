// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a FormattedCharSequence. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
