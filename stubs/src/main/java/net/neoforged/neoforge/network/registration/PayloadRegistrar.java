// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types with their codec and handler in the {@link NetworkRegistry}. */
public class PayloadRegistrar {
    public PayloadRegistrar(String version) {
    }

    /** Handlers are always called on the receiving side's main thread here. */
    public PayloadRegistrar executesOn(HandlerThread thread) {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.TO_SERVER.put(type, new NetworkRegistry.Entry<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.TO_CLIENT.put(type, new NetworkRegistry.Entry<>(codec, handler));
        return this;
    }
}
