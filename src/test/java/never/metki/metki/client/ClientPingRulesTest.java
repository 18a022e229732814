/*
 * Checks ClientPingManager, ClientPacketHandler, TagAlertRenderer and PingKeybindings against one
 * test Minecraft built in client(), with outgoing packets captured in sent. Before every test,
 * reset() restores default settings, clears pings, played sounds and sent packets, and re-aims the
 * camera. So each test starts from the same state even though the game objects are shared. Tests
 * either add pings straight to the manager or feed server packets through the handler, then read
 * the manager's list, the sound log or sent.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.render.TagAlertRenderer;
import never.metki.metki.network.PingPackets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the client's ping list and keys rest on, against a client with a camera at 0.5 66.62 0.5. */
class ClientPingRulesTest {
    /**
     * Dimension key given to every ping the helper builds, matching the level's Level.OVERWORLD.
     */
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");
    private static Minecraft mc;
    /**
     * Packets the client tried to send, filled by the c2sSender hook and cleared before each test.
     */
    private static final List<CustomPacketPayload> sent = new ArrayList<>();

    @TempDir
    static Path dir;

    @BeforeAll
    static void client() {
        // Config and key mappings are set up before the Minecraft instance. The local player is
        // named Dev, and tests use that name for the player's own pings and reactions.
        MetkiConfig.init(dir);
        PingKeybindings.register();
        mc = new Minecraft(new Window(854, 480, 2), new Options(), dir, new PackRepository());
        mc.level = new ClientLevel(Level.OVERWORLD);
        mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Dev"), new ClientPacketListener());
        // Every outgoing payload is appended to sent instead of going to a server.
        MetkiCommon.c2sSender = payload -> sent.add(payload);
    }

    @BeforeEach
    void reset() {
        // copyFrom writes into the live instance, so code holding MetkiConfig.get() sees the
        // defaults again. Settings changed by one test do not carry into the next.
        MetkiConfig.get().copyFrom(new MetkiConfig());
        // Empties the manager one id at a time so the next test starts with no pings.
        ClientPingManager.getActivePings().forEach(p -> ClientPingManager.removePing(p.getId()));
        mc.getSoundManager().played.clear();
        sent.clear();
        // The camera goes back to the class's point each time because the raycast test re-aims it.
        mc.gameRenderer.getMainCamera().setup(new Vec3(0.5, 66.62, 0.5), 0, 30);
    }

    /**
     * All pings sit at x 0.5, y 64.5 with no item; only z, type, entity id, author and lifetime
     * vary. Tests pass -1 for a ping not on an entity and the player's own id for one that is.
     */
    private static Ping ping(UUID id, String author, double z, PingType type, int entityId, long lifetimeMs) {
        return new Ping(id, OVERWORLD, 0.5, 64.5, z, type, ItemStack.EMPTY, entityId, author, "", lifetimeMs);
    }

    @Test
    void serverRefreshOfAKnownIdUpdatesThatPingInPlace() throws Exception {
        UUID id = UUID.randomUUID();
        ClientPingManager.addPing(ping(id, "Alex", 3.5, PingType.LOOK, -1, 1000));
        Ping live = ClientPingManager.getActivePings().get(0);
        live.addReaction("Dev", "ok");
        // The sleep puts the refresh at least 5 ms after creation. The refresh's 7000 ms lifetime,
        // counted from the refresh, then ends past creation + 7000, which the last assertion
        // checks. Without the sleep the two times could be equal.
        Thread.sleep(5);
        ClientPingManager.addPing(ping(id, "Steve", 9.5, PingType.DANGER, -1, 7000));

        // The refresh keeps one entry, the same object and its reaction, takes the new position
        // and type, and appends Steve to the authors.
        assertEquals(1, ClientPingManager.getActivePings().size());
        assertSame(live, ClientPingManager.getActivePings().get(0));
        assertEquals(9.5, live.getZ());
        assertEquals(PingType.DANGER, live.getType());
        assertEquals(List.of("Alex", "Steve"), live.getAuthors());
        assertEquals(1, live.getReactions().size());
        assertTrue(live.getExpirationTime() > live.getCreationTime() + 7000);
    }

    @Test
    void newPingsBeyondMaxPingsPerPlayerDropThatAuthorsOldest() {
        // Worked case with a cap of 2: Alex, Steve, Alex, Alex would leave Alex with three pings.
        // So Alex's oldest, first, is dropped, Steve's single ping stays, and three remain.
        MetkiConfig.get().maxPingsPerPlayer = 2;
        Ping first = ping(UUID.randomUUID(), "Alex", 1.5, PingType.ALERT, -1, 7000);
        Ping other = ping(UUID.randomUUID(), "Steve", 2.5, PingType.ALERT, -1, 7000);
        ClientPingManager.addPing(first);
        ClientPingManager.addPing(other);
        ClientPingManager.addPing(ping(UUID.randomUUID(), "Alex", 3.5, PingType.ALERT, -1, 7000));
        ClientPingManager.addPing(ping(UUID.randomUUID(), "Alex", 4.5, PingType.ALERT, -1, 7000));

        assertEquals(3, ClientPingManager.getActivePings().size());
        assertTrue(!ClientPingManager.getActivePings().contains(first) && ClientPingManager.getActivePings().contains(other));
    }

    @Test
    void expiredPingsAreKeptThroughTheRenderersFadeThenDropped() throws Exception {
        // Lifetime of 1 ms. At the first tick, about 100 ms in, the ping has expired but is still
        // listed for the fade. At the second tick, about 400 ms in, it is gone. The test needs the
        // kept span to end between those two times.
        ClientPingManager.addPing(ping(UUID.randomUUID(), "Alex", 3.5, PingType.ALERT, -1, 1));
        Thread.sleep(100);
        ClientPingManager.tick();
        assertEquals(1, ClientPingManager.getActivePings().size());
        Thread.sleep(300);
        ClientPingManager.tick();
        assertEquals(0, ClientPingManager.getActivePings().size());
    }

    @Test
    void pingSoundIsTheTypesSoundAndFadesOutAtTheHearingRange() {
        ClientPingManager.addPing(ping(UUID.randomUUID(), "Alex", 3.5, PingType.DANGER, -1, 7000));
        // The second ping is about 80 blocks away along z, beyond the 64-block hearing range, so
        // only the DANGER ping plays a sound.
        ClientPingManager.addPing(ping(UUID.randomUUID(), "Alex", 80.5, PingType.LOOK, -1, 7000));

        assertEquals(1, mc.getSoundManager().played.size());
        SoundInstance sound = mc.getSoundManager().played.get(0);
        assertEquals("metki:ping_danger", sound.getLocation().toString());
        // 3.4 blocks of 64 away: 0.5 * (1 - 3.4 / 64).
        assertEquals(0.47, sound.getVolume(), 0.01);
    }

    @Test
    void noTaggedBannerForTheLocalPlayersOwnPingOnThemselves() {
        // Authored by Dev and placed on the local player's own entity id.
        ClientPingManager.addPing(ping(UUID.randomUUID(), "Dev", 0.5, PingType.ALERT, mc.player.getId(), 7000));
        GuiGraphics own = new GuiGraphics();
        // The render time is now, and the list of draws must stay empty.
        TagAlertRenderer.render(own, mc, 427, 240, System.currentTimeMillis());

        assertTrue(own.drawn.isEmpty(), own.drawn.toString());
    }

    /** The block list is matched ignoring case, for pings and reactions alike. */
    @Test
    void blockedPlayersPingsAndReactionsAreDropped() {
        // A lower-case entry set against packets whose author is Alex, so a case-sensitive match
        // would let them through.
        MetkiConfig.get().blockedPlayers.add("alex");
        UUID id = UUID.randomUUID();
        ClientPingManager.addPing(ping(id, "Steve", 3.5, PingType.ALERT, -1, 7000));
        // Alex's ping and Alex's reaction on Steve's ping are both dropped, while Dev's reaction
        // is kept. That leaves one ping with one reaction.
        ClientPacketHandler.handle(new PingPackets.PingS2CPacket(UUID.randomUUID(), OVERWORLD, 0.5, 64.5, 2.5, PingType.ALERT,
                ItemStack.EMPTY, -1, "Alex", "", null, 7000, null));
        ClientPacketHandler.handle(new PingPackets.PingReactionS2CPacket(id, "Alex", "ok"));
        ClientPacketHandler.handle(new PingPackets.PingReactionS2CPacket(id, "Dev", "ok"));

        assertEquals(1, ClientPingManager.getActivePings().size());
        assertEquals(1, ClientPingManager.getActivePings().get(0).getReactions().size());
    }

    @Test
    void shortPressIsATapAndAHoldOpensTheRadialWhoseReleaseSendsNoTap() {
        // Marks the style as already chosen, so a hold opens the radial directly instead of the
        // style chooser shown on a first start.
        MetkiConfig.get().radialMenuStyleChosen = true;
        // Stone ahead of the camera gives the tap a block to ping.
        mc.level.setBlockAndUpdate(new BlockPos(0, 64, 3), Blocks.STONE.defaultBlockState());
        // click records the press as a key event would, and setDown keeps the key held. One tick
        // down and then a release counts as a tap and sends one PingC2SPacket.
        KeyMapping.click(PingKeybindings.pingKey.getKey());
        PingKeybindings.pingKey.setDown(true);
        PingKeybindings.tick(mc);
        PingKeybindings.pingKey.setDown(false);
        PingKeybindings.tick(mc);
        assertEquals(1, sent.size());
        assertInstanceOf(PingPackets.PingC2SPacket.class, sent.get(0));

        KeyMapping.click(PingKeybindings.pingKey.getKey());
        PingKeybindings.pingKey.setDown(true);
        // After HOLD_TICKS ticks held, the press becomes a hold and the radial screen opens.
        for (int i = 0; i < PingKeybindings.HOLD_TICKS; i++) PingKeybindings.tick(mc);
        assertInstanceOf(RadialMenuScreen.class, mc.screen);
        PingKeybindings.pingKey.setDown(false);
        PingKeybindings.tick(mc);
        // Still one packet, because the release after a hold sends no tap.
        assertEquals(1, sent.size());
        // Closes the radial on the shared client so later tests start without it.
        mc.setScreen(null);
    }

    @Test
    void smartRaycastPassesThroughTheBlocksItsSettingsSkip() {
        // Torch on top of the stone, both one block nearer than the stone in the tap test.
        mc.level.setBlockAndUpdate(new BlockPos(0, 64, 2), Blocks.STONE.defaultBlockState());
        mc.level.setBlockAndUpdate(new BlockPos(0, 65, 2), Blocks.TORCH.defaultBlockState());
        // Aimed at the torch; the ray goes on to the stone under it.
        mc.gameRenderer.getMainCamera().setup(new Vec3(0.5, 66.62, 0.5), 0, 33.4F);

        // Three resolves. With defaults the torch is skipped and the ray reaches the stone at its
        // centre, y 64.5. With torch skipping off, the torch at 65.5 is the target. With smart
        // raycast off the torch is hit even while skipping is on, so skipping applies only under
        // smart raycast.
        PingKeybindings.Target through = PingKeybindings.resolveTarget(mc);
        MetkiConfig.get().raycastSkipTorches = false;
        PingKeybindings.Target torch = PingKeybindings.resolveTarget(mc);
        MetkiConfig.get().smartRaycast = false;
        MetkiConfig.get().raycastSkipTorches = true;
        PingKeybindings.Target plain = PingKeybindings.resolveTarget(mc);

        assertEquals(64.5, through.y());
        assertEquals(Items.STONE, through.stack().getItem());
        assertEquals(65.5, torch.y());
        assertEquals(Items.TORCH, torch.stack().getItem());
        assertEquals(65.5, plain.y());
        // A torch target carries no context type.
        assertNull(torch.contextType());
    }
}
