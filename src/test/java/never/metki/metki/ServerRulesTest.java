/*
 * Tests the limits and parsing the server applies before it accepts pings and reactions, each by
 * changing one MetkiServerConfig field through update and reading the answer the sender's client
 * got. refusal and reaction reduce that answer to a reason, "ok" or null, so each rule reads as
 * one assertion. The server and its policy are static and shared, so restorePolicy writes every
 * BasicField back to its default after each test, and each test pings at its own x range so
 * earlier pings are not hit again.
 */
package never.metki.metki;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import never.metki.metki.MetkiServerConfig.BasicField;
import never.metki.metki.network.PingPackets.*;

/** The rules the server's jobs rest on: rate window, limits, refresh, slot parsing, the policy file. */
class ServerRulesTest extends ServerTestBase {

    @AfterEach
    void restorePolicy() {
        // Each default is read off a fresh instance with field.get and written back through
        // update.
        MetkiServerConfig defaults = new MetkiServerConfig();
        for (BasicField field : BasicField.values()) MetkiServerConfig.update(field, field.get(defaults));
    }

    /** The reason the ping was refused, or "ok" when it came back. */
    static String refusal(ServerPlayer from, PingC2SPacket ping) {
        ServerActionRejectedS2CPacket r = send(from, ping, ServerActionRejectedS2CPacket.class);
        // null means neither a refusal nor a ping came back.
        return r != null ? r.reason() : received.stream().anyMatch(PingS2CPacket.class::isInstance) ? "ok" : null;
    }

    @Test
    void rateWindowRefusesOverTheLimitUntilTheWindowPasses() throws Exception {
        // Two pings per 300 ms window: the refused too_far ping does not count, alice's third
        // accepted attempt is refused, bob has his own window, and after 350 ms alice may ping
        // again.
        MetkiServerConfig.update(BasicField.PING_RATE_LIMIT, 2);
        MetkiServerConfig.update(BasicField.PING_RATE_WINDOW_MS, 300);
        assertEquals("too_far", refusal(alice, ping(9000, 0, 0, "")));
        assertEquals("ok", refusal(alice, ping(10, 0, 10, "")));
        assertEquals("ok", refusal(alice, ping(20, 0, 10, "")));
        assertEquals("rate_limit", refusal(alice, ping(30, 0, 10, "")));
        assertEquals("ok", refusal(bob, ping(30, 0, 12, "")));
        Thread.sleep(350);
        assertEquals("ok", refusal(alice, ping(30, 0, 10, "")));
    }

    @Test
    void limitsApplyOnlyOnADedicatedServerWithEnoughPlayers() {
        // With one active ping per player, alice's second target is refused, yet 40.2, 0, 0.7 lies
        // in the same block as 40.5, 0, 0.5, so it refreshes her first ping and skips the limit.
        MetkiServerConfig.update(BasicField.MAX_ACTIVE_PINGS_PER_PLAYER, 1);
        UUID first = send(alice, ping(40.5, 0, 0.5, ""), PingS2CPacket.class).pingId();
        assertEquals("player_limit", refusal(alice, ping(42.5, 0, 0.5, "")));
        assertEquals(first, send(alice, ping(40.2, 0, 0.7, ""), PingS2CPacket.class).pingId(), "a refresh skips the limit");
        // A total cap of 0 refuses bob even though he has no ping of his own.
        MetkiServerConfig.update(BasicField.MAX_ACTIVE_PINGS_TOTAL, 0);
        assertEquals("server_limit", refusal(bob, ping(44.5, 0, 0.5, "")));

        // Requiring four players lifts the limits for the three online ones, so the target refused
        // earlier is now accepted.
        MetkiServerConfig.update(BasicField.MINIMUM_PLAYERS_FOR_LIMITS, 4);
        assertEquals("ok", refusal(alice, ping(42.5, 0, 0.5, "")));
        // With no player minimum the limits would apply, yet a player placed on a second server
        // built with false is still accepted; server is swapped only around player(), which reads
        // the static field.
        MetkiServerConfig.update(BasicField.MINIMUM_PLAYERS_FOR_LIMITS, 0);
        MetkiServerConfig.update(BasicField.PING_RATE_LIMIT, 0);
        MinecraftServer saved = server;
        server = new MinecraftServer(false);
        ServerPlayer host = player("host", server.overworld());
        server = saved;
        assertEquals("ok", refusal(host, ping(46.5, 0, 0.5, "")), "an integrated server never enforces limits");
    }

    @Test
    void aSecondPingOnTheSameTargetRefreshesTheFirst() {
        // Bob's ping falls in the same block (50, 0, 1), so the id stays while author and type
        // become his; block 51 gets a new id.
        PingS2CPacket first = send(alice, ping(50.2, 0.5, 1.7, ""), PingS2CPacket.class);
        PingC2SPacket again = new PingC2SPacket(50.8, 0.9, 1.1, PingType.DANGER, ItemStack.EMPTY, -1, "", null);
        PingS2CPacket refreshed = send(bob, again, PingS2CPacket.class);
        assertEquals(first.pingId(), refreshed.pingId());
        assertEquals("bob", refreshed.author());
        assertEquals(PingType.DANGER, refreshed.pingType());
        assertNotEquals(first.pingId(), send(bob, ping(51.5, 0.5, 1.5, ""), PingS2CPacket.class).pingId());
    }

    @Test
    void slotTagsSeparateTargetsAndAChangedItemReplacesTheSlotPing() {
        // The [slot:N] tag separates targets in one block: slot 4 is new, another bracket label
        // with slot 3 matches, and a different item in slot 3 replaces the old ping and sends its
        // removal.
        UUID slot3 = slotPing("[Chest][slot:3]", Items.DIAMOND).pingId();
        assertNotEquals(slot3, slotPing("[Chest][slot:4]", Items.DIAMOND).pingId());
        assertEquals(slot3, slotPing("[Other][slot:3]", Items.DIAMOND).pingId());
        assertNotEquals(slot3, slotPing("[Chest][slot:3]", Items.STONE).pingId());
        assertTrue(received.contains(new PingRemoveS2CPacket(slot3)));

        // An empty slot number, a non-numeric one and no slot tag at all count as the same
        // slotless target.
        UUID noSlot = slotPing("[Chest][slot:]", Items.DIAMOND).pingId();
        assertEquals(noSlot, slotPing("[Chest][slot:x]", Items.DIAMOND).pingId());
        assertEquals(noSlot, slotPing("[Chest]", Items.DIAMOND).pingId());
    }

    PingS2CPacket slotPing(String description, net.minecraft.world.item.Item item) {
        return send(alice, new PingC2SPacket(60.5, 0.5, 0.5, PingType.ITEM, new ItemStack(item), -1, description, null),
                PingS2CPacket.class);
    }

    @Test
    void reactionRules() {
        UUID id = send(alice, ping(70.5, 0.5, 0.5, ""), PingS2CPacket.class).pingId();
        // The limit applies to the trimmed text: six characters are too long, while five with
        // spaces around them pass.
        MetkiServerConfig.update(BasicField.MAX_REACTION_LENGTH, 5);
        assertEquals("response_too_long", reaction(bob, id, "123456"));
        assertEquals("ok", reaction(bob, id, " 12345 "));
        // Bob has already reacted once, so a limit of 1 refuses him; with reactions disabled even
        // the ping's author is refused.
        MetkiServerConfig.update(BasicField.REACTION_RATE_LIMIT, 1);
        assertEquals("rate_limit", reaction(bob, id, "again"));
        MetkiServerConfig.update(BasicField.ALLOW_REACTIONS, 0);
        assertEquals("disabled_by_server", reaction(alice, id, "ok"));
    }

    static String reaction(ServerPlayer from, UUID id, String text) {
        ServerActionRejectedS2CPacket r = send(from, new PingReactionC2SPacket(id, text), ServerActionRejectedS2CPacket.class);
        return r != null ? r.reason() : received.stream().anyMatch(PingReactionS2CPacket.class::isInstance) ? "ok" : null;
    }

    @Test
    void policyFileHasDefaultsAndValuesStayWithinTheWireCaps() throws Exception {
        Path file = configDir.resolve("metki-server.json");
        // The file written at startup holds the defaults, such as allowReactions true.
        assertTrue(Files.readString(file).contains("\"allowReactions\": true"));
        // update clamps to the wire caps: 500 becomes 64 and 5000 becomes 512.
        MetkiServerConfig.update(BasicField.MAX_REACTION_LENGTH, 500);
        MetkiServerConfig.update(BasicField.MAX_DESCRIPTION_LENGTH, 5000);
        assertEquals(64, MetkiServerConfig.get().maxReactionLength);
        assertEquals(512, MetkiServerConfig.get().maxDescriptionLength);

        // A hand-edited file is clamped on load and rewritten with the clamped value, while an
        // in-range value like 3 is kept.
        Files.writeString(file, "{\"maxReactionLength\": 999, \"pingRateLimit\": 3}");
        MetkiServerConfig.load();
        assertEquals(64, MetkiServerConfig.get().maxReactionLength);
        assertEquals(3, MetkiServerConfig.get().pingRateLimit);
        assertTrue(Files.readString(file).contains("\"maxReactionLength\": 64"));

        // A field's wire id is its ordinal, and one past the last field throws.
        for (BasicField field : BasicField.values()) assertSame(field, BasicField.fromWireId(field.ordinal()));
        assertThrows(IllegalArgumentException.class, () -> BasicField.fromWireId(BasicField.values().length));
    }
}
