/*
 * Draws a live side-by-side preview of two radial menu styles: a classic layout on the left and a
 * wheel on the right. In first-choice mode it also lets the player pick one style and save it to
 * the config. Each render maps the mouse into a scaled virtual canvas and lays out both previews.
 * It then finds the hovered sector, runs hover timers that open a three-phrase submenu after the
 * configured hold time, eases every animation value by frame time and draws through
 * RadialMenuVisuals. mouseClicked hit-tests against the card and confirm rectangles that render
 * stored for the last frame.
 */
package never.metki.metki.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.client.config.layout.VirtualCanvas;

import org.lwjgl.glfw.GLFW;

public final class RadialShowcaseScreen extends Screen {
    private static final ResourceLocation BUTTON = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation BUTTON_HOVERED = ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    private final Screen parent;
    private final MetkiConfig config;
    /**
     * Set only through the firstChoice factory. It switches the background, the layout, cursor
     * hiding and what clicks do.
     */
    private final boolean firstChoice;
    /**
     * Recomputed at the start of both render and mouseClicked, so both convert mouse coordinates
     * with the same size and scale.
     */
    private final VirtualCanvas canvas = new VirtualCanvas();
    /**
     * Animation values kept in 0..1 and eased toward a target each frame, scaled by elapsed time.
     */
    private float cancelProgress;
    private float classicFocusProgress;
    private float wheelFocusProgress;
    /**
     * Per-sector highlight progress, indexed by the 0..3 sector numbers that sectorAt returns.
     */
    private final float[] classicSelectionProgress = new float[4];
    private final float[] wheelSelectionProgress = new float[4];
    /**
     * -1 means no sector is being timed; the start time is reset whenever the hovered sector
     * changes.
     */
    private int classicHoveredSector = -1;
    private long classicHoverStartMillis;
    /**
     * The live type is cleared as soon as the submenu closes. The visual type keeps the last value
     * so the phrase cards can fade out, and it is cleared only once progress drops below 0.01.
     */
    private PingType classicSubmenuType;
    private PingType classicSubmenuVisualType;
    private float classicSubmenuProgress;
    private int classicSelectedPhrase = -1;
    private int classicVisualSelectedPhrase = -1;
    private int wheelHoveredSector = -1;
    private long wheelHoverStartMillis;
    private PingType wheelSubmenuType;
    private PingType wheelSubmenuVisualType;
    private float wheelSubmenuProgress;
    /**
     * Animated float position of the wheel phrase highlight. It eases toward the selected index
     * and starts on the middle phrase, 1.
     */
    private float wheelPhraseSlot = 1.0F;
    private int wheelSelectedPhrase = -1;
    private int wheelVisualSelectedPhrase = -1;
    /**
     * 0 means no frame has been drawn yet, so the first frame uses a fixed 0.016 s step.
     */
    private long lastFrameNanos;
    private boolean cursorHidden;
    /**
     * -1 means nothing chosen, 0 means classic, 1 means wheel. On confirm it is copied into
     * config.radialMenuStyle.
     */
    private int selectedStyle = -1;
    /**
     * Canvas-space rectangles written by render in first-choice mode and read back by
     * mouseClicked.
     */
    private int classicCardX;
    private int wheelCardX;
    private int choiceCardY;
    private int choiceCardWidth;
    private int choiceCardHeight;
    private int confirmX;
    private int confirmY;
    private int confirmWidth;

    /**
     * Normal showcase; closing or Back returns to parent.
     */
    public RadialShowcaseScreen(Screen parent, MetkiConfig config) {
        this(parent, config, false);
    }

    private RadialShowcaseScreen(Screen parent, MetkiConfig config, boolean firstChoice) {
        super(Component.literal("Radial Menu Showcase"));
        this.parent = parent;
        this.config = config;
        this.firstChoice = firstChoice;
    }

    /**
     * No parent screen is kept, so confirming or closing sets the screen to null.
     */
    public static RadialShowcaseScreen firstChoice(MetkiConfig config) {
        return new RadialShowcaseScreen(null, config, true);
    }

    @Override
    protected void init() {
        super.init();
        // Hides the system cursor only in normal mode. cursorHidden records this so removed can
        // restore it.
        if (!firstChoice && minecraft != null) {
            GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);
            cursorHidden = true;
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Must run before the coordinate conversions so they use the current window size and UI
        // scale.
        canvas.update(width, height, config.settingsUiScale);
        int canvasMouseX = (int) Math.round(canvas.toCanvasX(mouseX));
        int canvasMouseY = (int) Math.round(canvas.toCanvasY(mouseY));
        // Drawn before the pose transform so it covers the full window, not only the canvas area.
        graphics.fill(0, 0, width, height, firstChoice ? 0xC4000000 : 0xFF00B140);
        graphics.pose().pushPose();
        // Translate, then scale, so canvas units map onto the screen; the matching popPose is at
        // the end of render.
        graphics.pose().translate(canvas.x(), canvas.y(), 0.0F);
        graphics.pose().scale(canvas.scale(), canvas.scale(), 1.0F);
        int leftCenterX;
        int rightCenterX;
        int centerY;
        int classicDistance;
        int classicSlotSize;
        int wheelRadius;
        if (firstChoice) {
            String title = MetkiConfigScreen.translateKey("metki.radial_chooser.title");
            String subtitle = MetkiConfigScreen.translateKey("metki.radial_chooser.subtitle");
            graphics.drawCenteredString(font, title, canvas.width() / 2, 18, 0xFFFFFFA0);
            // Wrapped to the canvas width minus 60, but never narrower than 120. Each line moves
            // down 11, so the card top depends on how many lines the subtitle takes.
            List<FormattedCharSequence> subtitleLines = font.split(Component.literal(subtitle),
                    Math.max(120, canvas.width() - 60));
            int subtitleY = 38;
            for (FormattedCharSequence line : subtitleLines) {
                graphics.drawCenteredString(font, line, canvas.width() / 2, subtitleY, 0xFFD0D0D0);
                subtitleY += 11;
            }

            int gap = 18;
            int margin = 24;
            int cardTop = subtitleY + 10;
            int footerHeight = 42;
            // Example: a canvas 480 wide gives (480 - 48 - 18) / 2 = 207, which the next line
            // keeps because it lies within 100..230.
            int widthLimit = (canvas.width() - margin * 2 - gap) / 2;
            int heightLimit = canvas.height() - cardTop - footerHeight;
            choiceCardWidth = Math.max(100, Math.min(230, widthLimit));
            choiceCardHeight = Math.max(100, Math.min(172, heightLimit));
            int groupWidth = choiceCardWidth * 2 + gap;
            classicCardX = (canvas.width() - groupWidth) / 2;
            wheelCardX = classicCardX + choiceCardWidth + gap;
            // The card is pushed down by a third of the spare height, at least 8. With heightLimit
            // 200 and a 172-high card that is 28 / 3 = 9.
            choiceCardY = cardTop + Math.max(8, (heightLimit - choiceCardHeight) / 3);
            boolean classicCardHovered = isInside(canvasMouseX, canvasMouseY, classicCardX, choiceCardY,
                    choiceCardWidth, choiceCardHeight);
            boolean wheelCardHovered = isInside(canvasMouseX, canvasMouseY, wheelCardX, choiceCardY,
                    choiceCardWidth, choiceCardHeight);
            drawChoiceCard(graphics, classicCardX, choiceCardY, choiceCardWidth, choiceCardHeight,
                    MetkiConfigScreen.translateKey("metki.config.radial_style.classic"), selectedStyle == 0,
                    classicCardHovered);
            drawChoiceCard(graphics, wheelCardX, choiceCardY, choiceCardWidth, choiceCardHeight,
                    MetkiConfigScreen.translateKey("metki.config.radial_style.wheel"), selectedStyle == 1,
                    wheelCardHovered);

            leftCenterX = classicCardX + choiceCardWidth / 2;
            rightCenterX = wheelCardX + choiceCardWidth / 2;
            centerY = choiceCardY + choiceCardHeight / 2 + 8;
            // Preview sizes follow the card width and are then clamped. At width 207: 37.26 rounds
            // to 37, 28.98 rounds to 29, and 53.82 rounds to 54.
            classicDistance = clamp(Math.round(choiceCardWidth * 0.18F), 30, 42);
            classicSlotSize = clamp(Math.round(choiceCardWidth * 0.14F), 28, 38);
            wheelRadius = clamp(Math.round(choiceCardWidth * 0.26F), 46, 60);
        } else {
            int gap = 12;
            int margin = 24;
            int cardTop = 14;
            int cardBottom = canvas.height() - 48;
            // Normal mode splits the canvas into two equal halves separated by the gap.
            int cardWidth = (canvas.width() - margin * 2 - gap) / 2;
            int leftX = margin;
            int rightX = leftX + cardWidth + gap;
            centerY = cardTop + (cardBottom - cardTop) / 2 + 8;
            leftCenterX = leftX + cardWidth / 2;
            rightCenterX = rightX + cardWidth / 2;
            // Base sizes 58, 48 and 82 are multiplied by the settings interface scale only when
            // radialMenuUsesSettingsSize is set; otherwise the factor is 1.
            float menuScale = config.radialMenuUsesSettingsSize
                    ? VirtualCanvas.interfaceScale(config.settingsUiScale) : 1.0F;
            classicDistance = Math.round(58.0F * menuScale);
            classicSlotSize = Math.round(48.0F * menuScale);
            wheelRadius = Math.round(82.0F * menuScale);
        }

        // Classic hit radius is distance + half a slot + 10; with the unscaled sizes that is 58 +
        // 24 + 10 = 92.
        int classicSelection = sectorAt(canvasMouseX, canvasMouseY, leftCenterX, centerY,
                classicDistance + classicSlotSize / 2 + 10);
        int wheelSelection = sectorAt(canvasMouseX, canvasMouseY, rightCenterX, centerY, wheelRadius + 16);
        // Inside the hub radius (plus 2) no wheel sector counts. The same circle drives
        // cancelHovered below.
        int wheelHubRadius = RadialMenuVisuals.hubRadius(wheelRadius) + 2;
        if (Math.hypot(canvasMouseX - rightCenterX, canvasMouseY - centerY) <= wheelHubRadius) {
            wheelSelection = -1;
        }

        long now = System.nanoTime();
        long nowMillis = System.currentTimeMillis();
        // Elapsed seconds are capped at 0.05 so a stalled frame does not make the animations jump.
        float elapsed = lastFrameNanos == 0L ? 0.016F : Math.min(0.05F, (now - lastFrameNanos) / 1_000_000_000.0F);
        lastFrameNanos = now;
        // With a submenu open, moving within 15 units of the center closes it and resets the hover
        // state. Anywhere else, the selection stays pinned to the submenu's sector.
        if (classicSubmenuType != null) {
            if (Math.hypot(canvasMouseX - leftCenterX, canvasMouseY - centerY) < 15.0) {
                classicSubmenuType = null;
                classicSelectedPhrase = -1;
                classicHoveredSector = -1;
            } else {
                classicSelection = sectorForType(classicSubmenuType);
            }
        } else if (classicSelection >= 0 && classicSelection <= 2) {
            if (classicSelection != classicHoveredSector) {
                classicHoveredSector = classicSelection;
                classicHoverStartMillis = nowMillis;
            }

            // The submenu opens once the same sector has been hovered for at least
            // quickPhraseHoldMillis. The timer restarts whenever the hovered sector changes.
            long holdMillis = config.quickPhraseHoldMillis();
            long heldFor = nowMillis - classicHoverStartMillis;
            if (heldFor >= holdMillis) {
                classicSubmenuType = typeForSector(classicSelection);
            }
        } else {
            classicHoveredSector = -1;
            classicHoverStartMillis = nowMillis;
        }
        float classicSubmenuTarget = classicSubmenuType != null ? 1.0F : 0.0F;
        if (classicSubmenuType != null) {
            classicSubmenuVisualType = classicSubmenuType;
            classicVisualSelectedPhrase = classicSelectedPhrase;
        }
        // Each frame closes min(1, elapsed * 15) of the remaining gap; at 0.016 s that is 24%.
        classicSubmenuProgress += (classicSubmenuTarget - classicSubmenuProgress) * Math.min(1.0F, elapsed * 15.0F);
        // Snapping to zero here ends the fade-out and stops the phrase cards from being drawn.
        if (classicSubmenuType == null && classicSubmenuProgress < 0.01F) {
            classicSubmenuProgress = 0.0F;
            classicSubmenuVisualType = null;
            classicVisualSelectedPhrase = -1;
        }

        if (wheelSubmenuType != null) {
            double dx = canvasMouseX - rightCenterX;
            double dy = canvasMouseY - centerY;
            // The wheel uses the hub circle as its close zone instead of the fixed 15-unit radius
            // used by the classic preview.
            if (Math.hypot(dx, dy) <= wheelHubRadius) {
                wheelSubmenuType = null;
                wheelSelectedPhrase = -1;
                wheelHoveredSector = -1;
            } else {
                wheelSelection = sectorForType(wheelSubmenuType);
                // The phrase index comes from the pointer's offset from the wheel center.
                wheelSelectedPhrase = RadialMenuScreen.wheelPhraseIndex(wheelSubmenuType, dx, dy);
            }
        } else if (wheelSelection >= 0 && wheelSelection <= 2) {
            if (wheelSelection != wheelHoveredSector) {
                wheelHoveredSector = wheelSelection;
                wheelHoverStartMillis = nowMillis;
            }

            long holdMillis = config.quickPhraseHoldMillis();
            long heldFor = nowMillis - wheelHoverStartMillis;
            if (heldFor >= holdMillis) {
                wheelSubmenuType = typeForSector(wheelSelection);
                // A newly opened wheel submenu starts with the middle phrase selected.
                wheelSelectedPhrase = 1;
            }
        } else {
            wheelHoveredSector = -1;
            wheelHoverStartMillis = nowMillis;
        }

        float submenuTarget = wheelSubmenuType != null ? 1.0F : 0.0F;
        if (wheelSubmenuType != null) {
            wheelSubmenuVisualType = wheelSubmenuType;
            wheelVisualSelectedPhrase = wheelSelectedPhrase;
        }
        wheelSubmenuProgress += (submenuTarget - wheelSubmenuProgress) * Math.min(1.0F, elapsed * 15.0F);
        if (wheelSubmenuType == null && wheelSubmenuProgress < 0.01F) {
            wheelSubmenuProgress = 0.0F;
            wheelSubmenuVisualType = null;
            wheelVisualSelectedPhrase = -1;
        }
        if (wheelSubmenuType != null) {
            // A negative phrase index falls back to slot 1. The slot eases at rate 9, more slowly
            // than the submenu itself.
            float phraseTarget = wheelSelectedPhrase >= 0 ? wheelSelectedPhrase : 1.0F;
            wheelPhraseSlot += (phraseTarget - wheelPhraseSlot) * Math.min(1.0F, elapsed * 9.0F);
        }

        // While a submenu is visible, including its fade-out, its own sector stays highlighted
        // rather than the sector under the pointer.
        int renderedClassicSelection = classicSubmenuVisualType != null && classicSubmenuProgress > 0.01F
                ? sectorForType(classicSubmenuVisualType) : classicSelection;
        int renderedWheelSelection = wheelSubmenuVisualType != null && wheelSubmenuProgress > 0.01F
                ? sectorForType(wheelSubmenuVisualType) : wheelSelection;
        // updateSelection changes the progress arrays in place and returns the new focus value.
        classicFocusProgress = updateSelection(renderedClassicSelection, classicFocusProgress,
                classicSelectionProgress, elapsed);
        wheelFocusProgress = updateSelection(renderedWheelSelection, wheelFocusProgress,
                wheelSelectionProgress, elapsed);
        RadialMenuVisuals.drawClassicPreview(graphics, leftCenterX, centerY, renderedClassicSelection,
                classicFocusProgress, classicSelectionProgress, classicDistance, classicSlotSize, config);
        if (classicSubmenuVisualType != null && classicSubmenuProgress > 0.01F) {
            // The returned hovered index is stored only while the submenu is live, so a fading
            // submenu keeps showing the last selection.
            int selectedPhrase = drawClassicPhrases(graphics, leftCenterX, centerY, canvasMouseX, canvasMouseY,
                    classicSubmenuVisualType, classicSubmenuProgress, classicSubmenuType != null,
                    classicSubmenuType != null ? classicSelectedPhrase : classicVisualSelectedPhrase,
                    classicDistance, classicSlotSize);
            if (classicSubmenuType != null) {
                classicSelectedPhrase = selectedPhrase;
                classicVisualSelectedPhrase = selectedPhrase;
            }
        }

        boolean cancelHovered = Math.hypot(canvasMouseX - rightCenterX, canvasMouseY - centerY) <= wheelHubRadius;
        float cancelTarget = cancelHovered ? 1.0F : 0.0F;
        // Eases the hub hover highlight at rate 12 toward 1 inside the hub and 0 outside.
        cancelProgress += (cancelTarget - cancelProgress) * Math.min(1.0F, elapsed * 12.0F);
        RadialMenuVisuals.drawWheel(graphics, rightCenterX, centerY, wheelRadius,
                wheelFocusProgress, wheelSelectionProgress, cancelProgress, config);
        if (wheelSubmenuVisualType != null && wheelSubmenuProgress > 0.01F) {
            String[] phrases = new String[]{
                    RadialMenuScreen.quickChatText(wheelSubmenuVisualType, 0),
                    RadialMenuScreen.quickChatText(wheelSubmenuVisualType, 1),
                    RadialMenuScreen.quickChatText(wheelSubmenuVisualType, 2)
            };
            RadialMenuVisuals.drawWheelPhrases(graphics, rightCenterX, centerY, wheelRadius, wheelSubmenuVisualType,
                    wheelSubmenuType != null ? wheelSelectedPhrase : wheelVisualSelectedPhrase,
                    wheelSubmenuProgress, wheelPhraseSlot, phrases, accentFor(wheelSubmenuVisualType));
        }

        if (firstChoice) {
            confirmWidth = 150;
            confirmX = (canvas.width() - confirmWidth) / 2;
            // Placed 12 below the cards, but no lower than 28 above the canvas bottom. It is drawn
            // only after a style is picked, and mouseClicked applies the same condition.
            confirmY = Math.min(canvas.height() - 28, choiceCardY + choiceCardHeight + 12);
            if (selectedStyle >= 0) {
                boolean hovered = isInside(canvasMouseX, canvasMouseY, confirmX, confirmY, confirmWidth, 20);
                graphics.blitSprite(hovered ? BUTTON_HOVERED : BUTTON, confirmX, confirmY, confirmWidth, 20);
                graphics.drawCenteredString(font, MetkiConfigScreen.translateKey("metki.radial_chooser.confirm"),
                        confirmX + confirmWidth / 2, confirmY + 6, hovered ? 0xFFFFFFA0 : 0xFFE0E0E0);
            }
        } else {
            // This geometry is repeated in mouseClicked, so both places must change together.
            int buttonWidth = 150;
            int buttonHeight = 20;
            int buttonX = (canvas.width() - buttonWidth) / 2;
            int buttonY = canvas.height() - 30;
            boolean hovered = isInside(canvasMouseX, canvasMouseY, buttonX, buttonY, buttonWidth, buttonHeight);
            graphics.blitSprite(hovered ? BUTTON_HOVERED : BUTTON, buttonX, buttonY, buttonWidth, buttonHeight);
            graphics.drawCenteredString(font, MetkiConfigScreen.translateKey("metki.config.button.back"),
                    buttonX + buttonWidth / 2, buttonY + 6, hovered ? 0xFFFFFFA0 : 0xFFE0E0E0);
        }
        graphics.pose().popPose();
    }

    /**
     * Places three phrase cards and draws them faded by progress: ALERT as a row above the menu,
     * LOOK as a column to the right, any other type as a column to the left. Returns the hovered
     * index, or -1.
     */
    private int drawClassicPhrases(GuiGraphics graphics, int cx, int cy, int mouseX, int mouseY, PingType type,
                                   float progress, boolean interactive, int visualSelection,
                                   int distance, int slotSize) {
        int cardWidth = type == PingType.ALERT ? 78 : firstChoice ? 90 : 106;
        int cardHeight = 17;
        int[][] centers = new int[3][2];
        if (type == PingType.ALERT) {
            int spacing = cardWidth + 4;
            // Example: cy 200, distance 58, slot 48, card height 17 gives 200 - 58 - 24 - 8 - 8 =
            // 102.
            int cardsY = cy - distance - slotSize / 2 - cardHeight / 2 - 8;
            for (int index = 0; index < 3; index++) {
                centers[index][0] = cx + (index - 1) * spacing;
                centers[index][1] = cardsY;
            }
        } else {
            // LOOK goes to the right (+1); every other non-ALERT type goes to the left (-1).
            int direction = type == PingType.LOOK ? 1 : -1;
            int cardX = cx + direction * (distance + slotSize / 2 + cardWidth / 2 + 8);
            for (int index = 0; index < 3; index++) {
                centers[index][0] = cardX;
                // Cards are stacked 20 apart, with index 1 on the menu's center line.
                centers[index][1] = cy + (index - 1) * 20;
            }
        }

        int selected = -1;
        int accent = accentFor(type);
        for (int index = 0; index < 3; index++) {
            float cardProgress = phraseProgress(progress, index);
            float eased = smoothStep(cardProgress);
            int centerX = centers[index][0];
            int centerY = centers[index][1];
            // A card can be hovered only when it is interactive and past 0.75 progress, so cards
            // that are still fading in cannot be picked.
            boolean hovered = interactive && cardProgress > 0.75F
                    && Math.abs(mouseX - centerX) <= cardWidth / 2
                    && Math.abs(mouseY - centerY) <= cardHeight / 2;
            if (hovered) {
                selected = index;
            }
            // Once the submenu is closing, hover is ignored and the remembered selection keeps its
            // highlight.
            boolean highlighted = hovered || (!interactive && visualSelection == index);
            int left = centerX - cardWidth / 2;
            int top = centerY - cardHeight / 2;
            int alpha = Math.round(255.0F * eased);
            // Nearly invisible cards are skipped; a progress of about 0.22 after easing gives
            // alpha 12.
            if (alpha < 12) {
                continue;
            }

            graphics.fill(left - 1, top - 1, left + cardWidth + 1, top + cardHeight + 1,
                    withOpacity(0xFF000000, alpha));
            graphics.fill(left, top, left + cardWidth, top + cardHeight,
                    withOpacity(highlighted ? 0xEE111111 : 0xEE3D3D3D, alpha));
            // A 2-wide accent stripe runs down the card's left edge.
            graphics.fill(left, top, left + 2, top + cardHeight, withOpacity(accent, alpha));

            String phrase = RadialMenuScreen.quickChatText(type, index);
            String number = (index + 1) + ".";
            int numberX = left + 6;
            graphics.drawString(font, number, numberX, top + 5, withOpacity(accent, alpha), true);
            int textX = numberX + font.width(number) + 4;
            // Text that does not fit is cut to the width left after the "..." suffix, but never
            // below 4.
            int available = cardWidth - (textX - left) - 5;
            String visible = font.width(phrase) <= available
                    ? phrase
                    : font.plainSubstrByWidth(phrase, Math.max(4, available - font.width("..."))) + "...";
            graphics.drawString(font, visible, textX, top + 5, withOpacity(highlighted ? accent : 0xFFFFFFFF, alpha),
                    true);
        }
        return selected;
    }

    private static float phraseProgress(float progress, int index) {
        // Clamps the submenu progress to 0..1.
        return Math.max(0.0F, Math.min(1.0F, progress));
    }

    private static float smoothStep(float progress) {
        float value = Math.max(0.0F, Math.min(1.0F, progress));
        // Smoothstep 3v² - 2v³: 0.5 gives 0.5 and 0.25 gives 0.15625.
        return value * value * (3.0F - 2.0F * value);
    }

    private static int withOpacity(int color, int opacity) {
        // Scales the color's own alpha by opacity / 255 and keeps its RGB. For example, 0xEE (238)
        // at opacity 128 becomes round(119.47) = 119.
        int baseAlpha = (color >>> 24) & 0xFF;
        int alpha = Math.round(baseAlpha * Math.max(0, Math.min(255, opacity)) / 255.0F);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private static int sectorAt(int mouseX, int mouseY, int cx, int cy, int radius) {
        int dx = mouseX - cx;
        int dy = mouseY - cy;
        // Returns -1 outside the radius or within 15 units of the center. The squares are computed
        // as long so they cannot overflow.
        if ((long) dx * dx + (long) dy * dy > (long) radius * radius || Math.hypot(dx, dy) < 15.0) {
            return -1;
        }
        // Horizontal wins only when strictly larger: right is 0 and left is 2. Ties go vertical,
        // where up (negative y) is 1 and down is 3. For example, dx 30 and dy -30 gives 1.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 0 : 2;
        }
        return dy < 0 ? 1 : 3;
    }

    private static PingType typeForSector(int sector) {
        // Sectors 0, 3 and -1 all fall to LOOK, so callers check for 0..2 before using this
        // mapping.
        return switch (sector) {
            case 1 -> PingType.ALERT;
            case 2 -> PingType.DANGER;
            default -> PingType.LOOK;
        };
    }

    /**
     * Maps back from type to sector: ALERT is 1, DANGER is 2, and any other type, including null,
     * is 0.
     */
    private static int sectorForType(PingType type) {
        if (type == PingType.ALERT) {
            return 1;
        }
        if (type == PingType.DANGER) {
            return 2;
        }
        return 0;
    }

    private int accentFor(PingType type) {
        if (type == PingType.ALERT) {
            return config.colorAlert;
        }
        if (type == PingType.DANGER) {
            return config.colorDanger;
        }
        return config.colorLook;
    }

    private static float updateSelection(int selectedSector, float focusProgress,
                                         float[] selectionProgress, float elapsed) {
        // Every sector eases toward 1 if selected and 0 otherwise, at rate 18. Passing -1 fades
        // all sectors out, and focus eases at rate 12.
        float selectionStep = Math.min(1.0F, elapsed * 18.0F);
        for (int sector = 0; sector < selectionProgress.length; sector++) {
            float target = sector == selectedSector ? 1.0F : 0.0F;
            selectionProgress[sector] += (target - selectionProgress[sector]) * selectionStep;
        }
        float focusTarget = selectedSector >= 0 ? 1.0F : 0.0F;
        return focusProgress + (focusTarget - focusProgress) * Math.min(1.0F, elapsed * 12.0F);
    }

    private void drawChoiceCard(GuiGraphics graphics, int x, int y, int width, int height,
                                String title, boolean selected, boolean hovered) {
        // The border is white when selected, lighter when hovered, and dark otherwise. The card is
        // drawn as nested fills: black edge, border, body, then a thin top strip.
        int border = selected ? 0xFFFFFFFF : hovered ? 0xFF8A8A8E : 0xFF454549;
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, border);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, selected ? 0xFF242426 : 0xF0121214);
        graphics.fill(x + 3, y + 3, x + width - 3, y + 4, selected ? 0xFF8A8A8A : 0xFF333337);
        graphics.drawCenteredString(font, title, x + width / 2, y + 9, selected ? 0xFFFFFFFF : hovered ? 0xFFFFFFA0 : 0xFFE0E0E0);
        if (selected) {
            graphics.drawString(font, MetkiConfigScreen.translateKey("metki.radial_chooser.selected"), x + 8,
                    y + height - 14, 0xFFFFFFA0, false);
        }
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Edges count as inside, so a point exactly on x + width still hits.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to Screen.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Repeats render's canvas update so clicks map with the same scale as the last frame.
        canvas.update(width, height, config.settingsUiScale);
        double canvasMouseX = canvas.toCanvasX(mouseX);
        double canvasMouseY = canvas.toCanvasY(mouseY);
        if (firstChoice) {
            // Clicking a card only selects it. Saving needs a selection plus a click on the
            // confirm rectangle.
            if (isInside(canvasMouseX, canvasMouseY, classicCardX, choiceCardY, choiceCardWidth, choiceCardHeight)) {
                selectedStyle = 0;
                return true;
            }
            if (isInside(canvasMouseX, canvasMouseY, wheelCardX, choiceCardY, choiceCardWidth, choiceCardHeight)) {
                selectedStyle = 1;
                return true;
            }
            if (selectedStyle >= 0 && isInside(canvasMouseX, canvasMouseY, confirmX, confirmY, confirmWidth, 20)) {
                // Marks the style as chosen, saves the config, and closes to no screen because
                // first-choice mode has no parent.
                config.radialMenuStyle = selectedStyle;
                config.radialMenuStyleChosen = true;
                MetkiConfig.save();
                minecraft.setScreen(null);
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // The Back button geometry matches the numbers used in render.
        int buttonWidth = 150;
        int buttonX = (canvas.width() - buttonWidth) / 2;
        int buttonY = canvas.height() - 30;
        if (canvasMouseX >= buttonX && canvasMouseX <= buttonX + buttonWidth
                && canvasMouseY >= buttonY && canvasMouseY <= buttonY + 20) {
            minecraft.setScreen(parent);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // In first-choice mode parent is null, so closing shows no screen without saving a style.
        minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        // Restores the normal cursor only when init hid it, then clears the flag so a second call
        // does nothing.
        if (cursorHidden && minecraft != null) {
            GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            cursorHidden = false;
        }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Reports that this screen does not pause the game.
        return false;
    }
}
