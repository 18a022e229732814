// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

/** A fluid source block: no outline or collision; rays pick it by their fluid mode. */
public class LiquidBlock extends Block {
    public LiquidBlock() {
        super(Shapes.empty(), false);
    }
}
