// Stand-in for brigadier (as used by Minecraft 1.21.1); only what the mod and the host call.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Holds the command tree; parses and runs command lines against it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses the line (no leading slash) and runs the command it names; for the host. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Object[] found = parse(root, reader, source, new HashMap<>(), error);
        if (found == null)
            throw error[0] != null ? error[0]
                    : new CommandSyntaxException("Unknown or incomplete command: " + input);
        @SuppressWarnings("unchecked")
        Command<S> command = (Command<S>) found[0];
        @SuppressWarnings("unchecked")
        Map<String, Object> arguments = (Map<String, Object>) found[1];
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Depth first; literals before arguments. Returns {command, arguments} or null. */
    private Object[] parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
            CommandSyntaxException[] error) {
        if (!reader.canRead())
            return node.getCommand() == null ? null : new Object[] {node.getCommand(), args};
        if (node != root) {
            if (reader.peek() != ' ')
                return null;
            reader.skip();
            if (!reader.canRead())
                return null;
        }
        int start = reader.getCursor();
        // Children are tried in the order they were added, and the first one that parses through
        // to a command wins. This differs from brigadier, which tries only the matching literal
        // when one exists and otherwise parses every argument child and keeps the best result.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source))
                continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new HashMap<>(args);
            try {
                if (!child.parse(reader, childArgs))
                    continue;
            } catch (CommandSyntaxException e) {
                error[0] = e;
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                error[0] = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at position "
                        + reader.getCursor() + ": " + reader.getString());
                continue;
            }
            Object[] found = parse(child, reader, source, childArgs, error);
            if (found != null)
                return found;
        }
        return null;
    }
}
