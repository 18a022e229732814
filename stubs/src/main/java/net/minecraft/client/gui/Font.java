// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Text measuring: every character is CHAR_WIDTH pixels wide, lines are 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }

    /** With tail, the end of the text that fits. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        return tail ? text.substring(Math.max(0, text.length() - Math.max(0, maxWidth / CHAR_WIDTH))) : plainSubstrByWidth(text, maxWidth);
    }

    /** Wraps at spaces and newlines; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (joined.length() <= max) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(seq(line));
                for (; word.length() > max; word = word.substring(max)) lines.add(seq(word.substring(0, max)));
                line = word;
            }
            lines.add(seq(line));
        }
        return lines;
    }

    private static FormattedCharSequence seq(String text) {
        return FormattedCharSequence.forward(text, Style.EMPTY);
    }

    /** The plain text of a sequence. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder b = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            b.appendCodePoint(codePoint);
            return true;
        });
        return b.toString();
    }
}
