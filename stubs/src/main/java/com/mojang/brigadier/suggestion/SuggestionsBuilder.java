// Stand-in for brigadier (as used by Minecraft 1.21.1); only what the mod and the host call.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

/** Builds the completions for an argument; the stand-in keeps none. */
public class SuggestionsBuilder {
    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
