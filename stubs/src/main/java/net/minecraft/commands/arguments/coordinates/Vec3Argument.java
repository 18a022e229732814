// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/**
 * Three coordinates "x y z"; each a number or "~" / "~n" relative to the source's position.
 * Whole absolute x and z are moved to the block centre (+0.5).
 */
public class Vec3Argument implements ArgumentType<Coordinates> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ')
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            // Only absolute numbers and "~" are parsed here, unlike Minecraft's Vec3Argument,
            // which also accepts local "^" coordinates.
            if (reader.canRead() && reader.peek() == '~') {
                relative[i] = true;
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ')
                    value[i] = reader.readDouble();
            } else {
                int start = reader.getCursor();
                value[i] = reader.readDouble();
                if (i != 1 && reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0)
                    value[i] += 0.5;
            }
        }
        return source -> {
            Vec3 base = source.getPosition();
            return new Vec3(relative[0] ? base.x + value[0] : value[0], relative[1] ? base.y + value[1] : value[1],
                    relative[2] ? base.z + value[2] : value[2]);
        };
    }
}
