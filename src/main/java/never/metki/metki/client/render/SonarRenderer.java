package never.metki.metki.client.render;

import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;

/**
 * Draws sonar rings as one fill per row span, so translucent pixels never overlap.
 */
public final class SonarRenderer {

    private SonarRenderer() {
    }

    public static void drawSonar(GuiGraphics graphics, int cx, int cy, int radius, int thickness, int argb, double progress) {
        drawSonar(graphics, cx, cy, radius, thickness, argb, progress, MetkiConfig.get().sonarStyle);
    }

    /**
     * Style 0 (modern) is a single ring. Style 1 (classic) adds a trailing inner ring at 70% of
     * the radius and half the alpha. Callers already fold size, fade and thickness into the
     * arguments.
     */
    public static void drawSonar(GuiGraphics graphics, int cx, int cy, int radius, int thickness, int argb,
                                 double progress, int style) {
        drawCircleBorder(graphics, cx, cy, radius, thickness, argb);
        if (style == 1) {
            int halfAlpha = ((argb >>> 24) / 2) << 24;
            drawCircleBorder(graphics, cx, cy, (int) (radius * 0.7), 1, halfAlpha | (argb & 0x00FFFFFF));
        }
    }

    public static void drawHardcoreEcho(GuiGraphics graphics, int cx, int cy, int radius, int thickness, int argb) {
        drawCircleBorder(graphics, cx, cy, radius, thickness, argb);
    }

    /**
     * A ring from radius - thickness to radius; thickness is kept within 1..radius. Nothing is
     * drawn for radius 0 or alpha 0.
     */
    public static void drawCircleBorder(GuiGraphics graphics, int cx, int cy, int radius, int thickness, int argb) {
        if (radius <= 0 || (argb >>> 24) == 0) return;
        int inner = radius - Math.max(1, Math.min(radius, thickness));
        for (int row = -radius + 1; row < radius; row++) {
            int outerHalf = halfWidth(radius, row);
            int innerHalf = halfWidth(inner, row);
            if (innerHalf < 0) {
                graphics.fill(cx - outerHalf, cy + row, cx + outerHalf + 1, cy + row + 1, argb);
            } else {
                graphics.fill(cx - outerHalf, cy + row, cx - innerHalf, cy + row + 1, argb);
                graphics.fill(cx + innerHalf + 1, cy + row, cx + outerHalf + 1, cy + row + 1, argb);
            }
        }
    }

    /**
     * Half the span of a circle's row, or -1 when the row lies outside it.
     */
    private static int halfWidth(int radius, int row) {
        if (Math.abs(row) >= radius) return -1;
        return Math.min(radius - 1, (int) Math.sqrt((double) radius * radius - (double) row * row));
    }
}
