// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.UUID;

/** A boss bar shown on the client. */
public class LerpingBossEvent {
    private final UUID id;

    /** For the host. */
    public LerpingBossEvent(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
