// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Styled characters in display order, fed one code point at a time to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp))
                    return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
