// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.neoforge.network.registration;

/** The thread a payload handler is called on. */
public enum HandlerThread {
    MAIN
}
