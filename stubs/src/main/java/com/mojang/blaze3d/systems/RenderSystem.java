// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package com.mojang.blaze3d.systems;

/** Render state; inert here. */
public class RenderSystem {
    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
