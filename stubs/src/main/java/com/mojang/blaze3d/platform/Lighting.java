// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package com.mojang.blaze3d.platform;

/** Item lighting setup; inert here. */
public class Lighting {
    public static void setupForFlatItems() {
    }
}
