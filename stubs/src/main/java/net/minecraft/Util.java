// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft;

import java.nio.file.Path;

/** Platform helpers. */
public final class Util {
    public static OS getPlatform() {
        return OS.LINUX;
    }

    /** The operating system; opening a path is inert here. */
    public enum OS {
        LINUX;

        public void openPath(Path path) {
        }
    }
}
