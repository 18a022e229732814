// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/** Completion helpers for command sources. */
public interface SharedSuggestionProvider {
    /** Offers the strings that start with what has been typed. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : strings)
            if (s.toLowerCase(Locale.ROOT).startsWith(typed))
                builder.suggest(s);
        return builder.buildFuture();
    }
}
