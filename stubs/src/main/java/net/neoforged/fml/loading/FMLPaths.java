// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game's folders; the host chooses the config folder with {@link #set}. */
public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("run", "config");

    public Path get() {
        return path;
    }

    /** Host only. */
    public void set(Path path) {
        this.path = path;
    }
}
