package never.metki.metki.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.render.PingRenderUtils;
import never.metki.metki.mixin.client.AbstractContainerScreenAccessor;
import never.metki.metki.network.PingPackets;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * The ping, teleport and visibility keys. Default keys: ping Z, visibility H, teleport unbound. A
 * tap of the ping key pings what the crosshair is on (or removes one's own ping there); holding it
 * for HOLD_TICKS opens the radial menu, which sends on release.
 */
public final class PingKeybindings {
    private static final String CATEGORY = "key.categories.metki";
    /** Ticks the ping key must stay down before the radial menu opens instead of a tap ping. */
    static final int HOLD_TICKS = 4;
    private static final Set<String> FLOWERS = Set.of("dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "oxeye_daisy", "cornflower", "lily_of_the_valley", "sunflower", "lilac", "rose_bush", "peony");

    public static KeyMapping pingKey;
    public static KeyMapping pingTeleportKey;
    public static KeyMapping pingVisibilityKey;
    /**
     * Set by the radial once it sent a phrase, so the later release of the ping key sends nothing.
     * Cleared when a new press starts.
     */
    public static boolean preventPingOnRelease = false;

    private static boolean holding = false;
    private static int heldTicks = 0;

    private PingKeybindings() {
    }

    public static void register() {
        pingKey = new KeyMapping("key.metki.ping", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);
        pingTeleportKey = new KeyMapping("key.metki.teleport", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
        pingVisibilityKey = new KeyMapping("key.metki.visibility", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);
    }

    /**
     * Runs every client tick with a level and player, screens open or not. Only a press counted by
     * consumeClick starts a hold, so a key still down when a screen closes starts nothing.
     */
    public static void tick(Minecraft client) {
        int clicks = 0;
        while (pingKey.consumeClick()) clicks++;
        if (pingKey.isDown()) {
            if (!holding && clicks > 0) {
                holding = true;
                heldTicks = 0;
                preventPingOnRelease = false;
            }
            if (holding && ++heldTicks == HOLD_TICKS && client.screen == null) openRadial(client);
        } else if (holding) {
            holding = false;
            if (heldTicks < HOLD_TICKS && !preventPingOnRelease && client.screen == null) tap(client);
        } else if (clicks > 0 && client.screen == null) {
            // Pressed and released between two ticks.
            preventPingOnRelease = false;
            tap(client);
        }

        // The radial only hears key releases, so a mouse-bound ping key's release is read here.
        InputConstants.Key key = pingKey.getKey();
        if (client.screen instanceof RadialMenuScreen radial && key.getType() == InputConstants.Type.MOUSE
                && GLFW.glfwGetMouseButton(client.getWindow().getWindow(), key.getValue()) == GLFW.GLFW_RELEASE) {
            radial.keyReleased(key.getValue(), 0, 0);
        }

        while (pingVisibilityKey.consumeClick()) PingVisibilityState.toggleTemporaryHide();
        while (pingTeleportKey.consumeClick()) {
            if (MetkiConfig.get().experimentalTeleport) teleport(client);
        }
    }

    /**
     * Key mappings do not see presses while a screen is open, so inside container screens the key
     * code is matched here: the ping key pings the hovered slot and the visibility key toggles.
     */
    public static void handleScreenKeyPress(Minecraft client, int keyCode) {
        if (!(client.screen instanceof AbstractContainerScreen<?> screen) || screen.getFocused() instanceof EditBox) return;
        if (isPingKey(keyCode)) {
            pingHoveredSlot(client, screen);
        } else if (pingVisibilityKey.matches(keyCode, -1)) {
            PingVisibilityState.toggleTemporaryHide();
        }
    }

    /**
     * A release inside a screen ends the press without a tap. preventPingOnRelease is left alone,
     * because the radial reads it after this event.
     */
    public static void handleScreenKeyRelease(Minecraft client, int keyCode) {
        if (isPingKey(keyCode)) holding = false;
    }

    /**
     * True when the click was the mouse-bound ping key over a slot and a ping was sent, so the
     * click does not move the item.
     */
    public static boolean handleContainerMouseClick(Minecraft client, AbstractContainerScreen<?> screen, int button) {
        InputConstants.Key key = pingKey.getKey();
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button && pingHoveredSlot(client, screen);
    }

    public static boolean isPingKey(int keyCode) {
        InputConstants.Key key = pingKey.getKey();
        return pingKey.matches(keyCode, -1) || key.getType() == InputConstants.Type.MOUSE && key.getValue() == keyCode;
    }

    /**
     * A player-inventory slot is pinged on the player with the menu-wide slot index; a container
     * slot on the container last opened, with the screen title and the container's slot index.
     */
    private static boolean pingHoveredSlot(Minecraft client, AbstractContainerScreen<?> screen) {
        Slot slot = ((AbstractContainerScreenAccessor) screen).getHoveredSlot();
        if (slot == null || !slot.hasItem()) return false;
        PingType type = preferredType(null);
        if (slot.container instanceof Inventory) {
            Entity player = client.player;
            send(new PingPackets.PingC2SPacket(player.getX(), player.getY(), player.getZ(), type, slot.getItem().copy(),
                    player.getId(), PingRenderUtils.PLAYER_INVENTORY_TAG + "[slot:" + slot.index + "]", null));
            return true;
        }
        String description = "[" + screen.getTitle().getString() + "][slot:" + slot.getContainerSlot() + "]";
        Entity entity = ClientInteractionTracker.getLastInteractedEntity();
        BlockPos pos = ClientInteractionTracker.getLastInteractedBlockPos();
        if (entity != null) {
            send(new PingPackets.PingC2SPacket(entity.getX(), entity.getY(), entity.getZ(), type, slot.getItem().copy(),
                    entity.getId(), description, null));
        } else if (pos != null) {
            Vec3 center = Vec3.atCenterOf(pos);
            send(new PingPackets.PingC2SPacket(center.x, center.y, center.z, type, slot.getItem().copy(), -1, description, null));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Tapping one's own ping removes it; otherwise the target under the crosshair is pinged with the
     * preferred type, or ITEM for a dropped item unless the preferred type is forced.
     */
    private static void tap(Minecraft client) {
        Ping aimed = pingUnderCrosshair(client);
        if (aimed != null && aimed.getAuthor().equals(client.player.getName().getString())) {
            send(new PingPackets.PingRemoveC2SPacket(aimed.getId()));
            return;
        }
        Target target = resolveTarget(client);
        if (target != null) sendPing(target, preferredType(target.contextType()), "");
    }

    /**
     * The target and the ping under the crosshair are taken when the menu opens. A phrase chosen on
     * another player's ping becomes a reaction; anything else pings the target.
     */
    private static void openRadial(Minecraft client) {
        MetkiConfig config = MetkiConfig.get();
        if (!config.radialMenuStyleChosen) {
            client.setScreen(RadialShowcaseScreen.firstChoice(config));
            return;
        }
        Ping aimed = pingUnderCrosshair(client);
        String self = client.player.getName().getString();
        Target target = resolveTarget(client);
        client.setScreen(new RadialMenuScreen((type, chatMessage) -> {
            if (aimed != null && !aimed.getAuthor().equals(self) && !chatMessage.isEmpty()) {
                send(new PingPackets.PingReactionC2SPacket(aimed.getId(), chatMessage));
            } else if (target != null) {
                sendPing(target, type, chatMessage);
            }
        }));
    }

    /**
     * Runs the game's teleport command to the ping under the crosshair, half a block up so a block
     * ping's centre lands on its top.
     */
    private static void teleport(Minecraft client) {
        Ping aimed = pingUnderCrosshair(client);
        if (aimed == null || client.getConnection() == null) return;
        client.getConnection().sendCommand(String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f",
                aimed.getX(), aimed.getY() + 0.5, aimed.getZ()));
    }

    /**
     * Hidden pings are not hit-tested, since the renderer keeps its last visible frame's cards.
     */
    private static Ping pingUnderCrosshair(Minecraft client) {
        if (!PingVisibilityState.arePingsVisible()) return null;
        return PingRenderer.getPingAtScreenPos(client.getWindow().getGuiScaledWidth() / 2,
                client.getWindow().getGuiScaledHeight() / 2);
    }

    private static PingType preferredType(PingType contextType) {
        MetkiConfig config = MetkiConfig.get();
        return contextType != null && !config.forcePreferredPingType
                ? contextType
                : PingType.values()[config.preferredPingType];
    }

    /** contextType is ITEM for a dropped item, else null. */
    record Target(double x, double y, double z, ItemStack stack, int entityId, PingType contextType) {
    }

    /**
     * Casts from the camera along its look vector as far as pingVisibilityRange. The nearest entity
     * before the block hit wins (at its feet); a block is pinged at its centre with its item, or a
     * bucket for a fluid. Null when nothing is hit.
     */
    static Target resolveTarget(Minecraft client) {
        MetkiConfig config = MetkiConfig.get();
        Vec3 eye = client.gameRenderer.getMainCamera().getPosition();
        Vector3f look = client.gameRenderer.getMainCamera().getLookVector();
        double range = config.pingVisibilityRange;
        Vec3 end = new Vec3(eye.x + look.x() * range, eye.y + look.y() * range, eye.z + look.z() * range);
        BlockHitResult hit = clipBlocks(client.level, eye, end, look, client.player, config);
        double nearest = hit.getType() == HitResult.Type.MISS ? range : eye.distanceTo(hit.getLocation());
        Entity best = null;
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity == client.player) continue;
            Optional<Vec3> point = entity.getBoundingBox().clip(eye, end);
            if (point.isPresent() && eye.distanceTo(point.get()) < nearest) {
                nearest = eye.distanceTo(point.get());
                best = entity;
            }
        }
        if (best != null) {
            boolean item = best instanceof ItemEntity;
            return new Target(best.getX(), best.getY(), best.getZ(),
                    item ? ((ItemEntity) best).getItem().copy() : ItemStack.EMPTY, best.getId(), item ? PingType.ITEM : null);
        }
        if (hit.getType() == HitResult.Type.MISS) return null;
        Block block = client.level.getBlockState(hit.getBlockPos()).getBlock();
        ItemStack stack = block == Blocks.WATER ? new ItemStack(Items.WATER_BUCKET)
                : block == Blocks.LAVA ? new ItemStack(Items.LAVA_BUCKET)
                : new ItemStack(block.asItem());
        Vec3 center = Vec3.atCenterOf(hit.getBlockPos());
        return new Target(center.x, center.y, center.z, stack, -1, null);
    }

    /**
     * With smartRaycast on, a hit on a block the raycastSkip* settings name is passed through: the
     * ray starts again just past that block's cell. Fluids are hit only with pingFluids.
     */
    private static BlockHitResult clipBlocks(Level level, Vec3 from, Vec3 end, Vector3f look, Entity player, MetkiConfig config) {
        ClipContext.Fluid fluids = config.pingFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE;
        BlockHitResult hit = level.clip(new ClipContext(from, end, ClipContext.Block.OUTLINE, fluids, player));
        for (int i = 0; i < 64 && hit.getType() != HitResult.Type.MISS && isSkipped(level, hit.getBlockPos(), config); i++) {
            BlockPos pos = hit.getBlockPos();
            double t = Math.min(exit(from.x, look.x(), pos.getX()), Math.min(exit(from.y, look.y(), pos.getY()), exit(from.z, look.z(), pos.getZ())));
            from = new Vec3(from.x + look.x() * (t + 1.0E-4), from.y + look.y() * (t + 1.0E-4), from.z + look.z() * (t + 1.0E-4));
            hit = level.clip(new ClipContext(from, end, ClipContext.Block.OUTLINE, fluids, player));
        }
        return hit;
    }

    /** Distance along the ray from start to the far face of the cell at cell on one axis. */
    private static double exit(double start, float dir, int cell) {
        if (dir == 0) return Double.POSITIVE_INFINITY;
        return ((dir > 0 ? cell + 1 : cell) - start) / dir;
    }

    static boolean isSkipped(Level level, BlockPos pos, MetkiConfig config) {
        if (!config.smartRaycast) return false;
        String path = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).getPath();
        return config.raycastSkipGrass && (path.endsWith("grass") || path.endsWith("fern") || path.endsWith("_tulip") || FLOWERS.contains(path))
                || config.raycastSkipTorches && path.contains("torch")
                || config.raycastSkipVines && (path.contains("vine") || path.equals("scaffolding"))
                || config.raycastSkipGlass && (path.contains("glass") || path.equals("iron_bars") || path.equals("chain"))
                || config.raycastSkipBarriers && (path.equals("barrier") || path.equals("lever") || path.equals("redstone_wire"));
    }

    private static void sendPing(Target target, PingType type, String description) {
        send(new PingPackets.PingC2SPacket(target.x(), target.y(), target.z(), type, target.stack(), target.entityId(),
                description, null));
    }

    private static void send(CustomPacketPayload payload) {
        MetkiCommon.c2sSender.apply(payload);
    }
}
