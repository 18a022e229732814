/*
 * Exercises each server job end to end: pings and their refusals, reactions, removal, operator
 * policy edits, map-marker commands and the stale-slot check. Each test sends client payloads with
 * send, then looks at what came back to the sender in received and what went to others in
 * NetworkRegistry.SENT_TO_OTHERS. Alice and bob share the overworld while carol is in the Nether,
 * so a broadcast that reaches only bob shows it stayed in the sender's dimension.
 */
package never.metki.metki;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

import never.metki.metki.network.PingPackets.*;

/** One test a server job, each started the way the game starts it. */
class ServerJobsTest extends ServerTestBase {
    @Test
    void pingIsBroadcastToItsDimensionAndRefusedWithAReason() {
        // The answer echoes alice's name and description, and only bob, not carol, receives the
        // broadcast.
        PingS2CPacket ping = send(alice, ping(3.5, 0.5, 2.5, "look"), PingS2CPacket.class);
        assertEquals("alice", ping.author());
        assertEquals("look", ping.description());
        assertTrue(ping.lifetimeMs() > 0);
        assertEquals(List.of("bob <- metki:ping_s2c"), NetworkRegistry.SENT_TO_OTHERS);

        // Each refusal reason comes back to the sender: 5000 blocks away is out of range, NaN is
        // not a coordinate, and 300 characters is over the description limit.
        assertEquals("too_far", send(alice, ping(5000, 0, 0, ""), ServerActionRejectedS2CPacket.class).reason());
        assertEquals("invalid_coordinates", send(alice, ping(Double.NaN, 0, 0, ""), ServerActionRejectedS2CPacket.class).reason());
        assertEquals("description_too_long", send(alice, ping(1, 0, 1, "x".repeat(300)), ServerActionRejectedS2CPacket.class).reason());
        // Unlike the -1 that ping() passes and that is accepted, 987654 matches no entity, so the
        // ping is refused.
        PingC2SPacket badEntity = new PingC2SPacket(1, 0, 1, PingType.ALERT, ItemStack.EMPTY, 987654, "", null);
        assertEquals("invalid_entity", send(alice, badEntity, ServerActionRejectedS2CPacket.class).reason());
    }

    @Test
    void reactionIsRelayedToTheDimension() {
        UUID id = send(alice, ping(1.5, 0.5, 1.5, ""), PingS2CPacket.class).pingId();
        // Cleared so the list checked below holds only the reaction's relay.
        NetworkRegistry.SENT_TO_OTHERS.clear();
        // The response comes back trimmed of its surrounding spaces and is relayed to alice, the
        // other overworld player.
        PingReactionS2CPacket reaction = send(bob, new PingReactionC2SPacket(id, "  on my way "), PingReactionS2CPacket.class);
        assertEquals("bob", reaction.author());
        assertEquals("on my way", reaction.response());
        assertEquals(List.of("alice <- metki:ping_reaction_s2c"), NetworkRegistry.SENT_TO_OTHERS);

        // A random id matches no ping, whitespace-only text trims to nothing, and after bob moves
        // 900 blocks along z he is too far from the ping to react.
        assertEquals("ping_not_found", send(bob, new PingReactionC2SPacket(UUID.randomUUID(), "hi"), ServerActionRejectedS2CPacket.class).reason());
        assertEquals("empty_response", send(bob, new PingReactionC2SPacket(id, "   "), ServerActionRejectedS2CPacket.class).reason());
        bob.setPos(0, 0, 900);
        assertEquals("too_far", send(bob, new PingReactionC2SPacket(id, "hi"), ServerActionRejectedS2CPacket.class).reason());
    }

    @Test
    void onlyTheAuthorRemovesAPing() {
        UUID id = send(alice, ping(2.5, 0.5, 7.5, ""), PingS2CPacket.class).pingId();
        // Bob is refused because alice authored the ping; her own removal is answered to her and
        // relayed to bob, and a second removal finds nothing.
        assertEquals("not_owner", send(bob, new PingRemoveC2SPacket(id), ServerActionRejectedS2CPacket.class).reason());
        NetworkRegistry.SENT_TO_OTHERS.clear();
        assertEquals(id, send(alice, new PingRemoveC2SPacket(id), PingRemoveS2CPacket.class).pingId());
        assertEquals(List.of("bob <- metki:ping_remove_s2c"), NetworkRegistry.SENT_TO_OTHERS);
        assertEquals("ping_not_found", send(alice, new PingRemoveC2SPacket(id), ServerActionRejectedS2CPacket.class).reason());
    }

    @Test
    void operatorChangesThePolicyForEveryoneAndTheFileKeepsIt() throws Exception {
        // Without operator permission bob can read the default 256-block limit but not change it.
        ServerPolicyS2CPacket policy = send(bob, new ServerPolicyRequestC2SPacket(), ServerPolicyS2CPacket.class);
        assertEquals(256, policy.maxPingDistance());
        assertFalse(policy.canEditServerPolicy());
        assertEquals("not_server_operator", send(bob, new ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField.MAX_PING_DISTANCE, 64),
                ServerActionRejectedS2CPacket.class).reason());

        // Level 2 makes alice an operator; the new policy reaches both other players, carol in the
        // Nether included, and is written to metki-server.json.
        alice.setPermissionLevel(2);
        policy = send(alice, new ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField.MAX_PING_DISTANCE, 64), ServerPolicyS2CPacket.class);
        assertEquals(64, policy.maxPingDistance());
        assertTrue(policy.canEditServerPolicy());
        assertEquals(List.of("bob <- metki:server_policy", "carol <- metki:server_policy"), NetworkRegistry.SENT_TO_OTHERS);
        assertTrue(Files.readString(configDir.resolve("metki-server.json")).contains("\"maxPingDistance\": 64"));
        // Puts 256 back, because the server and its policy file are static and shared with the
        // tests that follow.
        send(alice, new ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField.MAX_PING_DISTANCE, 256), ServerPolicyS2CPacket.class);
    }

    @Test
    void mapMarkersAreSetAndClearedByCommand() throws Exception {
        // The command runs from an operator source at level 2; SERVER.player is set to alice, as
        // send does, before the command's packets go out.
        CommandSourceStack op = new CommandSourceStack(server, server.overworld(), Vec3.ZERO, alice, 2);
        NetworkRegistry.SERVER.player = alice;
        // Arguments are the marker name, x y z, the type, 60 and the description; danger sets both
        // the objective type and the ping type.
        assertEquals(1, commands.execute("pingit marker set camp 10 64 -3 danger 60 Camp", op));
        PingS2CPacket marker = (PingS2CPacket) received.get(received.size() - 1);
        assertEquals(ObjectiveType.DANGER, marker.objectiveType());
        assertEquals(PingType.DANGER, marker.pingType());
        assertEquals("Camp", marker.description());

        // An unknown type makes the command return 0 and record a failure; clearing returns 1 and
        // sends the marker's removal, and a second clear fails with the next failure message.
        assertEquals(0, commands.execute("pingit marker set camp 1 2 3 boom 60 X", op));
        assertEquals("Marker type must be reach, interact, or danger.", op.failures.get(0).getString());
        assertEquals(1, commands.execute("pingit marker clear camp", op));
        assertEquals(marker.pingId(), ((PingRemoveS2CPacket) received.get(received.size() - 1)).pingId());
        assertEquals(0, commands.execute("pingit marker clear camp", op));
        assertEquals("No map marker named 'camp' exists here.", op.failures.get(1).getString());
        // At permission level 1 the command is not available to bob, so the dispatcher throws
        // rather than returning 0.
        CommandSourceStack player = new CommandSourceStack(server, server.overworld(), Vec3.ZERO, bob, 1);
        assertThrows(CommandSyntaxException.class, () -> commands.execute("pingit marker clear camp", player));
    }

    @Test
    void slotPingIsDroppedOnTheTickAfterItsItemLeaves() {
        BlockPos chestPos = new BlockPos(4, 0, 4);
        // A real chest holds a diamond in slot 3, and the [Chest][slot:3] tag in the description
        // ties the ping to that slot.
        server.overworld().setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) server.overworld().getBlockEntity(chestPos);
        chest.setItem(3, new ItemStack(Items.DIAMOND));
        UUID id = send(alice, new PingC2SPacket(4.5, 0.5, 4.5, PingType.ITEM, new ItemStack(Items.DIAMOND), -1,
                "[Chest][slot:3]", null), PingS2CPacket.class).pingId();

        // While the diamond stays, a check sends nothing; once slot 3 is emptied, the next check
        // sends the ping's removal.
        received.clear();
        tickUntilCheck();
        assertTrue(received.isEmpty());
        chest.setItem(3, ItemStack.EMPTY);
        tickUntilCheck();
        assertEquals(id, ((PingRemoveS2CPacket) received.get(0)).pingId());
    }
}
