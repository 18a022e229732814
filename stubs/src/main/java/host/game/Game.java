// Example host: stands in for the NeoForge loader and the game; not part of the mod.
package host.game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import never.metki.metki.PingType;
import never.metki.metki.network.PingPackets;
import org.lwjgl.glfw.GLFW;

/**
 * The game side of the example host, run inside the transforming class loader. It loads the mod
 * in the loader's order, builds a server (players "Dev", the local one, and "Alex") and a client
 * over one small world, then plays input lines:
 * <pre>
 * /command args       chat command: the client's dispatcher if it knows the command, else the server's
 * press NAME          key down: a key mapping name (key.metki.ping) or a key (z, escape, enter, mouse.left...)
 * release NAME        key up; with a screen open both go to the screen (after ScreenEvent.Key*.Pre)
 * mouse X Y           move the cursor (GUI coordinates); with a button held on a screen, a drag
 * scroll X Y AMOUNT   turn the mouse wheel over the open screen (positive scrolls up)
 * click X Y [BUTTON]  mouse button down on the open screen (0 left, 1 right, 2 middle); tells the chest slot it reached
 * release-mouse X Y [BUTTON]
 * type TEXT           characters typed into the open screen
 * tick [N]            N server ticks and client ticks (default 1); queued payload work runs first
 * wait MS             let MS milliseconds of real time pass (screen animations run on the clock)
 * look YAW PITCH      turn the player and the camera (yaw 0 faces +Z, pitch 90 faces down)
 * open chest          right-click the chest and open its screen
 * deop                Dev stops being an operator (before the first tick: the policy is asked for once)
 * take SLOT           take the item out of the chest's slot (0-26), on the server and the client
 * as NAME ping PLAYER another player's client pings PLAYER (an alert, sent to the server as NAME)
 * sound ID X Y Z      a sound the server sends arrives on the client at X Y Z (minecraft:block.bell.use...)
 * jukebox play|stop   the jukebox at 0 65 -2 starts or stops its song (level events 1010 / 1011)
 * frame               draw the HUD layers and the open screen; print what was drawn, heard and told
 * quit
 * </pre>
 */
public final class Game {
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("escape", GLFW.GLFW_KEY_ESCAPE),
        Map.entry("enter", GLFW.GLFW_KEY_ENTER), Map.entry("tab", GLFW.GLFW_KEY_TAB), Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE),
        Map.entry("delete", GLFW.GLFW_KEY_DELETE), Map.entry("space", GLFW.GLFW_KEY_SPACE), Map.entry("left", GLFW.GLFW_KEY_LEFT),
        Map.entry("right", GLFW.GLFW_KEY_RIGHT), Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
        Map.entry("left.shift", GLFW.GLFW_KEY_LEFT_SHIFT), Map.entry("left.control", GLFW.GLFW_KEY_LEFT_CONTROL));
    private static final BlockPos CHEST = new BlockPos(-1, 65, 3);
    private static final BlockPos JUKEBOX = new BlockPos(0, 65, -2);

    private final Consumer<String> out;
    private final List<KeyMapping> keys = new ArrayList<>();
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final Minecraft client;
    private final MinecraftServer server;
    private final ServerPlayer self;
    private final LocalPlayer player;
    private final ClientLevel level;
    private int mouseX;
    private int mouseY;
    private int heldButton = -1;

    /** Runs the lines until they end or "quit"; every line is echoed, then what it caused. */
    public static void run(Iterable<String> lines, Path gameDir, boolean dedicated, Consumer<String> out) throws Exception {
        Game game = new Game(gameDir, dedicated, out);
        for (String line : lines) {
            out.accept("> " + line);
            if (line.strip().equals("quit")) break;
            try {
                game.input(line.strip());
                // The game keeps drawing between inputs; only "frame" prints what it drew.
                if (!line.strip().equals("frame")) game.draw();
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                out.accept("  bad input: " + e.getMessage());
            }
        }
    }

    private Game(Path gameDir, boolean dedicated, Consumer<String> out) throws Exception {
        this.out = out;
        Path configDir = Files.createDirectories(gameDir.resolve("config"));
        FMLPaths.CONFIGDIR.set(configDir);
        FMLEnvironment.dist = Dist.CLIENT;
        ModList.get().add("minecraft", "1.21.1");
        ModList.get().add("neoforge", "21.1");
        ModList.get().add("metki", "2.0.5");
        // The game's language: the English tables its resources ship (here the mod's).
        try (var in = Game.class.getResourceAsStream("/assets/metki/lang/en_us.json")) {
            Language.inject(new Language(new com.google.gson.Gson().fromJson(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8),
                new com.google.gson.reflect.TypeToken<Map<String, String>>() { }.getType())));
        }
        client = new Minecraft(new Window(854, 480, 2), new Options(), gameDir, new PackRepository());

        // The loader: the mod bus, the @Mod class, the client's @EventBusSubscriber classes.
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        Class<?> modClass = Class.forName("never.metki.metki.MetkiNeoForge");
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        out.accept("Constructed mod " + modClass.getAnnotation(Mod.class).value() + " (" + modClass.getName() + ")");
        Class<?> subscriber = Class.forName("never.metki.metki.client.MetkiClientNeoForge");
        EventBusSubscriber on = subscriber.getAnnotation(EventBusSubscriber.class);
        if (on.bus() == EventBusSubscriber.Bus.GAME && List.of(on.value()).contains(Dist.CLIENT)) NeoForge.EVENT_BUS.register(subscriber);

        Map<ResourceLocation, Object> sounds = new LinkedHashMap<>();
        modBus.post(new RegisterEvent(Registries.ITEM, new LinkedHashMap<>()));
        modBus.post(new RegisterEvent(Registries.SOUND_EVENT, sounds));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(keys));
        modBus.post(new RegisterGuiLayersEvent(layers));
        out.accept("Sounds: " + sounds.keySet() + "; GUI layers: " + layers.keySet());
        StringBuilder keyList = new StringBuilder("Key mappings:");
        for (KeyMapping key : keys) keyList.append(' ').append(key.getName()).append('=').append(key.getKey().getName());
        out.accept(keyList.toString());

        // The server, its world and players; then the client's copy of them.
        server = new MinecraftServer(dedicated);
        ServerLevel world = server.overworld();
        self = new ServerPlayer(server, world, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        ServerPlayer other = new ServerPlayer(server, world, new GameProfile(UUID.nameUUIDFromBytes("Alex".getBytes()), "Alex"));
        self.setPermissionLevel(4);
        self.setPos(0.5, 65, 0.5);
        other.setPos(2.5, 65, 5.5);
        server.getPlayerList().placeNewPlayer(self);
        server.getPlayerList().placeNewPlayer(other);
        ItemEntity dropped = new ItemEntity(world, 1.5, 65, 4.5, new ItemStack(Items.DIAMOND, 2));
        dropped.setThrower(other);
        world.addFreshEntity(dropped);
        // The game's own commands first: tp @s X Y Z (level 2) moves the player running it.
        serverCommands.register(Commands.literal("tp").requires(source -> source.hasPermission(2)).then(Commands.literal("@s")
            .then(Commands.argument("location", Vec3Argument.vec3()).executes(context -> teleport(context.getSource(), Vec3Argument.getVec3(context, "location"))))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(serverCommands));

        level = new ClientLevel(Level.OVERWORLD);
        ClientPacketListener connection = new ClientPacketListener();
        player = new LocalPlayer(level, self.getGameProfile(), connection);
        AbstractClientPlayer otherCopy = new AbstractClientPlayer(level, other.getGameProfile()) {
        };
        ItemEntity droppedCopy = new ItemEntity(level, 0, 0, 0, dropped.getItem().copy());
        droppedCopy.setThrower(otherCopy);
        for (Entity[] pair : new Entity[][] {{self, player}, {other, otherCopy}, {dropped, droppedCopy}}) {
            pair[1].setId(pair[0].getId());
            pair[1].setPos(pair[0].getX(), pair[0].getY(), pair[0].getZ());
            level.addFreshEntity(pair[1]);
        }
        connection.addPlayer(new PlayerInfo(self.getGameProfile(), false));
        connection.addPlayer(new PlayerInfo(other.getGameProfile(), false));
        for (Level l : List.of(world, level)) buildWorld(l);
        client.level = level;
        client.player = player;
        NetworkRegistry.SERVER.player = self;
        NetworkRegistry.CLIENT.player = player;
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        look(0, 30);
        out.accept((dedicated ? "Dedicated" : "Integrated") + " server: Dev (you, op) and Alex; a chest at -1 65 3, a jukebox at 0 65 -2"
            + "; Alex dropped " + dropped.getItem() + " at 1.5 65 4.5");
        out.accept(host.ExampleHost.appliedMixins());
    }

    /** Stone floor at y 64, grass and a torch on it, a chest with items, a jukebox and its one song. */
    private static void buildWorld(Level l) {
        for (int x = -3; x <= 3; x++) for (int z = -2; z <= 8; z++) l.setBlockAndUpdate(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState());
        l.setBlockAndUpdate(new BlockPos(0, 65, 6), Blocks.GRASS_BLOCK.defaultBlockState());
        l.setBlockAndUpdate(new BlockPos(1, 65, 2), Blocks.TORCH.defaultBlockState());
        l.setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState());
        Container chest = (Container) l.getBlockEntity(CHEST);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 3));
        chest.setItem(4, new ItemStack(Items.TORCH, 16));
        chest.setItem(13, new ItemStack(Items.WATER_BUCKET));
        l.setBlockAndUpdate(JUKEBOX, Blocks.JUKEBOX.defaultBlockState());
        Registry.register(l.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG), ResourceLocation.withDefaultNamespace("cat"), new JukeboxSong(
            Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("music_disc.cat"))), Component.literal("C418 - cat"), 185, 2));
    }

    private void input(String line) throws Exception {
        String[] w = line.split("\\s+");
        Screen screen = client.screen;
        switch (w[0]) {
            case "" -> {
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
            }
            case "look" -> look(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            case "wait" -> Thread.sleep(Long.parseLong(w[1]));
            case "press", "release" -> key(w[1], w[0].equals("press"));
            case "mouse" -> {
                int x = Integer.parseInt(w[1]), y = Integer.parseInt(w[2]);
                if (screen != null && heldButton >= 0) screen.mouseDragged(x, y, heldButton, x - mouseX, y - mouseY);
                mouseX = x;
                mouseY = y;
            }
            case "scroll" -> {
                if (screen == null) out.accept("  (no screen open)");
                else screen.mouseScrolled(Integer.parseInt(w[1]), Integer.parseInt(w[2]), 0, Double.parseDouble(w[3]));
            }
            case "click", "release-mouse" -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                int button = w.length > 3 ? Integer.parseInt(w[3]) : 0;
                heldButton = w[0].equals("click") ? button : -1;
                if (screen == null) out.accept("  (no screen open)");
                else if (w[0].equals("click")) click(screen, button);
                else screen.mouseReleased(mouseX, mouseY, button);
            }
            case "type" -> {
                if (screen == null) out.accept("  (no screen open)");
                else for (char c : line.substring(5).toCharArray()) screen.charTyped(c, 0);
            }
            case "open" -> {
                if (w[1].equals("chest")) openChest();
                else out.accept("  only the chest opens");
            }
            case "take" -> {
                for (Level l : List.of(server.overworld(), level)) ((Container) l.getBlockEntity(CHEST)).setItem(Integer.parseInt(w[1]), ItemStack.EMPTY);
            }
            case "frame" -> frame();
            case "deop" -> self.setPermissionLevel(0);
            case "as" -> {
                ServerPlayer sender = server.getPlayerList().getPlayerByName(w[1]);
                ServerPlayer target = server.getPlayerList().getPlayerByName(w[3]);
                if (sender == null || target == null || !w[2].equals("ping")) out.accept("  only: as NAME ping PLAYER");
                else NetworkRegistry.toServerFrom(sender, new PingPackets.PingC2SPacket(target.getX(), target.getY(), target.getZ(),
                    PingType.ALERT, ItemStack.EMPTY, target.getId(), "", null));
            }
            case "sound" -> client.getSoundManager().play(new SimpleSoundInstance(ResourceLocation.parse(w[1]), SoundSource.MASTER, 1, 1,
                RandomSource.create(), false, 0, SoundInstance.Attenuation.LINEAR, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), false));
            case "jukebox" -> {
                // The server sets the disc in both copies of the block and sends the level event.
                boolean play = w[1].equals("play");
                for (Level l : List.of(server.overworld(), level)) l.setBlockAndUpdate(JUKEBOX, Blocks.JUKEBOX.defaultBlockState().setValue(JukeboxBlock.HAS_RECORD, play));
                Registry<JukeboxSong> songs = level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG);
                level.levelEvent(null, play ? 1010 : 1011, JUKEBOX, songs.getId(songs.get(ResourceLocation.withDefaultNamespace("cat"))));
            }
            default -> {
                if (line.startsWith("/")) command(line.substring(1), true);
                else out.accept("  unknown input; see host.game.Game for the input lines");
            }
        }
        for (String sent : NetworkRegistry.SENT_TO_OTHERS) out.accept("  sent to " + sent);
        NetworkRegistry.SENT_TO_OTHERS.clear();
        if (client.screen != screen) out.accept("  screen: " + name(client.screen));
    }

    /** A click on the open screen; on a container screen, the slot it reached is told (a ping click reaches none). */
    private void click(Screen screen, int button) {
        AbstractContainerScreen<?> container = screen instanceof AbstractContainerScreen<?> c ? c : null;
        if (container != null) container.clickedSlot = null;
        screen.mouseClicked(mouseX, mouseY, button);
        if (container != null && container.clickedSlot != null) out.accept("  clicked slot " + container.clickedSlot.index);
    }

    /** One server tick, then one client tick; each first runs the payload work queued for it. */
    private void tick() {
        NetworkRegistry.SERVER.runWork();
        server.tickServer(() -> false);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        NetworkRegistry.CLIENT.runWork();
        level.setGameTime(level.getGameTime() + 1);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // Commands the client sent go to the server as the player.
        for (String command : player.connection.sentCommands) {
            out.accept("  command sent: " + command);
            command(command, false);
        }
        player.connection.sentCommands.clear();
    }

    private void look(float yaw, float pitch) {
        player.setYRot(yaw);
        player.setXRot(pitch);
        client.gameRenderer.getMainCamera().setup(player.getEyePosition(), yaw, pitch);
    }

    /** A key on the open screen (after the screen event), else the key mappings bound to it. */
    private void key(String name, boolean down) {
        InputConstants.Key key = keyOf(name);
        Screen screen = client.screen;
        if (key == null) {
            out.accept("  unknown key " + name);
        } else if (screen != null && key.getType() == InputConstants.Type.MOUSE) {
            if (down) screen.mouseClicked(mouseX, mouseY, key.getValue());
            else screen.mouseReleased(mouseX, mouseY, key.getValue());
        } else if (screen != null) {
            int code = key.getValue();
            ICancellableEvent event = down ? NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(code))
                : NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(code));
            if (!event.isCanceled() && down) screen.keyPressed(code, 0, 0);
            else if (!event.isCanceled()) screen.keyReleased(code, 0, 0);
        } else {
            KeyMapping.set(key, down);
            if (down) KeyMapping.click(key);
        }
    }

    private InputConstants.Key keyOf(String name) {
        for (KeyMapping mapping : keys) if (mapping.getName().equals(name)) return mapping.getKey();
        Options o = client.options;
        for (KeyMapping mapping : List.of(o.keyUp, o.keyLeft, o.keyDown, o.keyRight, o.keyJump, o.keyShift, o.keySprint)) {
            if (mapping.getName().equals(name)) return mapping.getKey();
        }
        String n = name.toLowerCase(Locale.ROOT).replace("key.keyboard.", "").replace("key.", "");
        if (n.startsWith("mouse.")) return InputConstants.Type.MOUSE.getOrCreate(List.of("left", "right", "middle").indexOf(n.substring(6)));
        if (KEYS.containsKey(n)) return InputConstants.Type.KEYSYM.getOrCreate(KEYS.get(n));
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return InputConstants.Type.KEYSYM.getOrCreate(Character.toUpperCase(n.charAt(0)));
        return null;
    }

    /** From chat, the client's dispatcher runs the commands it knows; the rest go to the server as the local player. */
    private void command(String command, boolean chat) {
        String first = command.split(" ")[0];
        boolean local = chat && clientCommands.getRoot().getChild(first) != null;
        CommandSourceStack source = local ? new CommandSourceStack(null, null, player.position(), player, 0)
            : new CommandSourceStack(server, self.serverLevel(), self.position(), self, self.hasPermissions(4) ? 4 : 0);
        try {
            (local ? clientCommands : serverCommands).execute(command, source);
        } catch (CommandSyntaxException e) {
            out.accept("  command failed: " + e.getMessage());
        }
        for (Component c : source.successes) out.accept("  " + c.getString());
        for (Component c : source.failures) out.accept("  error: " + c.getString());
    }

    /** The server moves the player; the client's copy and its camera follow (the position packet). */
    private int teleport(CommandSourceStack source, Vec3 to) {
        Entity entity = source.getEntity();
        entity.setPos(to.x, to.y, to.z);
        if (entity == self) {
            player.setPos(to.x, to.y, to.z);
            look(player.getYRot(), player.getXRot());
        }
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "Teleported %s to %.2f, %.2f, %.2f", entity.getName().getString(), to.x, to.y, to.z)), true);
        return 1;
    }

    /** Right-clicks the chest (the interaction event goes first, as on the client) and opens its screen. */
    private void openChest() {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, CHEST));
        Container chest = (Container) level.getBlockEntity(CHEST);
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < 27; i++) slots.add(new Slot(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < 36; i++) slots.add(new Slot(player.getInventory(), i < 27 ? i + 9 : i - 27, 8 + i % 9 * 18, i < 27 ? 85 + i / 9 * 18 : 143));
        for (int i = 0; i < slots.size(); i++) slots.get(i).index = i;
        client.setScreen(new AbstractContainerScreen<Object>(slots, Component.literal("Chest")) {
        });
    }

    /** Draws the HUD layers and the open screen, then prints what was drawn, played and said. */
    private void frame() {
        GuiGraphics graphics = draw();
        out.accept("  frame: screen " + name(client.screen) + ", " + graphics.drawn.size() + " draw calls");
        List<GuiGraphics.Drawn> drawn = graphics.drawn;
        for (int i = 0, j; i < drawn.size(); i = j) {
            // A run of fills in one colour (rings and arcs are drawn pixel row by row) prints as one line.
            GuiGraphics.Drawn d = drawn.get(i);
            int x1 = d.x1(), y1 = d.y1(), x2 = d.x2(), y2 = d.y2();
            for (j = i + 1; j < drawn.size() && d.kind().equals("fill") && drawn.get(j).kind().equals("fill") && drawn.get(j).color() == d.color(); j++) {
                GuiGraphics.Drawn e = drawn.get(j);
                x1 = Math.min(x1, e.x1());
                y1 = Math.min(y1, e.y1());
                x2 = Math.max(x2, e.x2());
                y2 = Math.max(y2, e.y2());
            }
            String kind = j - i > 1 ? (j - i) + " fills" : d.kind();
            out.accept(String.format("  %s %d,%d %d,%d #%08X %s", kind, x1, y1, x2, y2, d.color(), d.text()));
        }
        for (SoundInstance s : client.getSoundManager().played) {
            out.accept(String.format(Locale.ROOT, "  sound %s volume %.2f at %.1f %.1f %.1f", s.getLocation(), s.getVolume(), s.getX(), s.getY(), s.getZ()));
        }
        client.getSoundManager().played.clear();
        for (String m : player.messages) out.accept("  message: " + m);
        player.messages.clear();
    }

    private GuiGraphics draw() {
        GuiGraphics graphics = new GuiGraphics();
        for (LayeredDraw.Layer layer : layers.values()) layer.render(graphics, DeltaTracker.ONE);
        if (client.screen != null) client.screen.render(graphics, mouseX, mouseY, 1);
        return graphics;
    }

    private static String name(Screen screen) {
        return screen == null ? "none" : screen.getClass().getSimpleName().isEmpty() ? screen.getTitle().getString() : screen.getClass().getSimpleName();
    }
}
