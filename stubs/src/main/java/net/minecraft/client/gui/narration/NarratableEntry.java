// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui.narration;

/** Something the narrator can read; nothing is narrated here. */
public interface NarratableEntry {
}
