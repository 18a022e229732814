// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;

/** A jukebox; HAS_RECORD tells whether a disc is in it. */
public class JukeboxBlock extends Block {
    public static final BooleanProperty HAS_RECORD = BooleanProperty.create("has_record");

    public JukeboxBlock() {
        super(Shapes.block(), true);
    }

    @Override
    protected BlockState createDefaultState() {
        return new BlockState(this, Map.of(HAS_RECORD, false));
    }
}
