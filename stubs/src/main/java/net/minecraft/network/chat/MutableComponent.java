// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** The component the factories hand out; translated text is looked up in the current Language. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    private String contents() {
        if (key == null)
            return text;
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        if (args.length == 0)
            return pattern;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format accepts every Java specifier, but the game's translation formatter
            // accepts only %s, %n$s and %%. For anything else, such as %d, the game shows the raw
            // pattern, while this stub formats it.
            return String.format(pattern, plain);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component sibling : siblings)
            sb.append(sibling.getString());
        return sb.toString();
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public String toString() {
        return getString();
    }
}
