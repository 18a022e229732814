// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads through {@link NetworkRegistry}. */
public final class PacketDistributor {
    /**
     * Handlers run within this call here, while NeoForge sends over the connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.toServer(payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.toPlayer(player, p);
    }
}
