// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.phys;

/** What a ray met. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    /** The kind of hit. */
    public enum Type {
        MISS, BLOCK
    }
}
