// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload's arrival. */
public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread, at that side's next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The receiving side's player: the sender on the server, the local player on the client. */
    Player player();
}
