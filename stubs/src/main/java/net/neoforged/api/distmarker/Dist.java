// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.api.distmarker;

/** The physical side a game runs on. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
