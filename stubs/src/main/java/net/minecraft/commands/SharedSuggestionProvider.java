// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/** Completion helpers for command sources. */
public interface SharedSuggestionProvider {
    /** Offers the strings as completions; the stand-in keeps none. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        return builder.buildFuture();
    }
}
