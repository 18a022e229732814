// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The game's sounds that the mod plays. */
public class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");

    private static Holder.Reference<SoundEvent> register(String name) {
        return new Holder.Reference<>(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name)));
    }
}
