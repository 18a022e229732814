// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package com.mojang.blaze3d.platform;

/** The game window: no GLFW window exists here, so the handle is 0. */
public class Window {
    private final int width;
    private final int height;
    private final double guiScale;

    /** For the host: the framebuffer size in pixels and the GUI scale (e.g. 960x540 at 2 gives a 480x270 GUI). */
    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public long getWindow() {
        return 0L;
    }
}
