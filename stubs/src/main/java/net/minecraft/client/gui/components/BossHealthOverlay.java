// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The boss bars at the top of the HUD. */
public class BossHealthOverlay {
    final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
}
