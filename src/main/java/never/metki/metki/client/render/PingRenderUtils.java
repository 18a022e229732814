package never.metki.metki.client.render;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.MetkiConfigScreen;

import org.joml.Vector2i;
import org.joml.Vector3f;

/**
 * Shared HUD helpers: colours, description tags, projection, card size, lines, faces and jukebox
 * songs; not instantiable.
 */
public final class PingRenderUtils {
    /**
     * Marks a ping on an item in the pinger's own inventory. PingKeybindings writes it in front of
     * the slot tag, e.g. "[inventory][slot:12]"; container slots are written "[Chest][slot:0]".
     */
    public static final String PLAYER_INVENTORY_TAG = "[inventory]";
    private static final String SLOT_TAG = "[slot:";
    // The server prefixes one of these three to the client's description (MetkiCommon.decorateDescription).
    private static final String THROWER_TAG = "[thrower:";
    private static final String THROWER_UUID_TAG = "[thrower-uuid:";
    private static final String WORLD_DROP_TAG = "[worlddrop]";

    private record JukeboxEntry(JukeboxSong song, long startTick) {
    }

    /** Songs by jukebox position; positions carry no dimension, so they belong to songLevel. */
    private static final Map<BlockPos, JukeboxEntry> jukeboxSongs = new HashMap<>();
    private static Level songLevel;

    private PingRenderUtils() {
    }

    /**
     * The face shown with a ping (null when there is none) and the name of the player or entity
     * that dropped or threw the pinged item (null when the server named none).
     */
    public static class AvatarInfo {
        public final PlayerSkin skin;
        public final String throwerName;

        public AvatarInfo(PlayerSkin skin, String throwerName) {
            this.skin = skin;
            this.throwerName = throwerName;
        }
    }

    /**
     * The face is the target player's for pings on a player, otherwise the author's, and only for
     * players in the tab list; map markers have none.
     */
    public static AvatarInfo getAvatarInfo(Minecraft client, Ping ping) {
        String desc = ping.getDescription();
        ClientPacketListener connection = client.getConnection();
        String thrower = serverTagValue(desc, THROWER_TAG);
        String throwerUuid = serverTagValue(desc, THROWER_UUID_TAG);
        if (thrower == null && throwerUuid != null && connection != null) {
            try {
                PlayerInfo info = connection.getPlayerInfo(UUID.fromString(throwerUuid));
                if (info != null) thrower = info.getProfile().getName();
            } catch (IllegalArgumentException ignored) {
            }
        }
        String faceName = ping.getAuthor();
        if (ping.getEntityId() != -1 && client.level != null
                && client.level.getEntity(ping.getEntityId()) instanceof Player player) {
            faceName = player.getName().getString();
        }
        PlayerInfo face = ping.getObjectiveType() == null ? onlinePlayer(client, faceName) : null;
        return new AvatarInfo(face != null ? face.getSkin() : null, thrower);
    }

    /**
     * Never null: the online skin, else the skin looked up by the offline UUID, else the default.
     */
    public static PlayerSkin getPlayerSkinByName(Minecraft client, String name) {
        PlayerInfo info = onlinePlayer(client, name);
        if (info != null && info.getSkin() != null) return info.getSkin();
        UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        PlayerSkin skin = client.getSkinManager().getInsecureSkin(new GameProfile(offlineUuid, name));
        return skin != null ? skin : DefaultPlayerSkin.get(offlineUuid);
    }

    private static PlayerInfo onlinePlayer(Minecraft client, String name) {
        if (client.getConnection() == null || name == null) return null;
        for (PlayerInfo info : client.getConnection().getOnlinePlayers()) {
            if (info.getProfile().getName().equals(name)) return info;
        }
        return null;
    }

    public static int getPingColor(Ping ping) {
        return getPingColor(ping.getType());
    }

    /**
     * The configured colour, always opaque because callers fill with it as is. Rainbow mode uses
     * the card text's formula, so accent and text stay in step.
     */
    public static int getPingColor(PingType type) {
        MetkiConfig config = MetkiConfig.get();
        if (config.rainbowPings) {
            return hsbToRgb((System.currentTimeMillis() % 4000L) / 4000f, 0.8f, 1.0f) | 0xFF000000;
        }
        int color = switch (type) {
            case ALERT -> config.colorAlert;
            case DANGER -> config.colorDanger;
            case LOOK -> config.colorLook;
            case ITEM -> 0xFF38BDF8;
        };
        return 0xFF000000 | (color & 0x00FFFFFF);
    }

    /**
     * Opaque ARGB from hue, saturation and brightness in 0..1; any hue wraps, so -0.25 equals 0.75.
     */
    public static int hsbToRgb(float hue, float saturation, float brightness) {
        float h = (hue - (float) Math.floor(hue)) * 6.0f;
        int sector = Math.min(5, (int) h);
        float f = h - sector;
        float p = brightness * (1.0f - saturation);
        float q = brightness * (1.0f - saturation * f);
        float t = brightness * (1.0f - saturation * (1.0f - f));
        float[] rgb = switch (sector) {
            case 0 -> new float[] { brightness, t, p };
            case 1 -> new float[] { q, brightness, p };
            case 2 -> new float[] { p, brightness, t };
            case 3 -> new float[] { p, q, brightness };
            case 4 -> new float[] { t, p, brightness };
            default -> new float[] { brightness, p, q };
        };
        return 0xFF000000 | Math.round(rgb[0] * 255) << 16 | Math.round(rgb[1] * 255) << 8 | Math.round(rgb[2] * 255);
    }

    /**
     * RGB picked from the name's hash, ignoring case, so a name always gets the same colour.
     */
    public static int getAuthorColor(String name) {
        float hue = (name.toLowerCase(Locale.ROOT).hashCode() & 0xFFFF) / 65536f;
        return hsbToRgb(hue, 0.45f, 1.0f) & 0x00FFFFFF;
    }

    /**
     * Reads the slot exactly as the server's MetkiCommon.parseSlot does: the number after the
     * first "[slot:" up to the next ']', else -1; negative numbers come back as they are.
     */
    public static int getSlotIndex(String description) {
        if (description == null) return -1;
        int start = description.indexOf(SLOT_TAG);
        if (start < 0) return -1;
        int end = description.indexOf(']', start + SLOT_TAG.length());
        if (end <= start + SLOT_TAG.length()) return -1;
        try {
            return Integer.parseInt(description.substring(start + SLOT_TAG.length(), end));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    public static boolean isPlayerInventoryPing(String description) {
        return description != null && description.contains(PLAYER_INVENTORY_TAG);
    }

    public static boolean isWorldDrop(String description) {
        return description != null && description.startsWith(WORLD_DROP_TAG);
    }

    /**
     * The description without the machine tags: the server's thrower or world-drop prefix, the
     * inventory tag, the slot tag and, with a slot tag, the container title before it. Never null.
     */
    public static String getDisplayDescription(Ping ping) {
        String desc = stripServerTag(ping.getDescription()).replace(PLAYER_INVENTORY_TAG, "");
        int start = desc.indexOf(SLOT_TAG);
        int end = start < 0 ? -1 : desc.indexOf(']', start);
        if (end > 0) {
            desc = desc.substring(0, start) + desc.substring(end + 1);
            if (desc.startsWith("[") && desc.indexOf(']') > 0) desc = desc.substring(desc.indexOf(']') + 1);
        }
        return desc.trim();
    }

    /**
     * The first bracket group before the slot tag ("[Chest][slot:0]" gives "Chest"), translated
     * when it is a "metki." key; without one, the name of the block at the ping.
     */
    public static String getContainerTitle(Ping ping) {
        String desc = stripServerTag(ping.getDescription()).replace(PLAYER_INVENTORY_TAG, "");
        int end = desc.indexOf(']');
        if (desc.startsWith("[") && !desc.startsWith(SLOT_TAG) && end > 1) {
            String title = desc.substring(1, end);
            return title.startsWith("metki.") ? MetkiConfigScreen.translateKey(title) : title;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return "";
        BlockPos pos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
        return client.level.getBlockState(pos).getBlock().getName().getString();
    }

    private static String stripServerTag(String desc) {
        if (desc == null) return "";
        if (desc.startsWith(WORLD_DROP_TAG)) return desc.substring(WORLD_DROP_TAG.length());
        if (desc.startsWith(THROWER_TAG) || desc.startsWith(THROWER_UUID_TAG)) {
            int end = desc.indexOf(']');
            return end < 0 ? desc : desc.substring(end + 1);
        }
        return desc;
    }

    private static String serverTagValue(String desc, String tag) {
        if (desc == null || !desc.startsWith(tag)) return null;
        int end = desc.indexOf(']');
        return end < 0 ? null : desc.substring(tag.length(), end);
    }

    /**
     * An item standing for the entity: a thrown item itself, else the entity's pick result.
     */
    public static ItemStack getEntityIconStack(Entity entity) {
        if (entity instanceof ThrowableItemProjectile projectile) return projectile.getItem();
        ItemStack pick = entity.getPickResult();
        return pick != null ? pick : ItemStack.EMPTY;
    }

    /**
     * Projects a world point to GUI pixels; z is the depth along the look vector. A point in front
     * gets the perspective position (clamped to 4 screen sizes around the centre, so int casts
     * never saturate). A point behind (z <= 0) comes back well off screen in its own direction,
     * straight down when right behind, so edge arrows aim at it and it blocks no card. Null only
     * for non-finite input.
     */
    public static Vec3 projectToScreen(Vec3 world, Vec3 cam, Vector3f look, Vector3f up, Vector3f left,
                                       int screenW, int screenH, double fov) {
        double rx = world.x - cam.x;
        double ry = world.y - cam.y;
        double rz = world.z - cam.z;
        double depth = rx * look.x() + ry * look.y() + rz * look.z();
        double side = rx * left.x() + ry * left.y() + rz * left.z();
        double height = rx * up.x() + ry * up.y() + rz * up.z();
        if (!Double.isFinite(depth) || !Double.isFinite(side) || !Double.isFinite(height)) return null;
        double cx = screenW / 2.0;
        double cy = screenH / 2.0;
        double span = screenW + screenH;
        if (depth <= 0.0) {
            double len = Math.sqrt(side * side + height * height);
            double dx = len < 1e-9 ? 0.0 : -side / len;
            double dy = len < 1e-9 ? 1.0 : -height / len;
            return new Vec3(cx + dx * span, cy + dy * span, depth);
        }
        double focal = cy / Math.tan(Math.toRadians(fov) / 2.0);
        double sx = cx - side / depth * focal;
        double sy = cy - height / depth * focal;
        return new Vec3(Math.max(cx - 4 * span, Math.min(cx + 4 * span, sx)),
                Math.max(cy - 4 * span, Math.min(cy + 4 * span, sy)), depth);
    }

    /**
     * PingCardRenderer.computeScale without the settings size, which callers multiply in: past 5 m
     * the scale falls to at least 45% of the base, and zooming in enlarges it up to x3.
     */
    public static double computeDistanceScale(MetkiConfig config, double distance, double fov, double defaultFov) {
        double base = config.pingBaseScale;
        double scale = base;
        if (distance > 5.0) {
            scale = Math.max(0.45 * base, base / (1.0 + (distance - 5.0) * 0.10 * config.pingDistanceScale));
        }
        if (fov > 0.0 && fov < defaultFov) {
            scale *= Math.min(3.0, 1.0 + (defaultFov / fov - 1.0) * 0.7);
        }
        return scale;
    }

    public static Vector2i getCardDimensions(Minecraft client, Ping ping, double distance, List<Ping> group) {
        return getCardDimensions(client, ping, distance, group, false);
    }

    /**
     * The unscaled size of the card: the compact box in compact mode, past the adaptive compact
     * distance or when smart stacking marked the ping, else the full card. It repeats the title of
     * drawPingMarker and the layouts of drawCompactCard and drawFullCard in PingCardRenderer and
     * must be changed together with them.
     */
    public static Vector2i getCardDimensions(Minecraft client, Ping ping, double distance, List<Ping> group, boolean stacked) {
        MetkiConfig config = MetkiConfig.get();
        Font font = client.font;
        boolean isContainer = group != null && !group.isEmpty();
        ItemStack stack = ping.getItemStack();
        if (isContainer && client.level != null && !(client.screen instanceof MetkiConfigScreen)) {
            BlockState state = client.level.getBlockState(BlockPos.containing(ping.getX(), ping.getY(), ping.getZ()));
            stack = new ItemStack(state != null && !state.isAir() ? state.getBlock().asItem() : Items.CHEST);
        }
        Entity entity = ping.getEntityId() != -1 && client.level != null ? client.level.getEntity(ping.getEntityId()) : null;
        AvatarInfo avatar = getAvatarInfo(client, ping);
        boolean forceCompact = stacked || !config.compactMode && config.adaptiveCompactCards
                && distance >= Math.max(12, config.adaptiveCompactDistance);
        if (config.compactMode || forceCompact) {
            boolean pingHasItem = ping.getItemStack() != null && !ping.getItemStack().isEmpty();
            if (forceCompact && avatar.skin != null && (isPlayerInventoryPing(ping.getDescription()) || entity instanceof Player)) {
                return new Vector2i(18, 18);
            }
            boolean avatarLeft = config.compactShowAuthor && config.compactShowAvatar && avatar.skin != null && !forceCompact;
            return new Vector2i(avatarLeft ? (pingHasItem ? 32 : 22) : (pingHasItem ? 20 : 18), 18);
        }
        boolean defaultAlertDirt = ping.getType() == PingType.ALERT && entity == null && (stack == null || stack.isEmpty());
        if (defaultAlertDirt) stack = new ItemStack(Items.DIRT);
        boolean hasItem = stack != null && !stack.isEmpty();

        String title;
        if (isContainer) title = getContainerTitle(ping);
        else if (ping.getType() == PingType.ITEM) title = stack.getHoverName().getString();
        else if (entity != null) title = entity.getDisplayName().getString();
        else if (defaultAlertDirt) title = MetkiConfigScreen.translateKey("metki.ping.type.alert");
        else if (hasItem && stack.getItem() == Items.WATER_BUCKET) title = Blocks.WATER.getName().getString();
        else if (hasItem && stack.getItem() == Items.LAVA_BUCKET) title = Blocks.LAVA.getName().getString();
        else if (hasItem) title = stack.getHoverName().getString();
        else title = typeName(ping.getType(), "PING");
        if (entity != null && !hasItem) {
            stack = getEntityIconStack(entity);
            hasItem = stack != null && !stack.isEmpty();
        }

        MutableComponent label = Component.literal("");
        if (config.showDistance) {
            label.append(MetkiConfigScreen.translateKey(distance <= 15 ? "metki.ping.distance.near"
                    : distance <= 50 ? "metki.ping.distance.medium" : "metki.ping.distance.far"));
        }
        if (config.showBlockName) {
            if (config.showDistance) label.append(config.showLabelSeparator ? " | " : " ");
            label.append(title);
        }
        if (config.showDistance) label.append(" (" + String.format("%.0fm", distance) + ")");

        String desc = isContainer ? "" : getDisplayDescription(ping);
        if (desc.startsWith("metki.")) desc = MetkiConfigScreen.translateKey(desc);
        if (!isContainer && avatar.throwerName != null) {
            desc = MetkiConfigScreen.translateKey("metki.ping.dropped.prefix")
                    + (client.screen instanceof MetkiConfigScreen && ping.getType() == PingType.ITEM ? "Player" : avatar.throwerName);
        } else if (isWorldDrop(ping.getDescription())) {
            desc = MetkiConfigScreen.translateKey("metki.ping.dropped_by_world") + ping.getAuthor();
        }
        if (!isContainer && ping.getEntityId() == -1 && client.level != null) {
            BlockPos pos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
            if (client.level.hasChunkAt(pos)) {
                BlockState state = client.level.getBlockState(pos);
                if (state.getBlock() == Blocks.JUKEBOX) {
                    String song = getJukeboxSongInfo(client, pos);
                    if (song != null) desc = song;
                    else if (state.hasProperty(JukeboxBlock.HAS_RECORD) && state.getValue(JukeboxBlock.HAS_RECORD)) desc = "♪ ...";
                }
            }
        }

        int textWidth = font.width(label);
        boolean hasDesc = desc != null && !desc.isEmpty();
        if (textWidth == 0 && !hasDesc) textWidth = font.width(typeName(ping.getType(), "Ping"));
        int lines = 0;
        if (hasDesc) {
            for (String line : desc.split("\n")) {
                lines++;
                textWidth = Math.max(textWidth, font.width(line));
            }
        }
        int iconWidth = avatar.skin != null ? (hasItem ? 34 : 16) : (hasItem ? 16 : 6);
        if (!isContainer) {
            return new Vector2i(6 + iconWidth + 6 + textWidth + 6, hasDesc ? 22 + lines * 10 : 22);
        }
        long now = System.currentTimeMillis();
        int maxRowWidth = 0;
        int activeSlots = 0;
        for (Ping slotPing : group) {
            if (now > slotPing.getExpirationTime() + 300L) continue;
            activeSlots++;
            ItemStack item = slotPing.getItemStack();
            if (item != null && !item.isEmpty()) {
                maxRowWidth = Math.max(maxRowWidth, font.width(item.getHoverName().getString() + " (" + slotPing.getAuthor() + ")"));
            }
        }
        int contentWidth = Math.max(textWidth, 24 + maxRowWidth);
        return new Vector2i(6 + iconWidth + 6 + contentWidth + 6, 20 + Math.max(1, activeSlots) * 20);
    }

    private static String typeName(PingType type, String fallback) {
        return switch (type) {
            case ALERT -> MetkiConfigScreen.translateKey("metki.ping.type.alert");
            case DANGER -> MetkiConfigScreen.translateKey("metki.ping.type.danger");
            case LOOK -> MetkiConfigScreen.translateKey("metki.ping.type.look");
            default -> fallback;
        };
    }

    public static void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        drawLine(graphics, x1, y1, x2, y2, 1, color);
    }

    /**
     * One fill turned along the line, so a translucent line has even alpha and far endpoints cost
     * nothing extra.
     */
    public static void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int thickness, int color) {
        double dx = (double) x2 - x1;
        double dy = (double) y2 - y1;
        int length = (int) Math.round(Math.sqrt(dx * dx + dy * dy));
        if (length == 0) return;
        int t = Math.max(1, thickness);
        graphics.pose().pushPose();
        graphics.pose().translate(x1, y1, 0.0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees((float) Math.toDegrees(Math.atan2(dy, dx))));
        graphics.fill(0, -t / 2, length, t - t / 2, color);
        graphics.pose().popPose();
    }

    /**
     * target minus reference wrapped into [-180, 180); positive means to the right on the compass.
     */
    public static double getYawDifference(double targetYaw, double referenceYaw) {
        double diff = (targetYaw - referenceYaw) % 360.0;
        if (diff >= 180.0) diff -= 360.0;
        if (diff < -180.0) diff += 360.0;
        return diff;
    }

    public static void onJukeboxPlay(BlockPos pos, JukeboxSong song, long gameTick) {
        Level level = Minecraft.getInstance().level;
        if (level != songLevel) {
            jukeboxSongs.clear();
            songLevel = level;
        }
        jukeboxSongs.put(pos, new JukeboxEntry(song, gameTick));
    }

    public static void onJukeboxStop(BlockPos pos) {
        jukeboxSongs.remove(pos);
    }

    /**
     * "♪ " and the song's name while a song heard starting there is still playing, else null.
     */
    public static String getJukeboxSongInfo(Minecraft client, BlockPos pos) {
        JukeboxEntry entry = jukeboxSongs.get(pos);
        if (entry == null || client.level == null || client.level != songLevel) return null;
        if (client.level.getGameTime() - entry.startTick() > entry.song().lengthInTicks()) return null;
        return "♪ " + entry.song().description().getString();
    }
}
