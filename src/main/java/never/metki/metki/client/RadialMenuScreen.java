/*
 * Shows a non-pausing radial menu for choosing a ping type or opening settings, laid out either as
 * four square slots (style 0) or as a wheel (style 1). Each render clamps the cursor, finds the
 * hovered sector, and runs a hold timer that opens a three-phrase submenu. It then eases every
 * animation value by frame time and draws the menu. Releasing the ping key, clicking a phrase or
 * pressing 1–3 hands the type and optional phrase text to the callback, then starts a 150 ms fade.
 * When the fade ends, render switches to the game or the config screen. Movement keys are tracked
 * throughout so the player can keep moving while the menu is open.
 */
package never.metki.metki.client;

import com.mojang.blaze3d.platform.Lighting;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.client.config.layout.RadialCanvas;

public class RadialMenuScreen extends Screen {

    /**
     * Receives the chosen type and the chat text, which is empty when no phrase was picked.
     */
    public interface PingTriggerCallback {
        void onTrigger(PingType type, String chatMessage);
    }

    private final PingTriggerCallback callback;
    /**
     * Logical selection sent by triggerSelectedPing; null when nothing or only the settings slot
     * is hovered.
     */
    private PingType selectedType = null;
    private boolean settingsHovered = false;
    private long initTime = 0;
    /**
     * Indexed 0 LOOK, 1 ALERT, 2 DANGER, 3 settings; each entry is eased toward 1 while that slot
     * is hovered and toward 0 otherwise.
     */
    private final float[] hoverProgress = new float[4];
    /**
     * Eased toward 1 whenever any slot is hovered; the slot icons use it to dim the slots that are
     * not hovered.
     */
    private float focusProgress;
    private float cancelHoverProgress;
    /**
     * Set by init so the first render warps the OS cursor to the menu centre.
     */
    private boolean cursorNeedsCentering = true;
    private long lastRenderTime = 0;
    private static final long CLOSE_ANIMATION_MS = 150L;
    private static final float TEXT_OPACITY_CUTOFF = 0.04F;
    /**
     * While true, input is consumed, hover and submenu easing stop, and render counts down to
     * finishClose.
     */
    private boolean closing;
    private long closeStartedAt;
    private CloseDestination closeDestination = CloseDestination.GAME;
    /**
     * Identity set of the movement mappings this screen has marked down; the boolean results of
     * add and remove decide whether setDown runs, so each press or release is applied once.
     */
    private final Set<KeyMapping> heldMovementKeys =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private enum CloseDestination {
        GAME,
        SETTINGS
    }

    /**
     * Together with hoverStartTime, forms the hold timer that opens the phrase submenu after the
     * same type stays selected long enough.
     */
    private PingType lastHoveredType = null;
    /**
     * Survives leaving the submenu so the cards can fade out; cleared once submenuAnimProgress
     * snaps to 0.
     */
    private PingType submenuVisualType = null;
    private long hoverStartTime = 0;
    private boolean inSubmenu = false;
    private float submenuAnimProgress = 0f;
    /**
     * Eased toward the chosen phrase index, or toward 1 (the middle card) when none is chosen;
     * only the wheel renderer reads it.
     */
    private float phraseSlotPosition = 1.0f;
    /**
     * -1 means no phrase; 0 to 2 index the three phrase cards.
     */
    private int selectedSubOption = -1;
    /**
     * Keeps the last highlighted card while the submenu fades out.
     */
    private int submenuVisualSelectedSubOption = -1;

    protected RadialMenuScreen(PingTriggerCallback callback) {
        super(Component.literal("Radial Menu"));
        this.callback = callback;
    }

    @Override
    protected void init() {
        // The open animation is timed from initTime, and lastRenderTime seeds the first frame's
        // deltaTime.
        initTime = System.currentTimeMillis();
        lastRenderTime = System.currentTimeMillis();
        cursorNeedsCentering = true;
        super.init();
        // Movement keys already held when the screen opens are registered and marked down, so
        // movement continues under the menu.
        restoreHeldMovementKeys();
    }

    @Override
    public void onClose() {
        // Only starts the fade; the screen is actually replaced in finishClose, which render calls
        // once CLOSE_ANIMATION_MS has passed.
        beginClose(CloseDestination.GAME);
    }

    private void beginClose(CloseDestination destination) {
        // The first destination wins, so a later call, such as the key release after a settings
        // click, cannot restart the fade or change where it leads.
        if (closing) return;
        closing = true;
        closeStartedAt = System.currentTimeMillis();
        closeDestination = destination;
    }

    private void finishClose() {
        // The config screen receives this menu as its parent; any other destination falls through
        // to the normal screen close.
        if (closeDestination == CloseDestination.SETTINGS) {
            minecraft.setScreen(new MetkiConfigScreen(this));
            return;
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {}

    // Смещения карточек фраз относительно выбранного слота
    private int[][] getSubmenuOffsets(PingType type, int cardWidth, int slotSize) {
        // ALERT cards sit in a row above the slot, while LOOK and DANGER cards stack vertically at
        // -20, 0 and 20 to the right or left. With card width 112 and slot size 40 the side offset
        // is 56 + 20 + 9 = 85. For ALERT, width 82 gives a step of 86 and a y offset of -(20 + 8 +
        // 30) = -58. Any other type gets all-zero offsets.
        final int gap = 9;
        if (type == PingType.ALERT) {
            int step = cardWidth + 4; 
            int yOffset = -(slotSize / 2 + 8 + 30); 
            return new int[][] { {-step, yOffset}, {0, yOffset}, {step, yOffset} };
        } else if (type == PingType.LOOK) {
            int xOffset = (cardWidth / 2) + (slotSize / 2) + gap;
            return new int[][] { {xOffset, -20}, {xOffset, 0}, {xOffset, 20} };
        } else if (type == PingType.DANGER) {
            int xOffset = -((cardWidth / 2) + (slotSize / 2) + gap);
            return new int[][] { {xOffset, -20}, {xOffset, 0}, {xOffset, 20} };
        }
        return new int[][] { {0,0}, {0,0}, {0,0} };
    }

    /**
     * Reads the configured accent colour for the three ping types and falls back to opaque white.
     */
    private int getPingAccentColor(PingType type) {
        MetkiConfig config = MetkiConfig.get();
        if (type == PingType.ALERT) return config.colorAlert;
        if (type == PingType.DANGER) return config.colorDanger;
        if (type == PingType.LOOK) return config.colorLook;
        return 0xFFFFFFFF;
    }

    /**
     * Text for a quick phrase - resolves config variant to translation key.
     */
    static String quickChatText(PingType type, int index) {
        MetkiConfig cfg = MetkiConfig.get();
        String key = "";

        // The index selects a configured slot, and the stored value picks the phrase variant; an
        // index outside the array is used as the variant directly. For example, alertPhrases {2,
        // 0, 1} with index 0 gives the key "metki.quickchat.alert.2".
        int phraseIdx = index;
        if (type == PingType.ALERT) {
            if (index >= 0 && index < cfg.alertPhrases.length) {
                phraseIdx = cfg.alertPhrases[index];
            }
            key = "metki.quickchat.alert." + phraseIdx;
        } else if (type == PingType.DANGER) {
            if (index >= 0 && index < cfg.dangerPhrases.length) {
                phraseIdx = cfg.dangerPhrases[index];
            }
            key = "metki.quickchat.danger." + phraseIdx;
        } else if (type == PingType.LOOK) {
            if (index >= 0 && index < cfg.lookPhrases.length) {
                phraseIdx = cfg.lookPhrases[index];
            }
            key = "metki.quickchat.look." + phraseIdx;
        }

        // A type other than the three ping types leaves the key empty and yields an empty string.
        if (!key.isEmpty()) return MetkiConfigScreen.translateKey(key);
        return "";
    }

    /**
     * Phrase card with colored left bar, number and ellipsized text.
     * Fades with its visibility.
     */
    private void drawPhraseOption(GuiGraphics graphics, int cx, int cy, int width, int index, String phrase,
            boolean hovered, int accentColor, float visibility, float opacity) {
        // Visibility is smoothed first; the card is skipped when it is nearly invisible or when
        // its combined alpha falls below the text cutoff.
        float smoothVisibility = smoothStep(visibility);
        if (smoothVisibility <= 0.01f) return;
        float a = smoothVisibility * opacity;
        if (a <= TEXT_OPACITY_CUTOFF) return;

        // Card height 17 matches cardHeight in the classic hit test inside render.
        int height = 17;
        int left = cx - width / 2;
        int top = cy - height / 2;

        // Body + accent stripe
        graphics.fill(left - 1, top - 1, left + width + 1, top + height + 1, multiplyAlpha(0xFF000000, a));
        // A hovered card gets a darker body, and its top and bottom borders take the accent
        // colour.
        graphics.fill(left, top, left + width, top + height, multiplyAlpha(hovered ? 0xEE111111 : 0xDD494949, a));
        int border = hovered ? accentColor : 0xFF444444;
        graphics.fill(left, top, left + width, top + 1, multiplyAlpha(border, a));
        graphics.fill(left, top + height - 1, left + width, top + height, multiplyAlpha(border, a));
        graphics.fill(left, top, left + 2, top + height, multiplyAlpha(accentColor, a));

        String number = (index + 1) + ".";
        graphics.drawString(font, number, left + 6, top + 5, multiplyAlpha(accentColor, a), true);
        // The text starts 4 px after the number, and fitText gets the remaining width minus 5 px
        // of right padding.
        int textStartX = left + 6 + font.width(number) + 4;
        String visiblePhrase = fitText(phrase, width - (textStartX - left) - 5);
        graphics.drawString(font, visiblePhrase, textStartX, top + 5,
                multiplyAlpha(hovered ? accentColor : 0xFFFFFFFF, a), true);
    }

    /**
     * Scales the colour's existing alpha byte by the factor clamped to 0..1 and keeps RGB. For
     * example, 0xDD000000 at 0.5 gives round(221 × 0.5) = 111, which is 0x6F.
     */
    private static int multiplyAlpha(int color, float alpha) {
        int baseAlpha = (color >>> 24) & 0xFF;
        int finalAlpha = Math.round(baseAlpha * Math.max(0f, Math.min(1f, alpha)));
        return (finalAlpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Clamped smoothstep 3v² − 2v³: 0.5 maps to 0.5 and 0.25 to 0.15625, so fades start and end
     * gently.
     */
    private static float smoothStep(float value) {
        float v = Math.max(0f, Math.min(1f, value));
        return v * v * (3f - 2f * v);
    }

    /**
     * Visibility for a submenu phrase card. All cards share the same timeline;
     * {@code index} is unused.
     */
    private static float phraseCardProgress(float submenuAnimProgress, int index) {
        return Math.max(0f, Math.min(1f, submenuAnimProgress));
    }

    /**
     * Greedily grows a prefix while its width plus the next character and the ellipsis still fits
     * maxWidth. If even the ellipsis alone does not fit, the result is just "...".
     */
    private String fitText(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        StringBuilder visible = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (font.width(visible.toString() + text.charAt(i)) + ellipsisWidth > maxWidth) break;
            visible.append(text.charAt(i));
        }
        return visible + ellipsis;
    }

    private static final net.minecraft.resources.ResourceLocation WHEEL_LOOK = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("metki", "textures/gui/wheel_look.png");
    private static final net.minecraft.resources.ResourceLocation WHEEL_ALERT = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("metki", "textures/gui/wheel_alert.png");
    private static final net.minecraft.resources.ResourceLocation WHEEL_DANGER = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("metki", "textures/gui/wheel_danger.png");
    private static final net.minecraft.resources.ResourceLocation WHEEL_SETTINGS = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("metki", "textures/gui/wheel_settings.png");

    /**
     * progress raises the face alpha, dimProgress darkens the icon, and opacity multiplies every
     * fill and the icon alpha.
     */
    private void drawMinecraftSlot(GuiGraphics graphics, int slotCx, int slotCy, int size, net.minecraft.resources.ResourceLocation texture, boolean hovered, float dimProgress, float progress, int accentColor, float opacity) {
        int half = size / 2;
        int left = slotCx - half;
        int top = slotCy - half;

        // Opaque shadow rim, then a dark face whose alpha grows with hover progress.
        graphics.fill(left - 1, top - 1, left + size + 1, top + size + 1, multiplyAlpha(0xFF000000, opacity));
        // Face alpha runs from 0x88 to 0xBB as progress goes from 0 to 1; at progress 0.5 it is
        // (int) 161.5 = 0xA1.
        int alphaComponent = (int)(0x88 + (0x33 * progress));
        int finalBase = (alphaComponent << 24) | 0x0A0A0A;

        graphics.fill(left, top, left + size, top + size, multiplyAlpha(finalBase, opacity));

        int borderCol = hovered ? accentColor : 0xFF444444;
        graphics.fill(left, top, left + size, top + 1, multiplyAlpha(borderCol, opacity));
        graphics.fill(left, top + size - 1, left + size, top + size, multiplyAlpha(borderCol, opacity));
        graphics.fill(left, top, left + 1, top + size, multiplyAlpha(borderCol, opacity));
        graphics.fill(left + size - 1, top, left + size, top + size, multiplyAlpha(borderCol, opacity));

        if (hovered) {
            // A faint highlight along the inner top and left edges of a hovered slot.
            int glowCol = 0x22FFFFFF;
            graphics.fill(left+1, top+1, left+size-1, top+2, multiplyAlpha(glowCol, opacity));
            graphics.fill(left+1, top+1, left+2, top+size-1, multiplyAlpha(glowCol, opacity));
        }

        if (texture != null) {
            // Blending is enabled for the translucent icon; the depth test is turned off for both
            // blits and turned back on afterwards.
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();

            int iconSize = 24;
            int iconHalf = iconSize / 2;

            // Простая тень без лишних эффектов
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, 0.6F * opacity);
            graphics.pose().pushPose();
            graphics.pose().translate(slotCx, slotCy, 0.0F);
            graphics.blit(texture, -iconHalf + 1, -iconHalf + 1, iconSize, iconSize, 0.0F, 0.0F, 16, 16, 16, 16);
            graphics.pose().popPose();

            // Основная иконка
            float darkenFactor = 1.0F - (0.52F * Math.max(0f, Math.min(1f, dimProgress)));

            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(darkenFactor, darkenFactor, darkenFactor, opacity);
            graphics.pose().pushPose();
            graphics.pose().translate(slotCx, slotCy, 0.1F);
            graphics.blit(texture, -iconHalf, -iconHalf, iconSize, iconSize, 0.0F, 0.0F, 16, 16, 16, 16);
            graphics.pose().popPose();

            // Shader colour is global render state, so it is reset here to keep later draws from
            // inheriting the tint.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        Lighting.setupForFlatItems();

        final int cx = width / 2;
        final int cy = height / 2;
        MetkiConfig config = MetkiConfig.get();
        long now = System.currentTimeMillis();
        // Closing progress over 150 ms; at 75 ms it is 0.5. Once it reaches 1, the screen is
        // switched and nothing is drawn.
        float closeProgress = closing ? Math.min(1f, (now - closeStartedAt) / (float) CLOSE_ANIMATION_MS) : 0f;
        if (closing && closeProgress >= 1f) {
            finishClose();
            return;
        }
        float closeEase = smoothStep(closeProgress);
        // Layout is built in unscaled units, and cursor offsets are divided by this factor to
        // match.
        float uiScale = RadialCanvas.scale(width, height, config.settingsUiScale, config.radialMenuUsesSettingsSize);
        long elapsedOpen = System.currentTimeMillis() - initTime;
        // The open animation lasts 220 ms with cubic ease-out 1 − (1 − t)³, so t = 0.5 gives
        // 0.875. Multiplying by (1 − closeEase) fades everything out from its current level.
        float openProgress = Math.min(1f, elapsedOpen / 220.0f);
        float easeOut = 1f - (float)Math.pow(1f - openProgress, 3);
        float openEase = easeOut * (1f - closeEase);

        double dx = mouseX - cx;
        double dy = mouseY - cy;

        // On the first frame after init, the real cursor is moved to the centre and the offset is
        // treated as zero.
        if (cursorNeedsCentering) {
            setCursorFromGui(cx, cy);
            dx = 0;
            dy = 0;
            cursorNeedsCentering = false;
        }

        // Keeps the cursor within 132 × uiScale of the centre by moving the real cursor. At scale
        // 1, a pointer at offset (200, 0) is pulled back to (132, 0).
        double maxRadius = 132.0 * uiScale;
        double distRaw = Math.hypot(dx, dy);
        if (distRaw > maxRadius) {
             dx = (dx / distRaw) * maxRadius;
             dy = (dy / distRaw) * maxRadius;
            setCursorFromGui(cx + dx, cy + dy);
        }

        // Converts to unscaled layout space, because drawing is scaled around the centre below;
        // all hit tests use unscaled constants.
        double activeDx = dx / uiScale;
        double activeDy = dy / uiScale;
        double localMouseX = cx + activeDx;
        double localMouseY = cy + activeDy;
        double dist = Math.hypot(activeDx, activeDy);

        // Quick phrases are always on.
        boolean quickPhrasesEnabled = true;
        PingType hoveredType;
        // Sector 0 to 2 are LOOK, ALERT and DANGER, 3 is settings, and -1 is none.
        int hoveredSector = radialSectorAt(config.radialMenuStyle, activeDx, activeDy, dist);
        hoveredType = switch (hoveredSector) {
            case 0 -> PingType.LOOK;
            case 1 -> PingType.ALERT;
            case 2 -> PingType.DANGER;
            default -> null;
        };
        boolean hoveredSettings = hoveredSector == 3;

        // Leaving the allowed area exits the submenu and immediately adopts whatever is now
        // hovered. The wheel keeps the submenu only while the cursor stays in the same sector;
        // classic style allows the wider area that also covers the cards.
        if (!closing && quickPhrasesEnabled && inSubmenu) {
            boolean keepSubmenu;
            if (config.radialMenuStyle == 1) {
                keepSubmenu = hoveredType == selectedType;
            } else {
                keepSubmenu = isInsideClassicSubmenuRegion(selectedType, activeDx, activeDy);
            }
            if (!keepSubmenu) {
                inSubmenu = false;
                selectedSubOption = -1;
                selectedType = hoveredType;
                settingsHovered = hoveredSettings;
            }
        }

        if (!closing && !inSubmenu) {
            // For the first 20% of the open animation (44 ms) nothing can be selected, so the
            // cursor's starting position cannot pick a slot.
            if (openProgress < 0.2f) { selectedType = null; settingsHovered = false; }
            else { selectedType = hoveredType; settingsHovered = hoveredSettings; }
        }

        // Seconds since the last frame feed easing of the form x += (target − x) × min(1, dt × k).
        // At dt 0.016 and k 18, each frame closes 28.8% of the remaining gap.
        float deltaTime = (lastRenderTime == 0) ? 0.016f : (now - lastRenderTime) / 1000.0f;
        lastRenderTime = now;

        // Both sizes are 40, so the interpolated slot sizes below stay at 40.
        float baseSlotSize = 40.0f;
        float hoveredSlotSize = 40.0f;

        // Changing the selected type restarts the hold timer and leaves the submenu; holding the
        // same type for quickPhraseHoldMillis opens it. Hovering settings or nothing resets the
        // timer.
        if (!closing && quickPhrasesEnabled && selectedType != null) {
            if (selectedType != lastHoveredType) {
                lastHoveredType = selectedType;
                hoverStartTime = now;
                inSubmenu = false;
                selectedSubOption = -1;
            } else if (!inSubmenu) {
                long holdDuration = config.quickPhraseHoldMillis();
                long timeHovered = now - hoverStartTime;
                if (timeHovered >= holdDuration) {
                    inSubmenu = true;
                }
            }
        } else if (!closing) {
            lastHoveredType = null;
            hoverStartTime = 0;
            inSubmenu = false;
        }

        if (inSubmenu && selectedType != null) {
            // Remembers which submenu to draw so it can keep fading after the selection moves
            // away.
            submenuVisualType = selectedType;
        }

        if (!closing) {
            if (inSubmenu) {
                // The submenu opens at rate 14 and closes at rate 18, then snaps to 0 below 0.01
                // and clears its visual state.
                submenuAnimProgress += (1.0f - submenuAnimProgress) * Math.min(1.0f, deltaTime * 14f);
            } else {
                submenuAnimProgress += (0.0f - submenuAnimProgress) * Math.min(1.0f, deltaTime * 18f);
                if (submenuAnimProgress < 0.01f) {
                    submenuAnimProgress = 0f;
                    submenuVisualType = null;
                    submenuVisualSelectedSubOption = -1;
                }
            }
        }

        PingType animationSelectedType = selectedType;
        if (!closing) {
            // Slot order matches hoverProgress: 0 LOOK, 1 ALERT, 2 DANGER, 3 settings.
            for (int i = 0; i < 4; i++) {
                boolean isHovered = (i == 0 && animationSelectedType == PingType.LOOK) ||
                                (i == 1 && animationSelectedType == PingType.ALERT) ||
                                (i == 2 && animationSelectedType == PingType.DANGER) ||
                                (i == 3 && settingsHovered);
                float target = isHovered ? 1.0f : 0.0f;
                hoverProgress[i] += (target - hoverProgress[i]) * Math.min(1.0f, deltaTime * 18f);
            }

            float focusTarget = (animationSelectedType == null && !settingsHovered) ? 0.0f : 1.0f;
            focusProgress += (focusTarget - focusProgress) * Math.min(1.0f, deltaTime * 12f);
        }

        // Slot centres sit 46 units from the centre, matching slotDistance in radialSectorAt.
        int baseDist = 46;
        float pRight = hoverProgress[0]; int sizeRight = (int)(baseSlotSize + (hoveredSlotSize - baseSlotSize) * pRight); int distRight = baseDist;
        float pUp    = hoverProgress[1]; int sizeUp    = (int)(baseSlotSize + (hoveredSlotSize - baseSlotSize) * pUp);    int distUp    = baseDist;
        float pLeft  = hoverProgress[2]; int sizeLeft  = (int)(baseSlotSize + (hoveredSlotSize - baseSlotSize) * pLeft);  int distLeft  = baseDist;
        float pDown  = hoverProgress[3]; int sizeDown  = (int)(baseSlotSize + (hoveredSlotSize - baseSlotSize) * pDown);  int distDown  = baseDist;

        if (!closing && config.radialMenuStyle == 1) {
            if (inSubmenu && selectedType != null) {
                // In the wheel style the phrase follows the cursor's angle within the sector
                // rather than a card rectangle.
                selectedSubOption = wheelPhraseIndex(selectedType, activeDx, activeDy);
            }
        }

        if (!closing && inSubmenu) {
            float targetPhrasePos = selectedSubOption >= 0 ? selectedSubOption : 1.0f;
            phraseSlotPosition += (targetPhrasePos - phraseSlotPosition) * Math.min(1.0f, deltaTime * 9f);
        }

        // While the submenu is open, the current phrase choice is copied so the fade-out can still
        // show it.
        if (inSubmenu) submenuVisualSelectedSubOption = selectedSubOption;
        PingType visualSelectedType = selectedType;
        int visualSelectedSubOption = inSubmenu ? selectedSubOption : submenuVisualSelectedSubOption;

        // Scales around the screen centre (translate, scale, translate back), so everything below
        // is drawn in unscaled coordinates around cx and cy.
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 0);
        graphics.pose().scale(uiScale, uiScale, 1);
        graphics.pose().translate(-cx, -cy, 0);

        if (config.radialMenuStyle == 1) {
            // The cancel hub lights up when the cursor is within the hub radius plus 2 and the
            // menu is at least half open.
            boolean cancelHovered = dist <= RadialMenuVisuals.hubRadius(74) + 2 && openProgress >= 0.5F;
            float cancelTarget = cancelHovered ? 1f : 0f;
            if (!closing) cancelHoverProgress += (cancelTarget - cancelHoverProgress) * Math.min(1f, deltaTime * 14f);
            RadialMenuVisuals.drawWheel(graphics, cx, cy, 74,
                    focusProgress, hoverProgress, cancelHoverProgress, config, openEase);
            if (submenuVisualType != null && submenuAnimProgress > 0.01f) {
                String[] phrases = new String[] {
                    quickChatText(submenuVisualType, 0),
                    quickChatText(submenuVisualType, 1),
                    quickChatText(submenuVisualType, 2)
                };
                RadialMenuVisuals.drawWheelPhrases(graphics, cx, cy, 74,
                        submenuVisualType, visualSelectedSubOption, submenuAnimProgress, phraseSlotPosition,
                        phrases, getPingAccentColor(submenuVisualType), openEase);
            }
        } else {
            // LOOK Ping (Справа)
            drawMinecraftSlot(graphics, cx + distRight, cy, sizeRight, WHEEL_LOOK, visualSelectedType == PingType.LOOK, focusProgress * (1.0f - pRight), pRight, config.colorLook, openEase);
            // ALERT Ping (Сверху)
            drawMinecraftSlot(graphics, cx, cy - distUp, sizeUp, WHEEL_ALERT, visualSelectedType == PingType.ALERT, focusProgress * (1.0f - pUp), pUp, config.colorAlert, openEase);
            // DANGER Ping (Слева)
            drawMinecraftSlot(graphics, cx - distLeft, cy, sizeLeft, WHEEL_DANGER, visualSelectedType == PingType.DANGER, focusProgress * (1.0f - pLeft), pLeft, config.colorDanger, openEase);
            // SETTINGS (Снизу)
            drawMinecraftSlot(graphics, cx, cy + distDown, sizeDown, WHEEL_SETTINGS, settingsHovered, focusProgress * (1.0f - pDown), pDown, 0xFFFFFFFF, openEase);
        }

        // QUICK PHRASE SUBMENUS (classic mode only)
        if (config.radialMenuStyle == 0 && submenuVisualType != null && submenuAnimProgress > 0.01f) {
            PingType renderedSubmenuType = submenuVisualType;
            int sx = cx, sy = cy;
            // Cards are anchored at the centre of the slot whose submenu is shown.
            if (renderedSubmenuType == PingType.ALERT) { sy = cy - distUp; }
            else if (renderedSubmenuType == PingType.LOOK) { sx = cx + distRight; }
            else if (renderedSubmenuType == PingType.DANGER) { sx = cx - distLeft; }

            // ALERT cards are narrower because its three cards sit side by side.
            int cardWidth = renderedSubmenuType == PingType.ALERT ? 82 : 112;
            int cardHeight = 17;
            int selectedSlotSize = renderedSubmenuType == PingType.ALERT ? sizeUp
                : renderedSubmenuType == PingType.LOOK ? sizeRight : sizeLeft;
            int[][] offsets = getSubmenuOffsets(renderedSubmenuType, cardWidth, selectedSlotSize);
            int accentColor = getPingAccentColor(renderedSubmenuType);

            if (!closing) {
                // The classic hit test is redone from scratch each frame, so moving off every card
                // clears the choice.
                selectedSubOption = -1;
            }

            if (!closing && inSubmenu) {
                for (int i = 0; i < 3; i++) {
                    phraseCardProgress(submenuAnimProgress, i);
                    int ox = sx + offsets[i][0];
                    int oy = sy + offsets[i][1];
                    // Rectangles are tested in unscaled space. Cards never overlap: ALERT cards
                    // are 86 apart with width 82, and side cards are 20 apart with height 17.
                    if (Math.abs(localMouseX - ox) <= cardWidth / 2.0 && Math.abs(localMouseY - oy) <= cardHeight / 2.0) {
                        selectedSubOption = i;
                    }
                }
                submenuVisualSelectedSubOption = selectedSubOption;
            }

            for (int i = 0; i < 3; i++) {
                float cardProgress = phraseCardProgress(submenuAnimProgress, i);
                int ox = sx + offsets[i][0];
                int oy = sy + offsets[i][1];
                // Highlights the live choice, or the remembered one during fade-out.
                boolean isSubHovered = (inSubmenu ? selectedSubOption : submenuVisualSelectedSubOption) == i;
                drawPhraseOption(graphics, ox, oy, cardWidth, i, quickChatText(renderedSubmenuType, i), isSubHovered, accentColor, cardProgress, openEase);
            }
        }

        // CENTER LABEL
        if (openEase > TEXT_OPACITY_CUTOFF && config.radialMenuStyle == 0) {
            float labelOpacity = openEase;
            String translatedLabel = MetkiConfigScreen.translateKey("metki.radial.select_ping");
            int labelColor = 0xFFFFFFFF;

            // Priority order is the submenu prompt, then the hovered ping name in its colour, then
            // the settings label, then the default prompt.
            if (quickPhrasesEnabled && inSubmenu && submenuVisualType != null) {
                translatedLabel = MetkiConfigScreen.translateKey("metki.radial.select_msg");
                labelColor = getPingAccentColor(submenuVisualType);
            } else if (visualSelectedType != null) {
                switch (visualSelectedType) {
                    case ALERT -> { translatedLabel = MetkiConfigScreen.translateKey("metki.ping.type.alert"); labelColor = config.colorAlert; }
                    case DANGER -> { translatedLabel = MetkiConfigScreen.translateKey("metki.ping.type.danger"); labelColor = config.colorDanger; }
                    case LOOK -> { translatedLabel = MetkiConfigScreen.translateKey("metki.ping.type.look"); labelColor = config.colorLook; }
                }
            } else if (settingsHovered) {
                translatedLabel = MetkiConfigScreen.translateKey("metki.radial.settings");
            }
            
            graphics.pose().pushPose();
            graphics.pose().translate(0, 0, 200); // Enforce rendering on top

            int labelW = font.width(translatedLabel);
            int maxLabelW = 70;
            // Labels wider than 70 px are shrunk. A 140 px label gets scale 0.5, its top moves to
            // cy − 2, and the backing box spans 70 px plus 4 px of padding on each side.
            float scaleFactor = labelW > maxLabelW ? (float) maxLabelW / labelW : 1.0f;
            int scaledW = (int) (labelW * scaleFactor);
            int labelY = cy - (int)(4.0f * scaleFactor);

            graphics.fill(cx - scaledW / 2 - 4, labelY - 3, cx + scaledW / 2 + 4, labelY + (int)(11.0f * scaleFactor), multiplyAlpha(0xDD000000, labelOpacity));
            
            graphics.pose().pushPose();
            graphics.pose().translate(cx, labelY, 0);
            graphics.pose().scale(scaleFactor, scaleFactor, 1.0f);
            graphics.drawString(font, translatedLabel, -labelW / 2, 0, multiplyAlpha(labelColor, labelOpacity), true);
            graphics.pose().popPose();

            graphics.pose().popPose();
        }

        // Pops the UI-scale transform before super.render, so inherited widgets draw unscaled.
        graphics.pose().popPose();
        super.render(graphics, mouseX, mouseY, delta);
    }

    /**
     * Converts GUI coordinates to window pixels by the window-to-GUI size ratio; with GUI width
     * 480 and window width 1920, x is multiplied by 4. It skips the move when the client is null
     * or the size is zero, which avoids division by zero.
     */
    private void setCursorFromGui(double guiX, double guiY) {
        if (minecraft == null) return;
        if (width <= 0 || height <= 0) return;
        double windowX = guiX * minecraft.getWindow().getScreenWidth() / width;
        double windowY = guiY * minecraft.getWindow().getScreenHeight() / height;
        org.lwjgl.glfw.GLFW.glfwSetCursorPos(minecraft.getWindow().getWindow(), windowX, windowY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are swallowed once the fade has started.
        if (closing) return true;
        if (button == 0) {
            if (settingsHovered) {
                this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                beginClose(CloseDestination.SETTINGS);
                return true;
            }
            // A phrase click sets preventPingOnRelease, so the ping-key release handler skips
            // triggerSelectedPing and does not send a second ping.
            if (inSubmenu && selectedSubOption != -1) {
                PingKeybindings.preventPingOnRelease = true;
                triggerSelectedPing();
                this.onClose();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Walk directions, jump, sneak and sprint; a new array is built on each call.
     */
    private KeyMapping[] movementKeys() {
        return new KeyMapping[] {
            minecraft.options.keyUp,
            minecraft.options.keyDown,
            minecraft.options.keyLeft,
            minecraft.options.keyRight,
            minecraft.options.keyJump,
            minecraft.options.keyShift,
            minecraft.options.keySprint
        };
    }

    private void restoreHeldMovementKeys() {
        long window = minecraft.getWindow().getWindow();
        for (KeyMapping mapping : movementKeys()) {
            if (isPhysicallyDown(mapping, window)) {
                heldMovementKeys.add(mapping);
                // Toggle-mode sneak and sprint are recorded as held but not set down.
                if (!usesToggleMode(mapping)) mapping.setDown(true);
            }
        }
    }

    private boolean isPhysicallyDown(KeyMapping mapping, long window) {
        // Scans GLFW key codes 32 to 348 for the first one the mapping matches, by key code or,
        // when a valid scancode exists, by scancode alone, and returns that key's state. A binding
        // that matches no keyboard key yields false.
        for (int keyCode = 32; keyCode <= 348; keyCode++) {
            int scanCode = org.lwjgl.glfw.GLFW.glfwGetKeyScancode(keyCode);
            boolean matches = mapping.matches(keyCode, scanCode)
                    || scanCode >= 0 && mapping.matches(-1, scanCode);
            if (matches) return org.lwjgl.glfw.GLFW.glfwGetKey(window, keyCode) != 0;
        }
        return false;
    }

    private boolean usesToggleMode(KeyMapping mapping) {
        // Sneak counts as toggle mode only when toggle crouch is on; sprint only when toggle
        // sprint is on.
        return mapping == minecraft.options.keyShift && minecraft.options.toggleCrouch().get()
                || mapping == minecraft.options.keySprint && minecraft.options.toggleSprint().get();
    }

    /**
     * Returns true if any movement mapping matched, so the caller can consume the event even when
     * the held state did not change, for example on key repeat.
     */
    private boolean updateMovementKey(int keyCode, int scanCode, boolean down) {
        boolean matched = false;
        for (KeyMapping mapping : movementKeys()) {
            if (mapping.matches(keyCode, scanCode)) {
                matched = true;
                boolean changed = down ? heldMovementKeys.add(mapping) : heldMovementKeys.remove(mapping);
                if (changed) mapping.setDown(down);
            }
        }
        return matched;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Movement is handled before the closing check, so held keys stay accurate during the
        // fade.
        if (updateMovementKey(keyCode, scanCode, true)) return true;
        if (closing) return true;
        boolean quickPhrasesEnabled = true;
        // The L key opens the submenu at once without waiting for the hold timer.
        if (quickPhrasesEnabled && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_L && selectedType != null && !inSubmenu) {
            inSubmenu = true;
            return true;
        }
        // Keys 1 to 3, on the main row or the keypad, pick phrase 0 to 2 directly and send it.
        // Setting inSubmenu makes triggerSelectedPing include the phrase even if the submenu was
        // never shown.
        if (quickPhrasesEnabled && selectedType != null) {
            int numIndex = -1;
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_1 || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_1) numIndex = 0;
            else if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_2 || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_2) numIndex = 1;
            else if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_3 || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_3) numIndex = 2;
            if (numIndex != -1) {
                inSubmenu = true;
                selectedSubOption = numIndex;
                PingKeybindings.preventPingOnRelease = true;
                triggerSelectedPing();
                this.onClose();
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Movement release is processed even while closing, so a key let go during the fade is not
        // left marked down.
        boolean movementReleased = updateMovementKey(keyCode, scanCode, false);
        if (closing) return true;
        // Releasing the ping key commits the choice: settings opens the config screen; otherwise
        // the ping is sent unless a click or number key already sent it. In both cases the fade
        // starts.
        if (PingKeybindings.isPingKey(keyCode)) {
            if (settingsHovered) {
                this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                beginClose(CloseDestination.SETTINGS);
                return true;
            }
            if (!PingKeybindings.preventPingOnRelease) triggerSelectedPing();
            this.onClose();
            return true;
        }
        if (movementReleased) return true;
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    /**
     * Does nothing when no type is selected, for example with the cursor at the centre. Phrase
     * text is attached only when the submenu is open with a phrase chosen.
     */
    private void triggerSelectedPing() {
        if (selectedType != null) {
            String chatMsg = "";
            if (inSubmenu && selectedSubOption != -1) {
                chatMsg = quickChatText(selectedType, selectedSubOption);
            }
            callback.onTrigger(selectedType, chatMsg);
        }
    }

    /**
     * Angles use screen coordinates with y pointing down, so ALERT's centre is −90°. The offset
     * from the sector centre is wrapped to (−180, 180], clamped to ±45°, and split into three 30°
     * bins. For LOOK with dx 10 and dy 5, the angle is 26.57°, and (26.57 + 45) / 30 = 2.38 gives
     * index 2.
     */
    static int wheelPhraseIndex(PingType type, double dx, double dy) {
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        double center = switch (type) {
            case ALERT -> -90.0;
            case DANGER -> 180.0;
            case LOOK -> 0.0;
            default -> 0.0;
        };
        double relative = angle - center;
        while (relative <= -180.0) relative += 360.0;
        while (relative > 180.0) relative -= 360.0;
        relative = Math.max(-44.999, Math.min(44.999, relative));
        return Math.max(0, Math.min(2, (int)((relative + 45.0) / 30.0)));
    }

    private static int radialSectorAt(int style, double dx, double dy, double distance) {
        // Classic style tests four 44 × 44 boxes centred 46 units out in each direction. For
        // example, dx 50 and dy −10 lie within 22 of (46, 0) and give 0, LOOK.
        if (style == 0) {
            int slotDistance = 46;
            int halfHitbox = 22;
            if (Math.abs(dx - slotDistance) <= halfHitbox && Math.abs(dy) <= halfHitbox) return 0;
            if (Math.abs(dx) <= halfHitbox && Math.abs(dy + slotDistance) <= halfHitbox) return 1;
            if (Math.abs(dx + slotDistance) <= halfHitbox && Math.abs(dy) <= halfHitbox) return 2;
            if (Math.abs(dx) <= halfHitbox && Math.abs(dy - slotDistance) <= halfHitbox) return 3;
            return -1;
        }
        // Wheel style accepts only the ring between the hub radius plus 2 and 76 units.
        int innerRadius = RadialMenuVisuals.hubRadius(74) + 2;
        if (distance < innerRadius || distance > 76.0) return -1;
        // Negating dy makes angles run counter-clockwise with up at 90°; the quadrant centred on
        // 0°/360° falls through to LOOK.
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) angle += 360.0;
        if (angle > 45 && angle <= 135) return 1;   // ALERT
        if (angle > 135 && angle <= 225) return 2;  // DANGER
        if (angle > 225 && angle <= 315) return 3;  // SETTINGS
        return 0;                                   // LOOK
    }

    private static boolean isInsideClassicSubmenuRegion(PingType type, double dx, double dy) {
        // Each region covers the slot and its cards. LOOK cards span x 46 + 85 ± 56 = 75..187 and
        // y ±28.5, inside 22..190 and ±32. ALERT cards span y −104 ± 8.5 and x ±127, inside
        // −116..−22 and ±132. DANGER mirrors LOOK.
        if (type == PingType.LOOK) return dx >= 22 && dx <= 190 && Math.abs(dy) <= 32;
        if (type == PingType.DANGER) return dx <= -22 && dx >= -190 && Math.abs(dy) <= 32;
        if (type == PingType.ALERT) return Math.abs(dx) <= 132 && dy >= -116 && dy <= -22;
        return false;
    }
}
