/*
 * Boots the mod's server side once per test class and gives each test three fresh players.
 * startMod registers the mod's payloads and commands, then client receivers that collect every
 * server-to-client payload into received; join removes the previous test's players and clears the
 * logs; send carries one payload through the server's work queue and returns the answer. All of it
 * is static, so whatever the mod or server keeps carries over between tests.
 */
package never.metki.metki;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import never.metki.metki.network.PingPackets.*;

/**
 * Starts the server side as the game does: MetkiNeoForge on a mod bus, payloads sent through the
 * network stand-in (encoded and decoded) and commands through the dispatcher of
 * RegisterCommandsEvent. What reaches the sender's client is kept in {@link #received}; what
 * reaches other players is listed by NetworkRegistry.SENT_TO_OTHERS.
 */
abstract class ServerTestBase {
    /**
     * Static so startMod can point FMLPaths.CONFIGDIR at it before the mod is built.
     */
    @TempDir
    static Path configDir;
    /**
     * Payloads handled by the client receivers, in arrival order; send clears it first.
     */
    static final List<CustomPacketPayload> received = new ArrayList<>();
    static final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    static MinecraftServer server;
    ServerPlayer alice, bob, carol;

    @BeforeAll
    static void startMod() {
        // Set before MetkiNeoForge is constructed so it starts as on a dedicated server.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        FMLPaths.CONFIGDIR.set(configDir);
        IEventBus modBus = BusBuilder.builder().build();
        new MetkiNeoForge(modBus);
        // Registration events are posted by hand, the payload one to the mod's own bus and the
        // command one to the NeoForge bus, which fills commands.
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        // Each of the five server-to-client payloads gets a receiver that stores the decoded
        // answer in received.
        PayloadRegistrar client = new PayloadRegistrar("1.0");
        client.playToClient(PingS2CPacket.TYPE, PingS2CPacket.CODEC, (p, ctx) -> received.add(p));
        client.playToClient(PingReactionS2CPacket.TYPE, PingReactionS2CPacket.CODEC, (p, ctx) -> received.add(p));
        client.playToClient(PingRemoveS2CPacket.TYPE, PingRemoveS2CPacket.CODEC, (p, ctx) -> received.add(p));
        client.playToClient(ServerPolicyS2CPacket.TYPE, ServerPolicyS2CPacket.CODEC, (p, ctx) -> received.add(p));
        client.playToClient(ServerActionRejectedS2CPacket.TYPE, ServerActionRejectedS2CPacket.CODEC, (p, ctx) -> received.add(p));
        server = new MinecraftServer(true);
    }

    @BeforeEach
    void join() {
        // Copied first because remove changes the list being iterated.
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) server.getPlayerList().remove(p);
        alice = player("alice", server.overworld());
        bob = player("bob", server.overworld());
        // Carol is in the Nether, so broadcasts kept to the overworld miss her.
        carol = player("carol", server.getLevel(Level.NETHER));
        received.clear();
        NetworkRegistry.SENT_TO_OTHERS.clear();
    }

    static ServerPlayer player(String name, ServerLevel level) {
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    /** The player's client sends the payload; the server handles it on its next tick. */
    static <T> T send(ServerPlayer from, CustomPacketPayload payload, Class<T> answer) {
        received.clear();
        // SERVER.player marks whose client the payload comes from.
        NetworkRegistry.SERVER.player = from;
        PacketDistributor.sendToServer(payload);
        // runWork runs the queued handling, so answers are in received on return; the last one of
        // the wanted type is returned, or null if none arrived.
        NetworkRegistry.SERVER.runWork();
        return received.stream().filter(answer::isInstance).map(answer::cast).reduce((a, b) -> b).orElse(null);
    }

    static PingC2SPacket ping(double x, double y, double z, String description) {
        return new PingC2SPacket(x, y, z, PingType.ALERT, ItemStack.EMPTY, -1, description, null);
    }

    /** The stale-slot check runs every fifth server tick. */
    static void tickUntilCheck() {
        // The do-while ticks at least once, so a call made at tick 5 runs on to tick 10 instead of
        // returning at once.
        do {
            server.tickServer(() -> true);
            // ServerTickEvent.Post is posted by hand after each tick so the mod's tick handling
            // runs.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        } while (server.getTickCount() % 5 != 0);
    }
}
