// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Parsed coordinates, resolved against a command source. */
public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);
}
