// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The wire between the host's server and its one client. A payload is encoded to bytes with its
 * codec, decoded on the other side and handed to that side's handler at once; work the handler
 * enqueues runs when the host calls that side's {@link Side#runWork()} (at the start of its tick).
 * Payloads for a player other than the client's own are only recorded in {@link #SENT_TO_OTHERS}.
 */
public final class NetworkRegistry {
    record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_SERVER = new HashMap<>();
    static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_CLIENT = new HashMap<>();
    /** The server side: its player is the client's own ServerPlayer, the sender of every C2S payload. */
    public static final Side SERVER = new Side();
    /** The client side: its player is the LocalPlayer. */
    public static final Side CLIENT = new Side();
    /** "name <- payload id" for each payload sent to a player that is not the client's. */
    public static final List<String> SENT_TO_OTHERS = new ArrayList<>();

    /** One end of the connection: its player and its main-thread work queue. */
    public static final class Side implements IPayloadContext {
        public Player player;
        private final Queue<Runnable> work = new ArrayDeque<>();

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            work.add(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        }

        @Override
        public Player player() {
            return player;
        }

        public void runWork() {
            for (Runnable task; (task = work.poll()) != null; ) task.run();
        }
    }

    public static void toServer(CustomPacketPayload payload) {
        deliver(TO_SERVER, SERVER, payload);
    }

    /** A payload from another player's client (played by the host): that player is the sender, the work runs on the server. */
    public static void toServerFrom(Player sender, CustomPacketPayload payload) {
        deliver(TO_SERVER, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                return SERVER.enqueueWork(task);
            }

            @Override
            public Player player() {
                return sender;
            }
        }, payload);
    }

    public static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == SERVER.player) deliver(TO_CLIENT, CLIENT, payload);
        else SENT_TO_OTHERS.add(player.getName().getString() + " <- " + payload.type().id());
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Map<CustomPacketPayload.Type<?>, Entry<?>> entries, IPayloadContext side, CustomPacketPayload payload) {
        Entry<CustomPacketPayload> entry = (Entry<CustomPacketPayload>) entries.get(payload.type());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        entry.codec().encode(buf, payload);
        CustomPacketPayload received = entry.codec().decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException(buf.readableBytes() + " bytes left after " + payload.type().id());
        entry.handler().handle(received, side);
    }
}
