// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/** The view point: position and rotation (yaw 0 looks to +Z, positive pitch looks down). */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /** For the host: places the camera and turns it. */
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        double y = Math.toRadians(yRot), p = Math.toRadians(xRot);
        forwards.set(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        left.set(Math.cos(y), 0, Math.sin(y));
        forwards.cross(left, up);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    public float getYRot() {
        return yRot;
    }
}
