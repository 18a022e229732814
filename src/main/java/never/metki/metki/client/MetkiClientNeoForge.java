/*
 * Wires the mod's client side into NeoForge: init installs the client-to-server sender and hooks
 * key mappings and a HUD layer on the mod bus, while the annotated static handlers react to
 * game-bus events. Each client tick first advances the screen opener and server policy, prepares
 * the custom audio folder once the config directory is known, and only with a loaded level and
 * player ticks keybindings and pings. Screen key events, a client-only settings command and heard
 * horn or bell sounds are passed on to the ping keybinding and renderer code.
 */
package never.metki.metki.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;

@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME, modid = "metki")
public class MetkiClientNeoForge {
    /**
     * Stays false until a tick finds MetkiConfig.CONFIG_DIR set, so preparing the audio folder is
     * retried each tick until then and afterwards happens only once.
     */
    private static boolean customAudioFolderPrepared = false;

    public static void init(IEventBus modBus) {
        PingKeybindings.register();
        ClientInteractionTracker.register();
        // The sender reports true once PacketDistributor accepts the payload and false if sending
        // throws, so callers learn of a failed send without catching anything themselves.
        MetkiCommon.c2sSender = payload -> {
            try {
                PacketDistributor.sendToServer(payload);
                return true;
            }
            catch (Exception e) {
                return false;
            }
        };
        // Key mappings and GUI layers are mod-bus events, so they are hooked on the passed bus
        // rather than through the GAME-bus subscriber annotation on this class.
        modBus.addListener(RegisterKeyMappingsEvent.class, MetkiClientNeoForge::registerKeybindings);
        modBus.addListener(RegisterGuiLayersEvent.class, MetkiClientNeoForge::registerGuiLayers);
    }

    private static void registerKeybindings(RegisterKeyMappingsEvent event) {
        event.register(PingKeybindings.pingKey);
        event.register(PingKeybindings.pingTeleportKey);
        event.register(PingKeybindings.pingVisibilityKey);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll draws the ping layer over every other HUD layer, and the frame's
        // partial tick is passed to the renderer.
        event.registerAboveAll(
            ResourceLocation.fromNamespaceAndPath("metki", "hud_pings"),
            (guiGraphics, deltaTracker) -> PingRenderer.renderPings(guiGraphics, deltaTracker.getGameTimeDeltaPartialTick(true))
        );
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Registered as a client command, so /pingitsettings is handled locally; returning 1
        // reports success to Brigadier.
        event.getDispatcher().register(
            Commands.literal("pingitsettings")
                .executes(context -> {
                    ClientScreenOpener.requestSettings();
                    return 1;
                })
        );
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // The opener and server policy tick before the world check, so they also run on menus
        // where no level is loaded.
        ClientScreenOpener.tick(client);

        if (!customAudioFolderPrepared && MetkiConfig.CONFIG_DIR != null) {
            CustomSoundManager.prepareAudioDirectory();
            customAudioFolderPrepared = true;
        }

        ClientServerPolicy.tick(client);

        if (client.level == null || client.player == null) {
            return;
        }

        PingKeybindings.tick(client);
        ClientPingManager.tick();

        // Post effects are only kept while one of the mod's own screens is open
        if (client.gameRenderer.currentEffect() != null) {
            Screen screen = client.screen;
            // A null screen is not an instance of either class, so an active post effect is also
            // shut down when no screen is open at all.
            boolean isModScreen = (screen instanceof MetkiConfigScreen) || (screen instanceof RadialMenuScreen);
            if (!isModScreen) {
                client.gameRenderer.shutdownEffect();
            }
        }
    }

    @SubscribeEvent
    public static void onKeyPressedPre(ScreenEvent.KeyPressed.Pre event) {
        // Pre events reach the ping keybindings before the open screen handles the key.
        PingKeybindings.handleScreenKeyPress(Minecraft.getInstance(), event.getKeyCode());
    }

    @SubscribeEvent
    public static void onKeyReleasedPre(ScreenEvent.KeyReleased.Pre event) {
        PingKeybindings.handleScreenKeyRelease(Minecraft.getInstance(), event.getKeyCode());
    }

    /**
     * Goat horns and bells heard on the client pulse where they sounded; a horn at the local
     * player's own position is that player's horn, whose pulse follows the player.
     */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        Minecraft client = Minecraft.getInstance();
        if (sound == null || client.player == null) return;
        String path = sound.getLocation().getPath();
        // startsWith matches every goat horn sound path sharing that prefix, while the bell needs
        // an exact path.
        if (path.startsWith("item.goat_horn.sound")) {
            // A squared distance under 1.0 means the sound played within one block of the player;
            // a horn 0.8 blocks away gives 0.64 and counts as the player's own.
            if (client.player.distanceToSqr(sound.getX(), sound.getY(), sound.getZ()) < 1.0) PingRenderer.onLocalPlayerHorn();
            else PingRenderer.onHornPlay(sound.getX(), sound.getY(), sound.getZ());
        } else if (path.equals("block.bell.use")) {
            PingRenderer.onBellPlay(sound.getX(), sound.getY(), sound.getZ());
        }
    }
}
