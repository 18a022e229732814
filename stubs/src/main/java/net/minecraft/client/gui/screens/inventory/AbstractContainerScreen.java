// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import org.jetbrains.annotations.Nullable;

/** A screen over a menu's slots: the image is centred, slots sit at leftPos/topPos plus their x/y. */
public abstract class AbstractContainerScreen<T> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    /** The menu's slots in menu order. */
    protected final List<Slot> slots;
    @Nullable
    protected Slot hoveredSlot;
    /** For the host: the slot the last click that reached this screen's own handling landed on. */
    @Nullable
    public Slot clickedSlot;

    /** For the host: a screen over the given slots. */
    protected AbstractContainerScreen(List<Slot> slots, Component title) {
        super(title);
        this.slots = slots;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Draws the widgets, then each slot at leftPos/topPos, and notes the slot under the mouse. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(leftPos, topPos, 0);
        for (Slot slot : slots) {
            renderSlot(guiGraphics, slot);
            if (isHovering(slot, mouseX, mouseY)) hoveredSlot = slot;
        }
        guiGraphics.pose().popPose();
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        if (slot.hasItem()) guiGraphics.renderItem(slot.getItem(), slot.x, slot.y);
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - leftPos, y = mouseY - topPos;
        return x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        clickedSlot = null;
        for (Slot slot : slots) if (isHovering(slot, mouseX, mouseY)) clickedSlot = slot;
        return clickedSlot != null;
    }
}
