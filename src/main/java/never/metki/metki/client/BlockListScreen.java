/*
 * Shows a centred panel that lists the players online on the current connection, apart from the
 * local player, and the blocked names not online, each with a toggle that adds the name to or
 * removes it from cfg.blockedPlayers. Every render, click and scroll first refreshes the canvas
 * from the window size and settingsUiScale, then rebuilds the row list, so click hit tests line up
 * with the rows drawn for the same scrollOffset. Mouse positions are converted into canvas
 * coordinates before any comparison with the layout fields. Blocking a name, from the text field,
 * Enter or a toggle, also drops that author's pings through ClientPingManager and tells a
 * MetkiConfigScreen parent that its working copy changed.
 */
package never.metki.metki.client;

import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.config.layout.VirtualCanvas;

import org.lwjgl.glfw.GLFW;

/**
 * Full-screen GUI for managing the Metki blocklist.
 * Displays a scrollable list of online and blocked players with block toggle buttons,
 * an input field for manually adding usernames, and an online status indicator.
 */
public class BlockListScreen extends Screen {

    /**
     * Vanilla button sprites; drawButton uses the highlighted one while the pointer is over the
     * button.
     */
    private static final ResourceLocation BUTTON_SPRITE =
            ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation BUTTON_HIGHLIGHTED_SPRITE =
            ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    /**
     * Screen restored by Done and by onClose; when it is a MetkiConfigScreen it is also told about
     * every blocklist edit.
     */
    private final Screen parent;
    /**
     * Its blockedPlayers list is edited in place by this screen; settingsUiScale and the darkening
     * settings are read on every frame.
     */
    private final MetkiConfig cfg;
    /**
     * Maps between screen pixels and layout coordinates; it must be updated before updateLayout
     * and before any hit test.
     */
    private final VirtualCanvas canvas = new VirtualCanvas();

    /**
     * Null until init runs, which is why updateLayout checks it.
     */
    private EditBox nameInput;
    /**
     * Index of the first row drawn; render and mouseScrolled keep it within 0 to size minus
     * visibleCount.
     */
    private int scrollOffset = 0;

    // Height of one list row
    private static final int ENTRY_HEIGHT = 36;

    // Layout positions (all in layout coordinates)
    private int panelX, panelY, panelW, panelH;
    /**
     * With panelH 340 the list is 264 high, so 264 / 36 gives 7 whole rows.
     */
    private int listX, listY, listW, listH;
    private int addBtnX, addBtnY, addBtnW, addBtnH;
    private int doneBtnX, doneBtnY, doneBtnW, doneBtnH;

    // Skin head cache (player name → texture location)
    private final Map<String, ResourceLocation> skinCache = new HashMap<>();

    // Animation state
    private final Map<String, Float> blockedAnimation = new HashMap<>();
    /**
     * Zero means no frame has been drawn yet, so the first frame's animation step is zero.
     */
    private long lastAnimationNanos = 0L;

    public BlockListScreen(Screen parent, MetkiConfig cfg) {
        // The title string is resolved once here, when the screen is built.
        super(Component.literal(MetkiConfigScreen.translateKey("metki.config.blocklist.title")));
        this.parent = parent;
        this.cfg = cfg;
    }

    @Override
    protected void init() {
        // Must run before updateLayout, which centres the panel using canvas.width() and
        // canvas.height().
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        // Fixed panel size in layout units; the canvas scale, not these numbers, makes it fit the
        // window.
        panelW = 420;
        panelH = 340;
        updateLayout();

        // 420 - 20 - 55 = 345, so the Add button starts at panelX + 360 and, being 50 wide, ends
        // 10 units inside the panel.
        int inputW = panelW - 20 - 55; // room for the Add button on the right
        nameInput = new EditBox(font, panelX + 10, panelY + 8, inputW, 20,
                Component.literal(MetkiConfigScreen.translateKey("metki.config.blocklist.input")));
        // Usernames longer than 32 characters cannot be typed.
        nameInput.setMaxLength(32);
        nameInput.setHint(Component.literal(MetkiConfigScreen.translateKey("metki.config.blocklist.hint")));
        addWidget(nameInput);
        // Focusing the field lets the user type a name at once.
        setFocused(nameInput);

        // The first call skipped positioning because nameInput was still null; this call places
        // it.
        updateLayout(); // recompute positions now that the input field exists
    }

    /** Recompute all layout coordinates from the current canvas size. */
    private void updateLayout() {
        // Example: canvas width 640 gives panelX = (640 - 420) / 2 = 110.
        panelX = (canvas.width() - panelW) / 2;
        panelY = (canvas.height() - panelH) / 2;

        // Input field
        int inputW = panelW - 20 - 55;
        // Null on the first call from init, before the field is created.
        if (nameInput != null) {
            nameInput.setPosition(panelX + 10, panelY + 8);
        }

        // Add button (right of input)
        addBtnX = panelX + 10 + inputW + 5;
        addBtnY = panelY + 8;
        addBtnW = 50; addBtnH = 20;

        // Scrollable list area
        listX = panelX + 4;
        // The list starts below the input row, which spans panelY + 8 to panelY + 28.
        listY = panelY + 36;
        listW = panelW - 8;
        listH = panelH - 76;

        // Done button (bottom center)
        doneBtnW = 150; doneBtnH = 20;
        // Centred on the canvas like the panel; its top is panelY + 312, below the list's bottom
        // edge at panelY + 300.
        doneBtnX = (canvas.width() - doneBtnW) / 2;
        doneBtnY = panelY + panelH - 28;
    }

    /** Returns the local player's username, or null if no player is in a world. */
    private String getLocalPlayerName() {
        // No player exists outside a world, so callers get null.
        if (minecraft == null || minecraft.player == null) return null;
        return minecraft.player.getGameProfile().getName();
    }

    /** Whether the given player name belongs to the local player. */
    private boolean isSelf(String name) {
        String local = getLocalPlayerName();
        // False when there is no local player, so no name counts as self then.
        return local != null && local.equalsIgnoreCase(name);
    }

    /**
     * Reached from the Add button and from Enter. Empty or all-space input and the local player's
     * own name are ignored; the duplicate check is exact-case, unlike the case-insensitive
     * matching used elsewhere.
     */
    private void addPlayer() {
        String name = nameInput.getValue().trim();
        if (name.isEmpty()) return;
        if (isSelf(name)) return; // cannot block yourself
        if (!cfg.blockedPlayers.contains(name)) {
            cfg.blockedPlayers.add(name);
        }
        // Runs even when the name was already listed, so any pings still shown from that author
        // are dropped; the field is then cleared and the parent notified.
        ClientPingManager.removePingsByAuthor(name);
        nameInput.setValue("");
        notifyParentChanged();
    }

    private void notifyParentChanged() {
        // Only a MetkiConfigScreen parent is told; any other parent gets no signal.
        if (parent instanceof MetkiConfigScreen cfgScreen) {
            cfgScreen.onWorkingCopyChanged(true);
        }
    }

    /**
     * Builds online rows first, in connection order, then blocked names not online, in blocklist
     * order; the local player is skipped in both. Example: online [Alex, Me, Bob] with Me local
     * and blocked [bob, Carl] gives Alex (online), Bob (online, blocked), Carl (offline, blocked).
     */
    private List<DisplayEntry> buildDisplayList() {
        List<DisplayEntry> entries = new ArrayList<>();
        List<String> blocked = cfg.blockedPlayers;
        String localName = getLocalPlayerName();

        // 1) All online players (blocked ones flagged as blocked)
        if (minecraft != null && minecraft.getConnection() != null) {
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (localName != null && localName.equalsIgnoreCase(name)) continue;
                // Blocked status is case-insensitive, and the row keeps the server's spelling of
                // the name.
                boolean isBlocked = blocked.stream().anyMatch(b -> b.equalsIgnoreCase(name));
                entries.add(new DisplayEntry(name, isBlocked, true));
            }
        }

        // 2) Offline blocked players (not currently online)
        for (String name : blocked) {
            if (localName != null && localName.equalsIgnoreCase(name)) continue;
            // Case-insensitive, so a blocked name already shown as an online row, or as an earlier
            // offline row in other casing, is not added twice.
            boolean alreadyListed = entries.stream().anyMatch(e -> e.name.equalsIgnoreCase(name));
            if (!alreadyListed) {
                entries.add(new DisplayEntry(name, true, false));
            }
        }
        return entries;
    }

    /**
     * Per-call snapshot of one row; render and the input handlers each build a fresh list.
     */
    private static class DisplayEntry {
        final String name;
        final boolean blocked;
        final boolean online;
        DisplayEntry(String name, boolean blocked, boolean online) {
            this.name = name;
            this.blocked = blocked;
            this.online = online;
        }
    }

    /** Gets the skin texture for a player. Online skins are cached; offline players get
     *  their looked-up skin (cached only if it is not the default) or the default skin. */
    private ResourceLocation getSkinTexture(String playerName) {
        // Return cached if available
        if (skinCache.containsKey(playerName)) {
            // Only real online skins and non-default looked-up skins ever get stored, so a hit
            // skips all lookups.
            return skinCache.get(playerName);
        }

        // Try online player first — gives the real skin
        if (minecraft != null && minecraft.getConnection() != null) {
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                if (info.getProfile().getName().equalsIgnoreCase(playerName)) {
                    // An online player with no usable texture breaks out and falls through to the
                    // offline lookup.
                    PlayerSkin skin = info.getSkin();
                    if (skin != null && skin.texture() != null) {
                        skinCache.put(playerName, skin.texture());
                        return skin.texture();
                    }
                    break;
                }
            }
        }

        // Offline player fallback: look up the skin by the offline UUID
        if (minecraft != null) {
            // Name-based (MD5) UUID of "OfflinePlayer:" plus the name, built from the name's bytes
            // in the platform's default charset.
            UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes());
            com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(offlineUuid, playerName);
            PlayerSkin skin = minecraft.getSkinManager().getInsecureSkin(profile);
            if (skin != null && skin.texture() != null) {
                ResourceLocation tex = skin.texture();
                // If the texture differs from the vanilla default for this UUID, it's a custom skin
                ResourceLocation defaultTex = net.minecraft.client.resources.DefaultPlayerSkin.get(offlineUuid).texture();
                // A default-looking result is not cached, so the lookup is tried again on each
                // later call for that name.
                if (!tex.equals(defaultTex)) {
                    skinCache.put(playerName, tex);
                }
                return tex;
            }
        }

        // Last resort: pure vanilla default (Steve/Alex) — never cached
        UUID fallbackUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes());
        // Built from the same name-based UUID as the offline lookup; not cached.
        return net.minecraft.client.resources.DefaultPlayerSkin.get(fallbackUuid).texture();
    }

    /* ------------------------------------------------------------------ render */

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // handled in render()
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Redone every frame so window resizes and scale changes take effect at once.
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        updateLayout();

        // Rounded canvas coordinates, used for all hover tests against layout fields.
        int canvasMouseX = (int) Math.round(canvas.toCanvasX(mouseX));
        int canvasMouseY = (int) Math.round(canvas.toCanvasY(mouseY));

        // Menu darkening
        float darkening = cfg.disableMenuDarkening ? 0f : cfg.menuDarkeningOpacity;
        // Clamped to 0..1 and scaled, e.g. 0.5 gives 127, so the fill colour is 0x7F000000, black
        // at that alpha.
        int alpha = (int) (Math.max(0f, Math.min(1f, darkening)) * 255);
        // Drawn before the canvas transform, so it covers the whole window in screen pixels.
        graphics.fill(0, 0, this.width, this.height, alpha << 24);

        // Everything from here to popPose is drawn in layout coordinates.
        graphics.pose().pushPose();
        graphics.pose().translate(canvas.x(), canvas.y(), 0.0F);
        graphics.pose().scale(canvas.scale(), canvas.scale(), 1f);

        // Title
        graphics.drawCenteredString(font, this.title, canvas.width() / 2, panelY - 16, 0xFFFFFFFF);

        // Panel background
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF050505);
        // A 3-unit dark frame around a grey body, with a lighter line along the top inside edge.
        graphics.fill(panelX + 3, panelY + 3, panelX + panelW - 3, panelY + panelH - 3, 0xFF2A2A2A);
        graphics.fill(panelX + 3, panelY + 3, panelX + panelW - 3, panelY + 4, 0xFF4B4B4B);

        // Name input
        nameInput.render(graphics, canvasMouseX, canvasMouseY, partialTick);

        // Add button
        boolean addHovered = canvasMouseX >= addBtnX && canvasMouseX <= addBtnX + addBtnW
                && canvasMouseY >= addBtnY && canvasMouseY <= addBtnY + addBtnH;
        drawButton(graphics, addBtnX, addBtnY, addBtnW, addBtnH,
                MetkiConfigScreen.translateKey("metki.config.blocklist.add"), addHovered);

        // Scrollable list background
        graphics.fill(listX, listY, listX + listW, listY + listH, 0xAA101010);

        // Rebuilt each frame so joins, leaves and toggles show at once.
        List<DisplayEntry> displayList = buildDisplayList();
        int visibleCount = listH / ENTRY_HEIGHT;
        // Pulls the offset back after the list shrinks; e.g. 10 rows with 7 visible allows at most
        // 3.
        scrollOffset = Math.min(scrollOffset, Math.max(0, displayList.size() - visibleCount));
        long animationNow = System.nanoTime();
        // Capped at 0.1 s so a long pause does not make animations jump.
        float deltaSeconds = lastAnimationNanos == 0L ? 0f
                : Math.min(0.10f, (animationNow - lastAnimationNanos) / 1_000_000_000f);
        lastAnimationNanos = animationNow;

        // Scissor bounds are in screen pixels, so the list corners are converted back; this clips
        // the partly visible extra row.
        graphics.enableScissor(
                canvas.toScreenX(listX), canvas.toScreenY(listY),
                canvas.toScreenX(listX + listW), canvas.toScreenY(listY + listH));

        // One extra row is drawn: with a 264-high list, row 8 starts at 252 and shows 12 units
        // before clipping.
        for (int i = 0; i < visibleCount + 1; i++) {
            int idx = scrollOffset + i;
            if (idx >= displayList.size()) break;
            int entryY = listY + i * ENTRY_HEIGHT;
            if (entryY + ENTRY_HEIGHT < listY || entryY > listY + listH) continue;

            DisplayEntry entry = displayList.get(idx);
            boolean entryHovered = canvasMouseX >= listX && canvasMouseX <= listX + listW
                    && canvasMouseY >= entryY && canvasMouseY < entryY + ENTRY_HEIGHT;

            // Lowercase key, so differently cased spellings of one name share one animation value.
            String animationKey = entry.name.toLowerCase(Locale.ROOT);
            // A row seen for the first time starts at its target, so it appears without fading.
            float currentAnimationValue = blockedAnimation
                    .computeIfAbsent(animationKey, key -> entry.blocked ? 1f : 0f)
                    .floatValue();
            float targetAnimationValue = entry.blocked ? 1f : 0f;

            // Moves a share of the gap each frame; at 60 fps the factor is about 0.15, so 0 moves
            // to 0.15 on the first blocked frame.
            currentAnimationValue += (targetAnimationValue - currentAnimationValue)
                    * Math.min(1f, deltaSeconds * 9f);

            // Snaps to the target once within 0.002 so the value settles exactly.
            if (Math.abs(targetAnimationValue - currentAnimationValue) < 0.002f) {
                currentAnimationValue = targetAnimationValue;
            }

            blockedAnimation.put(animationKey, currentAnimationValue);

            int normalRowColor = entryHovered ? 0x99505050 : 0x55202020;
            int blockedRowColor = entryHovered ? 0x995A3030 : 0x55381818;
            // Value 0 gives the grey row colour, 1 the red one, with hover raising both.
            int rowColor = lerpColor(normalRowColor, blockedRowColor, currentAnimationValue);

            graphics.fill(listX, entryY, listX + listW, entryY + ENTRY_HEIGHT, rowColor);

            // Two-unit red stripe on the left edge whose alpha follows the animation value.
            if (currentAnimationValue > 0.01f) {
                graphics.fill(
                        listX,
                        entryY,
                        listX + 2,
                        entryY + ENTRY_HEIGHT - 1,
                        lerpColor(0x00FF5555, 0xFFFF5555, currentAnimationValue)
                );
            }

            // One-unit dark separator along each row's bottom edge.
            graphics.fill(listX, entryY + ENTRY_HEIGHT - 1, listX + listW, entryY + ENTRY_HEIGHT, 0xFF080808);

            // Skin head (8×8 face scaled to 24×24)
            ResourceLocation skin = getSkinTexture(entry.name);
            int headSize = 24;
            int headX = listX + 6;
            int headY = entryY + (ENTRY_HEIGHT - headSize) / 2;
            // Samples the 8x8 face at (8, 8) of the 64x64 skin, scaled to 24x24; headY = entryY +
            // 6 centres it.
            graphics.blit(skin, headX, headY, headSize, headSize, 8.0F, 8.0F, 8, 8, 64, 64);   // face
            // The 8x8 region at (40, 8) is the outer head layer, drawn over the face.
            graphics.blit(skin, headX, headY, headSize, headSize, 40.0F, 8.0F, 8, 8, 64, 64);   // second layer overlay

            // Offline names are grey; the animation shifts either colour toward red as the row
            // becomes blocked.
            int normalNameColor = entry.online ? 0xFFFFFFFF : 0xFF888888;
            int nameColor = lerpColor(normalNameColor, 0xFFFF5555, currentAnimationValue);

            graphics.drawString(font, entry.name,
                    headX + headSize + 8, entryY + 13, nameColor, true);

            // Block toggle button
            int btnW = 20, btnH = 20;
            // Same geometry as in mouseClicked; the two must stay in sync or clicks miss the drawn
            // toggle.
            int btnX = listX + listW - btnW - 8;
            int btnY = entryY + (ENTRY_HEIGHT - btnH) / 2;
            boolean btnHovered = canvasMouseX >= btnX && canvasMouseX <= btnX + btnW
                    && canvasMouseY >= btnY && canvasMouseY <= btnY + btnH;
            drawBlockToggle(graphics, btnX, btnY, btnW, btnH, btnHovered, currentAnimationValue);
        }

        graphics.disableScissor();

        // Scroll indicator
        if (displayList.size() > visibleCount && visibleCount > 0) {
            int scrollbarX = listX + listW - 3;
            int scrollbarH = Math.max(10, (listH * visibleCount) / displayList.size());
            int maxScroll = displayList.size() - visibleCount;
            int scrollbarY = listY + (maxScroll > 0
                    ? (int) ((listH - scrollbarH) * ((double) scrollOffset / maxScroll))
                    : 0);
            graphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF080808);
            graphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, 0xFF777777);
        }

        // Done button
        boolean doneHovered = canvasMouseX >= doneBtnX && canvasMouseX <= doneBtnX + doneBtnW
                && canvasMouseY >= doneBtnY && canvasMouseY <= doneBtnY + doneBtnH;
        drawButton(graphics, doneBtnX, doneBtnY, doneBtnW, doneBtnH,
                MetkiConfigScreen.translateKey("metki.config.button.done"), doneHovered);

        // Restores the pose pushed before the title, ending layout-coordinate drawing.
        graphics.pose().popPose();
    }

    /**
     * The label's top is (h - 8) / 2, 6 units down for a 20-high button; hover turns it yellowish.
     */
    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String label, boolean active) {
        g.blitSprite(active ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE, x, y, w, h);
        int tw = font.width(label);
        g.drawString(font, label, x + (w - tw) / 2, y + (h - 8) / 2,
                active ? 0xFFFFFFA0 : 0xFFE0E0E0, true);
    }

    /**
     * At 0 (not blocked) the symbol is a red plus turned 45 degrees into an X; at 1 (blocked) it
     * is an upright green plus, with colour and angle blending between.
     */
    private void drawBlockToggle(GuiGraphics g, int x, int y, int w, int h, boolean hovered, float animationValue) {
        int fill = lerpColor(0xE51A1414, 0xE5141A14, animationValue);
        int border = hovered ? 0xFFB8B8B8 : 0xFF555555;

        g.fill(x, y, x + w, y + h, 0xFF050505);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.fill(x + 2, y + 2, x + w - 2, y + 3, hovered ? 0x55666666 : 0x33333333);
        g.renderOutline(x, y, w, h, border);

        int symbol = lerpColor(0xFFFF5555, 0xFF55FF55, animationValue);
        float angle = 45f * (1f - animationValue);

        g.pose().pushPose();
        // Rotation is about the button centre, lifted to z 2 so the symbol sits over the button
        // fill.
        g.pose().translate(x + w / 2f, y + h / 2f, 2f);
        g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
        g.fill(-4, -1, 5, 2, symbol);
        g.fill(-1, -4, 2, 5, symbol);
        g.pose().popPose();
    }

    /**
     * Blends each 8-bit channel linearly with rounding after clamping t to 0..1; e.g. 0x00FF5555
     * to 0xFFFF5555 at 0.5 gives alpha 128, so 0x80FF5555.
     */
    private static int lerpColor(int from, int to, float animationValue) {
        float t = Math.max(0f, Math.min(1f, animationValue));

        // Unsigned shift keeps the alpha byte from sign-extending.
        int a = Math.round(((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
        int r = Math.round(((from >>> 16) & 0xFF) + (((to >>> 16) & 0xFF) - ((from >>> 16) & 0xFF)) * t);
        int g = Math.round(((from >>> 8) & 0xFF) + (((to >>> 8) & 0xFF) - ((from >>> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /* ------------------------------------------------------------------ input */

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Refreshed so hit tests match the current window even if no frame has been drawn since a
        // resize.
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        updateLayout();
        double canvasX = canvas.toCanvasX(mouseX);
        double canvasY = canvas.toCanvasY(mouseY);

        // Try input field
        if (nameInput != null && nameInput.mouseClicked(canvasX, canvasY, button)) {
            setFocused(nameInput);
            nameInput.setFocused(true);
            return true;
        }
        if (nameInput != null) nameInput.setFocused(false);

        // Add button
        if (button == 0 && canvasX >= addBtnX && canvasX <= addBtnX + addBtnW
                && canvasY >= addBtnY && canvasY <= addBtnY + addBtnH) {
            addPlayer();
            return true;
        }

        // Done button
        if (button == 0 && canvasX >= doneBtnX && canvasX <= doneBtnX + doneBtnW
                && canvasY >= doneBtnY && canvasY <= doneBtnY + doneBtnH) {
            // Edits are already in cfg, so leaving needs no extra save step here.
            Minecraft.getInstance().setScreen(parent);
            return true;
        }

        // List entry buttons
        List<DisplayEntry> displayList = buildDisplayList();
        int visibleCount = listH / ENTRY_HEIGHT;
        for (int i = 0; i < visibleCount + 1; i++) {
            int idx = scrollOffset + i;
            if (idx >= displayList.size()) break;
            int entryY = listY + i * ENTRY_HEIGHT;
            DisplayEntry entry = displayList.get(idx);

            int btnW = 20, btnH = 20;
            int btnX = listX + listW - btnW - 8;
            int btnY = entryY + (ENTRY_HEIGHT - btnH) / 2;

            if (canvasX >= btnX && canvasX <= btnX + btnW
                    && canvasY >= btnY && canvasY <= btnY + btnH && canvasY <= listY + listH) {
                if (entry.blocked) {
                    // Unblocking removes every case-insensitive match but does not bring back
                    // pings already dropped.
                    cfg.blockedPlayers.removeIf(n -> n.equalsIgnoreCase(entry.name));
                } else {
                    if (!cfg.blockedPlayers.contains(entry.name)) {
                        cfg.blockedPlayers.add(entry.name);
                    }
                    ClientPingManager.removePingsByAuthor(entry.name);
                }
                // The parent is told on both blocking and unblocking.
                notifyParentChanged();
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Uses the list bounds from the last render or click layout, as no updateLayout is done
        // here.
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        double canvasX = canvas.toCanvasX(mouseX);
        double canvasY = canvas.toCanvasY(mouseY);

        if (canvasX < listX || canvasX > listX + listW
                || canvasY < listY || canvasY > listY + listH) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        List<DisplayEntry> displayList = buildDisplayList();
        int visibleCount = listH / ENTRY_HEIGHT;
        int maxScroll = Math.max(0, displayList.size() - visibleCount);

        // One row per wheel notch; a positive scrollY moves toward the top of the list.
        if (scrollY > 0) scrollOffset = Math.max(0, scrollOffset - 1);
        else if (scrollY < 0) scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        return true;
    }

    @Override
    public void onClose() {
        // Escape and other closes go back to the parent just like Done.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter adds the typed name no matter which element has focus.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            addPlayer();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
