// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/** Renders the world; here it holds the camera, the post effect and the field of view. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public PostChain currentEffect() {
        return null;
    }

    public void shutdownEffect() {
    }

    /** Vertical field of view in degrees: the fov option, or 70 without it (called through a mixin invoker). */
    private double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? minecraft.options.fov().get() : 70.0;
    }
}
