// Stand-in for brigadier (as used by Minecraft 1.21.1); only what the mod and the host call.
package com.mojang.brigadier.suggestion;

/** The completions offered for one argument. */
public class Suggestions {
}
