/*
 * Checks how the client asks for, stores and forgets the server's policy, shows refusals and opens
 * the settings screen. It calls MetkiClientNeoForge's tick and command handlers on a test client
 * whose player is set or cleared to stand for connecting and disconnecting. Packets are collected
 * in sent, and sendWorks decides whether the send hook reports success, so a failed send and its
 * retry can be observed.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.MetkiServerConfig.BasicField;
import never.metki.metki.network.PingPackets;

/** The client's side of the server policy and the settings command, as MetkiClientNeoForge ticks them. */
class ClientServerPolicyTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static LocalPlayer player;
    static final List<CustomPacketPayload> sent = new ArrayList<>();
    static boolean sendWorks;

    @BeforeAll
    static void client() {
        MetkiConfig.init(dir);
        mc = new Minecraft(new Window(854, 480, 2), new Options(), dir, new PackRepository());
        player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(java.util.UUID.randomUUID(), "Dev"),
                new ClientPacketListener());
        // Every attempt is recorded, but the hook returns false while sendWorks is false, which
        // the client treats as a failed send.
        MetkiCommon.c2sSender = p -> sent.add(p) && sendWorks;
    }

    /**
     * Fires one post-tick client event, which drives both the policy request and the deferred
     * screen opening.
     */
    static void tick() {
        MetkiClientNeoForge.onClientTick(new ClientTickEvent.Post());
    }

    static PingPackets.ServerPolicyS2CPacket policy(int distance, boolean canEdit) {
        // Arguments are positional. distance feeds MAX_PING_DISTANCE, and the true before the last
        // four arguments reads back as 1 for ALLOW_REACTIONS.
        return new PingPackets.ServerPolicyS2CPacket(5, 100, 10, 10000, 2, distance, 256, 7000, true, 10, 10000, 64, canEdit);
    }

    @Test
    void policyIsAskedForOnceConnectedAndForgottenOnDisconnect() {
        mc.player = null;
        sendWorks = false;
        // A tick with no player, then the count is cleared, so nothing is sent while disconnected.
        tick();
        sent.clear();
        tick();
        assertTrue(sent.isEmpty());
        mc.player = player;
        tick();
        tick();
        // Trace: two ticks with failing sends make two attempts. Once sendWorks is true, two more
        // ticks add only one packet, so requests stop after a send succeeds.
        assertEquals(2, sent.size(), "a failed send is retried");
        sendWorks = true;
        tick();
        tick();
        assertEquals(3, sent.size());
        assertInstanceOf(PingPackets.ServerPolicyRequestC2SPacket.class, sent.get(2));

        // A second policy packet replaces the first and turns the edit right off.
        ClientPacketHandler.handle(policy(99, true));
        assertTrue(ClientServerPolicy.canEditServerPolicy());
        assertEquals(99, ClientServerPolicy.get(BasicField.MAX_PING_DISTANCE));
        assertEquals(1, ClientServerPolicy.get(BasicField.ALLOW_REACTIONS));
        ClientPacketHandler.handle(policy(99, false));
        assertFalse(ClientServerPolicy.canEditServerPolicy());

        // Disconnecting clears the stored policy, so fields read 0, and reconnecting makes one
        // fresh request.
        mc.player = null;
        tick();
        assertEquals(0, ClientServerPolicy.get(BasicField.MAX_PING_DISTANCE));
        mc.player = player;
        tick();
        assertEquals(4, sent.size(), "a new connection asks again");
    }

    @Test
    void refusalIsShownToThePlayer() {
        mc.player = player;
        // The rejection reason becomes a translation key sent as a message to the local player.
        ClientPacketHandler.handle(new PingPackets.ServerActionRejectedS2CPacket("ping", "too_far"));
        assertEquals(List.of("metki.rejected.too_far"), player.messages);
    }

    @Test
    void settingsCommandOpensTheScreenOnTheNextTick() throws Exception {
        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        MetkiClientNeoForge.onRegisterClientCommands(new RegisterClientCommandsEvent(commands));
        // Runs the registered command with a source of nulls. The screen is only requested here
        // and opens on the following tick.
        commands.execute("pingitsettings", new CommandSourceStack(null, null, null, null, 0));
        assertNull(mc.screen);
        tick();
        assertInstanceOf(MetkiConfigScreen.class, mc.screen);
    }
}
