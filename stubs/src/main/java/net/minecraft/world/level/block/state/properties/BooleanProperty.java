// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level.block.state.properties;

/** A true/false property. */
public class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
