// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Fired around each client tick. */
public abstract class ClientTickEvent extends Event {
    /** After the tick. */
    public static class Post extends ClientTickEvent {
    }
}
