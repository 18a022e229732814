/*
 * Routes server-to-client custom payloads by type: pings and reactions go to ClientPingManager
 * unless their author is on the blocklist, compared case-insensitively, while removals and server
 * policy or rejection packets are passed on without that check.
 */
package never.metki.metki.client;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.network.PingPackets;

public final class ClientPacketHandler {

    /**
     * Static methods only; no instances.
     */
    private ClientPacketHandler() {
    }

    /**
     * Payloads of any other type are dropped.
     */
    public static void handle(CustomPacketPayload payload) {
        if (payload instanceof PingPackets.PingS2CPacket packet) {
            handlePing(packet);
        } else if (payload instanceof PingPackets.PingReactionS2CPacket packet) {
            handleReaction(packet);
        } else if (payload instanceof PingPackets.PingRemoveS2CPacket packet) {
            ClientPingManager.removePing(packet.pingId());
        } else if (payload instanceof PingPackets.ServerPolicyS2CPacket packet) {
            ClientServerPolicy.apply(packet);
        } else if (payload instanceof PingPackets.ServerActionRejectedS2CPacket packet) {
            ClientServerPolicy.recordRejection(packet);
        }
    }

    private static void handlePing(PingPackets.PingS2CPacket payload) {
        // The blocklist is read when each packet arrives, so blocking a name stops pings arriving
        // after that point.
        if (MetkiConfig.get().blockedPlayers.stream().anyMatch(n -> n.equalsIgnoreCase(payload.author()))) {
            return;
        }
        // Copies every packet field into the Ping in constructor order.
        ClientPingManager.addPing(
                new Ping(
                        payload.pingId(),
                        payload.dimension(),
                        payload.x(),
                        payload.y(),
                        payload.z(),
                        payload.pingType(),
                        payload.itemStack(),
                        payload.entityId(),
                        payload.author(),
                        payload.description(),
                        payload.lifetimeMs(),
                        payload.sableBlockPos(),
                        payload.objectiveType()
                )
        );
    }

    private static void handleReaction(PingPackets.PingReactionS2CPacket payload) {
        // Reactions from blocked authors are dropped even when they target another player's ping.
        if (MetkiConfig.get().blockedPlayers.stream().anyMatch(n -> n.equalsIgnoreCase(payload.author()))) {
            return;
        }
        ClientPingManager.addReaction(payload.pingId(), payload.author(), payload.response());
    }
}
