package never.metki.metki.client;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Positions on Sable sub-levels. Sable is another mod and is not present here, so every position
 * already is a world position.
 */
public final class SableCompat {

    private SableCompat() {
    }

    /**
     * Maps a position inside a sub-level to world space; without Sable it comes back unchanged.
     */
    public static Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        return pos;
    }
}
