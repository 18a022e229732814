package never.metki.metki.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiServerConfig;
import never.metki.metki.network.PingPackets;

/**
 * The server's ping policy as last sent to this client. It is asked for once per connection and
 * forgotten on disconnect; operator edits from the server tab go out as update packets and come
 * back in the server's broadcast.
 */
public final class ClientServerPolicy {
    private static PingPackets.ServerPolicyS2CPacket policy;
    private static boolean requested;

    private ClientServerPolicy() {
    }

    /**
     * Sends the policy request once connected, retrying while the sender reports false. Without a
     * connection or player the policy is cleared.
     */
    public static void tick(Minecraft client) {
        if (client.getConnection() == null || client.player == null) {
            requested = false;
            if (policy != null) apply(null);
            return;
        }
        if (!requested) {
            requested = MetkiCommon.c2sSender.apply(new PingPackets.ServerPolicyRequestC2SPacket());
        }
    }

    /**
     * Stores the policy; when the edit right changes, an open settings screen moves its tabs.
     */
    public static void apply(PingPackets.ServerPolicyS2CPacket packet) {
        boolean wasVisible = canEditServerPolicy();
        policy = packet;
        if (wasVisible != canEditServerPolicy() && MetkiConfigScreen.currentInstance != null) {
            MetkiConfigScreen.currentInstance.onServerPolicyVisibilityChanged(wasVisible);
        }
    }

    /**
     * Tells the player on the action bar why the server refused, e.g. "metki.rejected.too_far".
     */
    public static void recordRejection(PingPackets.ServerActionRejectedS2CPacket packet) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.displayClientMessage(Component.translatable("metki.rejected." + packet.reason()), true);
        }
    }

    public static boolean canEditServerPolicy() {
        return policy != null && policy.canEditServerPolicy();
    }

    /**
     * The current value of a field as the update packet carries it (allowReactions as 0 or 1), or
     * 0 before the server answered.
     */
    public static int get(MetkiServerConfig.BasicField field) {
        if (policy == null) return 0;
        return switch (field) {
            case MAX_ACTIVE_PINGS_PER_PLAYER -> policy.maxActivePingsPerPlayer();
            case MAX_ACTIVE_PINGS_TOTAL -> policy.maxActivePingsTotal();
            case PING_RATE_LIMIT -> policy.pingRateLimit();
            case PING_RATE_WINDOW_MS -> policy.pingRateWindowMs();
            case MINIMUM_PLAYERS_FOR_LIMITS -> policy.minimumPlayersForLimits();
            case MAX_PING_DISTANCE -> policy.maxPingDistance();
            case MAX_DESCRIPTION_LENGTH -> policy.maxDescriptionLength();
            case TRACKED_PING_LIFETIME_MS -> policy.trackedPingLifetimeMs();
            case ALLOW_REACTIONS -> policy.allowReactions() ? 1 : 0;
            case REACTION_RATE_LIMIT -> policy.reactionRateLimit();
            case REACTION_RATE_WINDOW_MS -> policy.reactionRateWindowMs();
            case MAX_REACTION_LENGTH -> policy.maxReactionLength();
        };
    }

    /**
     * Asks the server to change one field. The value shown changes only when the server's new
     * policy arrives.
     */
    public static boolean requestUpdate(MetkiServerConfig.BasicField field, int value) {
        return MetkiCommon.c2sSender.apply(new PingPackets.ServerPolicyUpdateC2SPacket(field, value));
    }
}
