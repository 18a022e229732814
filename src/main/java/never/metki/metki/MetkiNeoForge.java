/*
 * Wires the mod into NeoForge by forwarding server ticks and command registration to MetkiCommon,
 * registering three ping sound events, and adapting NeoForge payload registration to MetkiCommon's
 * NetworkRegistrar interface. The sound fields are filled when the sound registry event fires, and
 * the lookup handed to MetkiCommon reads them on each call. Client-to-server payloads all pass
 * through one dispatcher that picks a handler by payload type from a map. Server-to-client
 * payloads are handed to the client packet handler.
 */
package never.metki.metki;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import never.metki.metki.client.ClientPacketHandler;
import never.metki.metki.client.MetkiClientNeoForge;

@Mod("metki")
public class MetkiNeoForge {
    /**
     * Null until the sound-event RegisterEvent runs; the lookup passed to MetkiCommon.init returns
     * these as they stand when it is called.
     */
    private static SoundEvent registeredPingAlert;
    private static SoundEvent registeredPingDanger;
    private static SoundEvent registeredPingLook;

    public MetkiNeoForge(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> MetkiCommon.onServerTick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> MetkiCommon.registerMapCommands(event.getDispatcher()));
        // Falls back to "?" when no mod container with id "neoforge" is found, giving "NeoForge
        // ?".
        String neoVersion = ModList.get().getModContainerById("neoforge")
                .map(c -> c.getModInfo().getVersion().toString()).orElse("?");
        MetkiCommon.LOADER_INFO = "NeoForge " + neoVersion;

        // Client-side registrations
        if (FMLEnvironment.dist.isClient()) {
            // Guarded so client-only setup runs only on the client distribution.
            MetkiClientNeoForge.init(modBus);
        }

        // Register sound events
        modBus.addListener(RegisterEvent.class, event -> {
            // RegisterEvent fires once per registry, so this filter keeps the sounds from being
            // registered into other registries.
            if (event.getRegistryKey().equals(Registries.SOUND_EVENT)) {
                registeredPingAlert = registerSound(event, "ping_alert");
                registeredPingDanger = registerSound(event, "ping_danger");
                registeredPingLook = registerSound(event, "ping_look");
            }
        });

        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            // All payloads share the "1.0" protocol version and are handled on the main thread.
            PayloadRegistrar registrar = event.registrar("1.0").executesOn(HandlerThread.MAIN);
            MetkiCommon.init(FMLPaths.CONFIGDIR.get(), name -> {
                if (name.equals("ping_alert")) return registeredPingAlert;
                if (name.equals("ping_danger")) return registeredPingDanger;
                if (name.equals("ping_look")) return registeredPingLook;
                // Any name other than the three known ones falls back to the look sound.
                return registeredPingLook;
            }, new MetkiCommon.NetworkRegistrar() {
                // Keyed by payload type; filled by registerServerReceiver and read by handleC2S.
                private final Map<CustomPacketPayload.Type<?>, BiConsumer<?, ServerPlayer>> serverHandlers = new HashMap<>();

                @Override
                public <T extends CustomPacketPayload> void registerC2S(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
                    // Every client-to-server type routes to the same handleC2S method, so a type
                    // still needs a registerServerReceiver call to be acted on.
                    registrar.playToServer(type, codec, this::handleC2S);
                }

                @Override
                public <T extends CustomPacketPayload> void registerS2C(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
                    registrar.playToClient(type, codec, this::handleS2C);
                }

                @Override
                @SuppressWarnings("unchecked")
                public <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type, StreamCodec<? extends FriendlyByteBuf, T> codec, BiConsumer<T, ServerPlayer> handler) {
                    // A later call for the same type replaces the earlier handler.
                    serverHandlers.put(type, handler);
                }

                @Override
                public <T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T payload) {
                    PacketDistributor.sendToPlayer(player, payload);
                }

                @SuppressWarnings("unchecked")
                private <T extends CustomPacketPayload> void handleC2S(T payload, IPayloadContext ctx) {
                    // The lookup and handler call run inside enqueueWork, so they execute as
                    // deferred work on the handling thread.
                    ctx.enqueueWork(() -> {
                        Player player = ctx.player();
                        // Only payloads whose sender is a ServerPlayer are dispatched; anything
                        // else is ignored.
                        if (player instanceof ServerPlayer serverPlayer) {
                            BiConsumer<T, ServerPlayer> handler =
                                (BiConsumer<T, ServerPlayer>) serverHandlers.get(payload.type());
                            // A payload whose type has no registered handler is dropped without an
                            // error.
                            if (handler != null) {
                                handler.accept(payload, serverPlayer);
                            }
                        }
                    });
                }

                @SuppressWarnings("unchecked")
                private <T extends CustomPacketPayload> void handleS2C(T payload, IPayloadContext ctx) {
                    // No type lookup here; ClientPacketHandler.handle receives every
                    // server-to-client payload and must tell them apart itself.
                    ctx.enqueueWork(() -> ClientPacketHandler.handle(payload));
                }
            });
        });
    }

    private static SoundEvent registerSound(RegisterEvent event, String name) {
        var id = ResourceLocation.fromNamespaceAndPath("metki", name);
        var soundEvent = SoundEvent.createVariableRangeEvent(id);
        // The supplier returns the same instance that is stored in the field, so the cached
        // SoundEvent is the registered object.
        event.register(Registries.SOUND_EVENT, id, () -> soundEvent);
        return soundEvent;
    }
}
