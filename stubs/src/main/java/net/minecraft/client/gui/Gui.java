// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;

/** The in-game HUD; here only its boss bars. */
public class Gui {
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }
}
