/*
 * Draws a radial ping menu out of plain GuiGraphics fills: a four-sector wheel with a hub, a
 * cancel mark and four icons, a three-slot phrase fan laid over one sector, and a preview made of
 * four square slots. Circles, rings and sectors are built row by row from one-pixel-high fills,
 * while the phrase fan is tested pixel by pixel and merged into runs. The caller passes animation
 * values (focus, a per-sector selection array, cancel, phrase slot position, opacity) on each
 * call. These are clamped and turned into sector colour strength, icon dimming and alpha, and
 * nothing is kept between calls. Draw order inside each method decides what ends up on top,
 * because later fills paint over earlier ones.
 */
package never.metki.metki.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;

public final class RadialMenuVisuals {
    /**
     * Sector ids double as indices into the selectionProgress arrays passed to the draw methods.
     * Screen y grows downward, so UP is the sector with negative y.
     */
    public static final int RIGHT = 0;
    public static final int UP = 1;
    public static final int LEFT = 2;
    public static final int DOWN = 3;

    /**
     * Textures are resolved under the "metki" namespace by icon(); each is sampled as a 16x16
     * image by drawIcon.
     */
    private static final ResourceLocation LOOK = icon("wheel_look.png");
    private static final ResourceLocation ALERT = icon("wheel_alert.png");
    private static final ResourceLocation DANGER = icon("wheel_danger.png");
    private static final ResourceLocation SETTINGS = icon("wheel_settings.png");
    /**
     * Multiplies each RGB channel of sector fills: a channel of 251 becomes round(213.35) = 213.
     */
    private static final float WHEEL_COLOR_BRIGHTNESS = 0.85F;
    /**
     * Phrase labels whose combined progress times opacity is at or below this value are skipped
     * entirely instead of drawn nearly invisible.
     */
    private static final float TEXT_OPACITY_CUTOFF = 0.04F;

    private RadialMenuVisuals() {
    }

    /**
     * Fully opaque shortcut for the overload below.
     */
    public static void drawWheel(GuiGraphics graphics, int cx, int cy, int radius,
                                 float focusProgress, float[] selectionProgress,
                                 float cancelProgress, MetkiConfig config) {
        drawWheel(graphics, cx, cy, radius, focusProgress, selectionProgress, cancelProgress, config, 1.0F);
    }

    /**
     * Radii under 8 draw nothing. Layers are painted bottom to top: dark annulus, coloured sectors
     * inset 2 px from both the rim and the hub, rim frame, hub frame, hub disc, cancel mark, then
     * icons.
     */
    public static void drawWheel(GuiGraphics graphics, int cx, int cy, int radius,
                                 float focusProgress, float[] selectionProgress,
                                 float cancelProgress, MetkiConfig config, float opacity) {
        if (radius < 8) {
            return;
        }

        float alpha = clamp01(opacity);
        int hubRadius = hubRadius(radius);
        float cancelAmount = Math.max(0.0F, Math.min(1.0F, cancelProgress));
        // The annulus fills the whole ring first, so the gaps left between sectors by drawSectors
        // show this dark colour as separator lines.
        drawAnnulus(graphics, cx, cy, radius, hubRadius, multiplyAlpha(0xFF181818, alpha));
        drawSectors(graphics, cx, cy, radius - 2, hubRadius + 2, selectionProgress, cancelAmount, config, alpha);
        drawCircleFrame(graphics, cx, cy, radius, multiplyAlpha(0xFF000000, alpha), multiplyAlpha(0xFF707070, alpha));

        // mixColor clamps on its own, so the raw cancelProgress is safe here. At cancel 1 the hub
        // edge is the lighter grey and the centre the darker one.
        int edge = mixColor(0xFF555555, 0xFF999999, cancelProgress);
        int center = mixColor(0xA6606060, 0xA6484848, cancelProgress);
        drawCircleFrame(graphics, cx, cy, hubRadius, multiplyAlpha(0xFF000000, alpha), multiplyAlpha(edge, alpha));
        drawDisc(graphics, cx, cy, hubRadius, multiplyAlpha(center, alpha));
        drawRotatingCancelMark(graphics, cx, cy, cancelProgress, alpha);

        // Icons sit at 59% of the radius and scale with it, with a 12 px floor: radius 100 gives
        // distance 59 and size 31, and radius 30 gives round(9.3) = 9, raised to 12.
        int iconDistance = Math.round(radius * 0.59F);
        int iconSize = Math.max(12, Math.round(radius * 0.31F));
        // Dimming grows with focus and shrinks with cancel and with the sector's own selection.
        // With focus 1, cancel 0 and RIGHT fully selected, LOOK gets dim 0 (full brightness) and
        // the other three get dim 1 (brightness 0.48).
        float iconFocus = focusProgress * (1.0F - cancelAmount);

        drawIcon(graphics, LOOK, cx + iconDistance, cy, iconSize, iconFocus * (1.0F - progressAt(selectionProgress, RIGHT)), alpha);
        drawIcon(graphics, ALERT, cx, cy - iconDistance, iconSize, iconFocus * (1.0F - progressAt(selectionProgress, UP)), alpha);
        drawIcon(graphics, DANGER, cx - iconDistance, cy, iconSize, iconFocus * (1.0F - progressAt(selectionProgress, LEFT)), alpha);
        drawIcon(graphics, SETTINGS, cx, cy + iconDistance, iconSize,
                iconFocus * (1.0F - progressAt(selectionProgress, DOWN)), alpha);
    }

    public static void drawWheelPhrases(GuiGraphics graphics, int cx, int cy, int radius,
                                        PingType type, int selectedPhrase,
                                        float progress, float slotPosition, String[] phrases,
                                        int accent) {
        drawWheelPhrases(graphics, cx, cy, radius, type, selectedPhrase, progress, slotPosition, phrases, accent, 1.0F);
    }

    /**
     * Overlays a three-slot fan on the sector of the given type, reaching from just outside the
     * hub to 2 px inside the rim. Nothing is drawn for radii under 12 or for fewer than three
     * phrases, and only the first three phrases are used. A negative selectedPhrase means no slot
     * is highlighted.
     */
    public static void drawWheelPhrases(GuiGraphics graphics, int cx, int cy, int radius,
                                        PingType type, int selectedPhrase,
                                        float progress, float slotPosition, String[] phrases,
                                        int accent, float opacity) {
        if (radius < 12 || phrases == null || phrases.length < 3) {
            return;
        }

        float amount = Math.max(0.0F, Math.min(1.0F, progress));
        float alpha = clamp01(opacity);
        int baseHubRadius = hubRadius(radius);
        // The 3 px gap past the hub keeps the fan off the hub frame that drawWheel paints at
        // hubRadius to hubRadius + 2.
        int innerRadius = baseHubRadius + 3;
        int outerRadius = radius - 2;
        drawPhraseSectors(graphics, cx, cy, innerRadius, outerRadius,
                type, selectedPhrase, slotPosition, amount, accent, alpha);

        double centerAngle = phraseCenterAngle(type);
        double[] bounds = phraseBounds(slotPosition);
        for (int i = 0; i < 3; i++) {
            // Each label sits on the angular midpoint of its slot. For LOOK at slot position 1 the
            // bounds are -45, -20, 20, 45, so the labels land at -32.5, 0 and 32.5 degrees.
            double angle = centerAngle + (bounds[i] + bounds[i + 1]) * 0.5D;
            // Only the middle ALERT label is tilted by 25 degrees; every other label is drawn
            // unrotated.
            drawAngledPhrase(graphics, cx, cy, outerRadius, angle, phrases[i],
                    i == selectedPhrase, amount, type == PingType.ALERT && i == 1 ? 25.0F : 0.0F, accent, alpha);
        }
    }

    /**
     * Paints the three slots and their dividers pixel by pixel inside the square around the
     * centre. A pixel is kept only when it lies in the ring between the radii and phraseIndex
     * places it in the 90-degree fan.
     */
    private static void drawPhraseSectors(GuiGraphics graphics, int cx, int cy,
                                          int innerRadius, int outerRadius,
                                          PingType type, int selectedPhrase,
                                          float slotPosition, float progress,
                                          int accent, float opacity) {
        int innerSquared = innerRadius * innerRadius;
        int outerSquared = outerRadius * outerRadius;
        int[] colors = new int[3];
        for (int i = 0; i < colors.length; i++) {
            // With nothing selected every slot uses an even 0.58 strength; otherwise the selected
            // slot rises to 0.90 and the other two drop to 0.30.
            float strength = selectedPhrase < 0 ? 0.58F : i == selectedPhrase ? 0.90F : 0.30F;
            // Alpha tops out at 248, so slots stay slightly translucent even at full progress and
            // opacity.
            colors[i] = withAlpha(dimWheelColor(sectorColor(accent, strength)), Math.round(248.0F * progress * opacity));
        }
        int mainDividerColor = withAlpha(0xFF181818, Math.round(255.0F * progress * opacity));
        int phraseDividerColor = withAlpha(0xFF242424, Math.round(255.0F * progress * opacity));

        double centerAngle = phraseCenterAngle(type);
        double[] bounds = phraseBounds(slotPosition);
        // Directions of the four bounds: indices 0 and 3 are the ±45-degree edges of the fan, and
        // 1 and 2 are the moving lines between phrases.
        double[] dividerSin = new double[4];
        double[] dividerCos = new double[4];
        for (int index = 0; index < dividerSin.length; index++) {
            double angle = Math.toRadians(centerAngle + bounds[index]);
            dividerSin[index] = Math.sin(angle);
            dividerCos[index] = Math.cos(angle);
        }
        // Edge dividers grow with the fan: outer radius 96 gives 2.0 px of half-width, and
        // anything below 60 stays at 1.25 px.
        double mainDividerThickness = Math.max(1.25D, outerRadius / 48.0D);
        int phraseInset = 3;

        // Each row is filled as runs of equal colour; the extra column past the edge flushes the last run.
        for (int y = -outerRadius; y <= outerRadius; y++) {
            // A colour of 0 marks "nothing to draw", so runs of 0 are never filled. The first real
            // colour always starts a new run.
            int runStart = Integer.MIN_VALUE;
            int runColor = 0;
            for (int x = -outerRadius; x <= outerRadius + 1; x++) {
                int color = 0;
                int squared = x * x + y * y;
                if (x <= outerRadius && squared >= innerSquared && squared <= outerSquared) {
                    int phrase = phraseIndex(type, x, y, slotPosition);
                    if (phrase >= 0) {
                        color = colors[phrase];
                        // Steps 0 then 3, so only the two outer edges are tested here. projection
                        // is the distance along the divider ray, and distance is the perpendicular
                        // distance from that ray.
                        for (int divider = 0; divider < 4; divider += 3) {
                            double projection = x * dividerCos[divider] + y * dividerSin[divider];
                            double distance = Math.abs(x * dividerSin[divider] - y * dividerCos[divider]);
                            if (projection >= innerRadius && projection <= outerRadius
                                    && distance <= mainDividerThickness) {
                                color = mainDividerColor;
                                break;
                            }
                        }
                        // The inner phrase dividers are thinner (0.75) and stop 3 px short of both
                        // radii, so they never cut into the outer frame or the hub gap.
                        if (color != mainDividerColor) {
                            for (int divider = 1; divider <= 2; divider++) {
                                double projection = x * dividerCos[divider] + y * dividerSin[divider];
                                double distance = Math.abs(x * dividerSin[divider] - y * dividerCos[divider]);
                                if (projection >= innerRadius + phraseInset
                                        && projection <= outerRadius - phraseInset
                                        && distance <= 0.75D) {
                                    color = phraseDividerColor;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Each change of colour closes the previous run [runStart, x) with one fill, which
                // keeps most rows to a handful of fill calls.
                if (color != runColor) {
                    if (runColor != 0) {
                        graphics.fill(cx + runStart, cy + y, cx + x, cy + y + 1, runColor);
                    }
                    runStart = x;
                    runColor = color;
                }
            }
        }
    }

    /**
     * Places one label at 69% of the radius along the given angle. It is drawn at z 40, above the
     * sector fills, scaled to 0.52 and centred horizontally on that point.
     */
    private static void drawAngledPhrase(GuiGraphics graphics, int cx, int cy, int radius,
                                         double angleDegrees, String phrase, boolean selected,
                                         float progress, float textRotation, int accent, float opacity) {
        float textOpacity = progress * opacity;
        // Also covers zero progress, so no font work is done while the fan is hidden.
        if (textOpacity <= TEXT_OPACITY_CUTOFF) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        String text = phrase == null ? "" : phrase;
        int maxWidth = 76;
        // Width is measured before scaling: 76 font units become about 39.5 screen pixels at the
        // 0.52 scale. Longer text is cut so that the cut text plus "..." stays within 76.
        if (font.width(text) > maxWidth) {
            text = font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
        }

        double radians = Math.toRadians(angleDegrees);
        float textRadius = radius * 0.69F;
        float x = cx + (float) Math.cos(radians) * textRadius;
        float y = cy + (float) Math.sin(radians) * textRadius;
        float scale = 0.52F;
        // Selected labels take the accent colour lightened 22% toward white; the others use a
        // light grey. Both are faded by the text opacity.
        int selectedColor = mixColor(0xFF000000 | accent, 0xFFFFFFFF, 0.22F);
        int color = withAlpha(selected ? selectedColor : 0xFFE0E0E0, Math.round(255.0F * textOpacity));

        // Translation comes first so the rotation and scale act about the label's own centre
        // rather than the screen origin.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 40.0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(textRotation));
        graphics.pose().scale(scale, scale, 1.0F);
        int width = font.width(text);
        graphics.drawString(font, text, -width / 2, -4, color, true);
        graphics.pose().popPose();
    }

    /**
     * Returns which phrase slot a pixel offset falls in, or -1 when it lies outside the ±45
     * degrees around the type's centre angle. atan2 with screen y gives -90 for straight up,
     * matching ALERT's centre.
     */
    private static int phraseIndex(PingType type, int x, int y, float slotPosition) {
        double angle = Math.toDegrees(Math.atan2(y, x));
        double relative = angle - phraseCenterAngle(type);
        // Folds the difference into (-180, 180], so a DANGER pixel at -170 degrees becomes a
        // relative angle of 10 rather than -350.
        while (relative <= -180.0D) {
            relative += 360.0D;
        }
        while (relative > 180.0D) {
            relative -= 360.0D;
        }
        if (relative < -45.0D || relative > 45.0D) {
            return -1;
        }
        double[] bounds = phraseBounds(slotPosition);
        if (relative < bounds[1]) {
            return 0;
        }
        return relative < bounds[2] ? 1 : 2;
    }

    // Angular limits of the three phrase slots, relative to the sector centre, shifted by slotPosition (0..2).
    private static double[] phraseBounds(float slotPosition) {
        // Whichever slot index the position points at is widest (40 degrees) and the others get
        // 25. Position 0 gives -45, -5, 20, 45, and position 0.5 gives -45, -12.5, 20, 45,
        // splitting the first two slots evenly at 32.5.
        float position = Math.max(0.0F, Math.min(2.0F, slotPosition));
        double first;
        double second;
        if (position <= 1.0F) {
            first = lerp(-5.0D, -20.0D, position);
            second = 20.0D;
        } else {
            first = -20.0D;
            second = lerp(20.0D, 5.0D, position - 1.0F);
        }
        return new double[] {-45.0D, first, second, 45.0D};
    }

    private static double lerp(double from, double to, double progress) {
        return from + (to - from) * progress;
    }

    /**
     * Angles use screen orientation (clockwise, y down). Any PingType not listed maps to 0, like
     * LOOK.
     */
    private static double phraseCenterAngle(PingType type) {
        return switch (type) {
            case LOOK -> 0.0D;
            case ALERT -> -90.0D;
            case DANGER -> 180.0D;
            default -> 0.0D;
        };
    }

    private static int sectorAtOffset(int x, int y) {
        if (Math.abs(x) > Math.abs(y)) {
            return x >= 0 ? RIGHT : LEFT;
        }
        return y < 0 ? UP : DOWN;
    }

    /**
     * Replaces the alpha byte with the clamped alpha and keeps RGB. Unlike multiplyAlpha it
     * ignores the old alpha.
     */
    private static int withAlpha(int color, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | color & 0x00FFFFFF;
    }

    public static void drawClassicPreview(GuiGraphics graphics, int cx, int cy, int selectedSector,
                                          float focusProgress, float[] selectionProgress, MetkiConfig config) {
        drawClassicPreview(graphics, cx, cy, selectedSector, focusProgress, selectionProgress, 52, 44, config);
    }

    /**
     * Lays out four square slots at distance from the centre in the same directions as the wheel
     * sectors. The DOWN slot always uses white as its accent instead of a config colour.
     */
    public static void drawClassicPreview(GuiGraphics graphics, int cx, int cy, int selectedSector,
                                          float focusProgress, float[] selectionProgress,
                                          int distance, int slotSize, MetkiConfig config) {
        drawPreviewSlot(graphics, cx + distance, cy, slotSize, LOOK, selectedSector == RIGHT,
                focusProgress * (1.0F - progressAt(selectionProgress, RIGHT)), config.colorLook);
        drawPreviewSlot(graphics, cx, cy - distance, slotSize, ALERT, selectedSector == UP,
                focusProgress * (1.0F - progressAt(selectionProgress, UP)), config.colorAlert);
        drawPreviewSlot(graphics, cx - distance, cy, slotSize, DANGER, selectedSector == LEFT,
                focusProgress * (1.0F - progressAt(selectionProgress, LEFT)), config.colorDanger);
        drawPreviewSlot(graphics, cx, cy + distance, slotSize, SETTINGS, selectedSector == DOWN,
                focusProgress * (1.0F - progressAt(selectionProgress, DOWN)), 0xFFFFFFFF);
    }

    /**
     * Fills the four quarter sectors of a disc, minus the hub, with one fill per span per row.
     * Diagonals split the sectors, and a separator gap is left unpainted on each side of each
     * diagonal.
     */
    private static void drawSectors(GuiGraphics graphics, int cx, int cy, int radius,
                                    int hubRadius, float[] selectionProgress, float cancelProgress,
                                    MetkiConfig config, float opacity) {
        float selectionStrength = 1.0F - cancelProgress;
        float rightSelection = progressAt(selectionProgress, RIGHT) * selectionStrength;
        float upSelection = progressAt(selectionProgress, UP) * selectionStrength;
        float leftSelection = progressAt(selectionProgress, LEFT) * selectionStrength;
        float downSelection = progressAt(selectionProgress, DOWN) * selectionStrength;
        // Cancel fades every selection toward zero, and the sum is capped at 1 so that overlapping
        // transitions cannot push idle strength below zero.
        float selectionAmount = Math.min(1.0F, rightSelection + upSelection + leftSelection + downSelection);
        float idleStrength = 0.90F;
        // An unselected sector gets 0.9 when nothing is selected and 0 when another sector is
        // fully selected. A fully selected sector keeps 0.9, so the choice stands out by contrast.
        int rightColor = multiplyAlpha(dimWheelColor(sectorColor(config.colorLook,
                idleStrength * (1.0F - selectionAmount + rightSelection))), opacity);
        int upColor = multiplyAlpha(dimWheelColor(sectorColor(config.colorAlert,
                idleStrength * (1.0F - selectionAmount + upSelection))), opacity);
        int leftColor = multiplyAlpha(dimWheelColor(sectorColor(config.colorDanger,
                idleStrength * (1.0F - selectionAmount + leftSelection))), opacity);
        int downColor = multiplyAlpha(dimWheelColor(sectorColor(0xFFB0B0B0,
                idleStrength * (1.0F - selectionAmount + downSelection))), opacity);
        // Gap width grows with the radius: radius 98 gives 2.
        int separator = Math.max(1, radius / 36);

        for (int row = -radius + 1; row < radius; row++) {
            int outerX = (int) Math.floor(Math.sqrt((double) radius * radius - (double) row * row));
            outerX = Math.min(radius - 1, outerX);
            int boundary = Math.abs(row);
            // The diagonal at this row is at |x| = |row|. For row -50 at radius 98: outerX is
            // floor(84.28) = 84, sides fill 52..84, the top sector fills |x| up to 48, and 49..51
            // stays dark.
            int sideStart = boundary + separator;
            if (sideStart <= outerX) {
                fillRangeOutsideHub(graphics, cx - outerX, cx - sideStart, cy + row, cx, row, hubRadius, leftColor);
                fillRangeOutsideHub(graphics, cx + sideStart, cx + outerX, cy + row, cx, row, hubRadius, rightColor);
            }

            int centerEdge = Math.min(outerX, boundary - separator);
            // Rows within the separator of the centre line belong to neither the top nor the
            // bottom sector, which leaves a dark horizontal line through the middle.
            if (centerEdge >= 0 && row < -separator) {
                fillRangeOutsideHub(graphics, cx - centerEdge, cx + centerEdge, cy + row, cx, row, hubRadius, upColor);
            } else if (centerEdge >= 0 && row > separator) {
                fillRangeOutsideHub(graphics, cx - centerEdge, cx + centerEdge, cy + row, cx, row, hubRadius, downColor);
            }
        }
    }

    /**
     * Blends from dark grey 0x22 toward the accent's RGB. Input 0..1 maps to strength 0.28..0.98,
     * so even a full selection never reaches the pure accent, and the result is always opaque.
     */
    private static int sectorColor(int accent, float selectionProgress) {
        float strength = 0.28F + 0.70F * Math.max(0.0F, Math.min(1.0F, selectionProgress));
        int r = mix(0x22, (accent >> 16) & 0xFF, strength);
        int g = mix(0x22, (accent >> 8) & 0xFF, strength);
        int b = mix(0x22, accent & 0xFF, strength);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Linear blend of one channel, rounded and clamped to 0..255.
     */
    private static int mix(int base, int accent, float strength) {
        return Math.max(0, Math.min(255, Math.round(base + (accent - base) * strength)));
    }

    private static int dimWheelColor(int color) {
        int alpha = color & 0xFF000000;
        int red = Math.round(((color >> 16) & 0xFF) * WHEEL_COLOR_BRIGHTNESS);
        int green = Math.round(((color >> 8) & 0xFF) * WHEEL_COLOR_BRIGHTNESS);
        int blue = Math.round((color & 0xFF) * WHEEL_COLOR_BRIGHTNESS);
        return alpha | (red << 16) | (green << 8) | blue;
    }

    /**
     * One fill per row. Half-widths are capped at radius - 1 so the centre row matches the rows
     * next to it, and radii under 2 draw nothing.
     */
    private static void drawDisc(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        if (radius < 2) {
            return;
        }
        for (int row = -radius + 1; row < radius; row++) {
            int halfWidth = (int) Math.floor(Math.sqrt((double) radius * radius - (double) row * row));
            halfWidth = Math.min(radius - 1, halfWidth);
            graphics.fill(cx - halfWidth, cy + row, cx + halfWidth + 1, cy + row + 1, color);
        }
    }

    /**
     * Rows at or beyond the inner radius get one full chord; rows that cross the hole get two
     * spans leaving [-innerHalf, innerHalf] open. Calls with an inner radius under 1 or not below
     * the outer radius draw nothing.
     */
    private static void drawAnnulus(GuiGraphics graphics, int cx, int cy, int outerRadius,
                                    int innerRadius, int color) {
        if (outerRadius < 2 || innerRadius < 1 || innerRadius >= outerRadius) {
            return;
        }
        int innerSquared = innerRadius * innerRadius;
        for (int row = -outerRadius + 1; row < outerRadius; row++) {
            int outerHalf = (int) Math.floor(Math.sqrt((double) outerRadius * outerRadius - (double) row * row));
            outerHalf = Math.min(outerRadius - 1, outerHalf);
            if (Math.abs(row) >= innerRadius) {
                fillRange(graphics, cx - outerHalf, cx + outerHalf, cy + row, color);
                continue;
            }

            int innerHalf = (int) Math.floor(Math.sqrt(innerSquared - (double) row * row));
            fillRange(graphics, cx - outerHalf, cx - innerHalf - 1, cy + row, color);
            fillRange(graphics, cx + innerHalf + 1, cx + outerHalf, cy + row, color);
        }
    }

    /**
     * Two one-pixel rings just outside the radius: outerColor between radius + 1 and radius + 2,
     * innerColor between radius and radius + 1.
     */
    private static void drawCircleFrame(GuiGraphics graphics, int cx, int cy, int radius, int outerColor, int innerColor) {
        drawRingBand(graphics, cx, cy, radius + 2, radius + 1, outerColor);
        drawRingBand(graphics, cx, cy, radius + 1, radius, innerColor);
    }

    private static void drawRingBand(GuiGraphics graphics, int cx, int cy, int outerRadius,
                                     int innerRadius, int color) {
        if (outerRadius < 2 || innerRadius < 1 || innerRadius >= outerRadius) {
            return;
        }

        for (int row = -outerRadius + 1; row < outerRadius; row++) {
            int outerHalf = circleHalfWidth(outerRadius, row);
            int innerHalf = circleHalfWidth(innerRadius, row);
            // Rows past the inner circle, with no hole to skip, are filled across the whole chord.
            if (innerHalf < 0) {
                fillRange(graphics, cx - outerHalf, cx + outerHalf, cy + row, color);
                continue;
            }

            fillRange(graphics, cx - outerHalf, cx - innerHalf - 1, cy + row, color);
            fillRange(graphics, cx + innerHalf + 1, cx + outerHalf, cy + row, color);
        }
    }

    /**
     * Returns -1 for rows on or outside the circle so callers can tell "no chord" from a chord of
     * width 0.
     */
    private static int circleHalfWidth(int radius, int row) {
        if (Math.abs(row) >= radius) {
            return -1;
        }
        int halfWidth = (int) Math.floor(Math.sqrt((double) radius * radius - (double) row * row));
        return Math.min(radius - 1, halfWidth);
    }

    /**
     * Both ends are inclusive, which is why the fill's exclusive right edge is right + 1. Empty
     * ranges draw nothing.
     */
    private static void fillRange(GuiGraphics graphics, int left, int right, int y, int color) {
        if (right < left) {
            return;
        }
        graphics.fill(left, y, right + 1, y + 1, color);
    }

    /**
     * Fills a span but skips the part inside the hub disc. Each side is trimmed independently, so
     * a span lying wholly on one side of the hub still draws correctly.
     */
    private static void fillRangeOutsideHub(GuiGraphics graphics, int left, int right, int y,
                                            int cx, int relativeY, int hubRadius, int color) {
        if (Math.abs(relativeY) >= hubRadius) {
            fillRange(graphics, left, right, y, color);
            return;
        }
        int hubHalfWidth = (int) Math.floor(Math.sqrt((double) hubRadius * hubRadius
                - (double) relativeY * relativeY));
        fillRange(graphics, left, Math.min(right, cx - hubHalfWidth - 1), y, color);
        fillRange(graphics, Math.max(left, cx + hubHalfWidth + 1), right, y, color);
    }

    /**
     * Draws a black 2 px border, then a body in the full accent when selected or dark grey
     * otherwise, then a 1 px highlight line along the top edge.
     */
    private static void drawPreviewSlot(GuiGraphics graphics, int cx, int cy, int size,
                                        ResourceLocation icon, boolean selected,
                                        float dimProgress, int accent) {
        int left = cx - size / 2;
        int top = cy - size / 2;
        graphics.fill(left - 2, top - 2, left + size + 2, top + size + 2, 0xFF000000);
        graphics.fill(left, top, left + size, top + size, selected ? sectorColor(accent, 1.0F) : 0xEE303030);
        graphics.fill(left + 1, top + 1, left + size - 1, top + 2, 0xFF777777);
        // The icon is 20 px smaller than the slot, but never under 24: the default 44 px slot
        // gives a 24 px icon.
        drawIcon(graphics, icon, cx, cy, Math.max(24, size - 20), dimProgress);
    }

    private static void drawIcon(GuiGraphics graphics, ResourceLocation icon, int cx, int cy,
                                 int size, float dimProgress) {
        drawIcon(graphics, icon, cx, cy, size, dimProgress, 1.0F);
    }

    /**
     * Draws a black copy offset by one pixel as a shadow, then the tinted icon on top.
     */
    private static void drawIcon(GuiGraphics graphics, ResourceLocation icon, int cx, int cy,
                                 int size, float dimProgress, float opacity) {
        int half = size / 2;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Blending is enabled so texture alpha and the opacity argument apply.
        RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, opacity);
        // Samples the full 16x16 texture and scales it to a size-by-size square.
        graphics.blit(icon, cx - half + 1, cy - half + 1, size, size, 0.0F, 0.0F, 16, 16, 16, 16);
        // Full dim lowers brightness to 0.48; no dim leaves the icon at full colour.
        float brightness = 1.0F - 0.52F * Math.max(0.0F, Math.min(1.0F, dimProgress));
        RenderSystem.setShaderColor(brightness, brightness, brightness, opacity);
        graphics.blit(icon, cx - half, cy - half, size, size, 0.0F, 0.0F, 16, 16, 16, 16);
        // The shader colour is global render state, so resetting it keeps later draws from
        // inheriting the tint or alpha.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws a plus sign at the hub centre, at z 10 so it covers the hub disc. As progress goes to
     * 1 it turns 45 degrees into an X and shifts from grey to red.
     */
    private static void drawRotatingCancelMark(GuiGraphics graphics, int cx, int cy,
                                               float progress, float opacity) {
        float amount = Math.max(0.0F, Math.min(1.0F, progress));
        int color = mixColor(0xFF777777, 0xFFFF6666, amount);
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 10.0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(45.0F * amount));
        // The two larger dark bars come first to form an outline one pixel wider all round the
        // coloured bars drawn next.
        graphics.fill(-5, -2, 6, 3, multiplyAlpha(0xDD000000, opacity));
        graphics.fill(-2, -5, 3, 6, multiplyAlpha(0xDD000000, opacity));
        graphics.fill(-4, -1, 5, 2, multiplyAlpha(color, opacity));
        graphics.fill(-1, -4, 2, 5, multiplyAlpha(color, opacity));
        graphics.pose().popPose();
    }

    /**
     * Interpolates all four channels, alpha included, so a translucent colour can fade toward an
     * opaque one.
     */
    private static int mixColor(int from, int to, float progress) {
        float amount = Math.max(0.0F, Math.min(1.0F, progress));
        int r = mix((from >> 16) & 0xFF, (to >> 16) & 0xFF, amount);
        int g = mix((from >> 8) & 0xFF, (to >> 8) & 0xFF, amount);
        int b = mix(from & 0xFF, to & 0xFF, amount);
        int alpha = mix((from >>> 24) & 0xFF, (to >>> 24) & 0xFF, amount);
        return alpha << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Scales the existing alpha; an opaque colour at multiplier 0.5 gets round(127.5) = 128.
     */
    private static int multiplyAlpha(int color, float multiplier) {
        int alpha = Math.round(((color >>> 24) & 0xFF) * clamp01(multiplier));
        return alpha << 24 | color & 0x00FFFFFF;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * A quarter of the wheel radius, never below 10: radius 100 gives 25, and radius 32 gives 10.
     */
    public static int hubRadius(int radius) {
        return Math.max(10, radius / 4);
    }

    /**
     * A null array, or a sector outside it, counts as no selection, so callers may pass a short or
     * missing array.
     */
    private static float progressAt(float[] progress, int sector) {
        if (progress == null || sector < 0 || sector >= progress.length) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, progress[sector]));
    }

    private static ResourceLocation icon(String name) {
        return ResourceLocation.fromNamespaceAndPath("metki", "textures/gui/" + name);
    }
}
