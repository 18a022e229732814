// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

/** The villager trading screen. */
public class MerchantScreen extends AbstractContainerScreen<Object> {
    /** For the host. */
    public MerchantScreen(List<Slot> slots, Component title) {
        super(slots, title);
    }
}
