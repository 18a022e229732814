// Stand-in for brigadier (as used by Minecraft 1.21.1); only what the mod and the host call.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

/** A keyword node. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        int end = start + literal.length();
        String line = reader.getString();
        if (line.startsWith(literal, start) && (end == line.length() || line.charAt(end) == ' ')) {
            reader.setCursor(end);
            return true;
        }
        // A mismatch gives false in this stub, unlike brigadier, whose literal node throws a
        // syntax exception.
        return false;
    }
}
