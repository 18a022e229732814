// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui.components;

/** A boss bar shown on the client. */
public class LerpingBossEvent {
}
