// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** HUD layers drawn in order. */
public class LayeredDraw {
    /** One HUD layer. */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
