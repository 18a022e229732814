/*
 * Draws indicators for pings whose projected point lies off screen, pinned to the screen border in
 * the ping's direction. Both public methods form the unit direction from the screen centre towards
 * the projected position. Each then follows that ray until it meets a rectangle inset 12 px from
 * the edges. drawOffscreenSonar animates sonar rings and a dot at that point, while
 * drawOffscreenArrow draws a filled triangle through the scanline helper. Either method can add a
 * distance label placed back towards the centre.
 */
package never.metki.metki.client.render;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;

public final class EdgeIndicatorRenderer {

    private EdgeIndicatorRenderer() {}

    public static void drawOffscreenSonar(GuiGraphics graphics, Minecraft client, int rawX, int rawY,
                                          int screenWidth, int screenHeight, Ping ping,
                                          double distance, long time) {
        double dx = rawX - screenWidth / 2.0;
        double dy = rawY - screenHeight / 2.0;
        double len = Math.sqrt(dx * dx + dy * dy);
        // A point exactly at the centre has no direction, so it defaults to straight down (GUI y
        // grows downward) rather than dividing by zero.
        if (len < 0.001) {
            dx = 0;
            dy = 1;
            len = 1;
        }
        double nx = dx / len;
        double ny = dy / len;

        int margin = 12;
        double cx = screenWidth / 2.0;
        double cy = screenHeight / 2.0;

        double t;
        // t is the ray length to the inset border; with both components non-zero the nearer border
        // wins. On a 400 x 300 screen with direction (0.6, 0.8), tx = 188 / 0.6 ≈ 313 and ty = 138
        // / 0.8 = 172.5, so the tip lands on the bottom border at (303, 288).
        if (Math.abs(nx) > 1e-6 && Math.abs(ny) > 1e-6) {
            double tx = (nx > 0 ? (screenWidth - margin) - cx : margin - cx) / nx;
            double ty = (ny > 0 ? (screenHeight - margin) - cy : margin - cy) / ny;
            t = Math.min(tx, ty);
        } else if (Math.abs(nx) > 1e-6) {
            t = (nx > 0 ? (screenWidth - margin) - cx : margin - cx) / nx;
        } else {
            t = (ny > 0 ? (screenHeight - margin) - cy : margin - cy) / ny;
        }
        int tipX = (int) (cx + nx * t);
        int tipY = (int) (cy + ny * t);

        MetkiConfig config = MetkiConfig.get();
        // age is measured from the ping's pulse start in the same units as time.
        long age = time - ping.getPulseStartTime();
        int waveCount = config.sonarWaveCount;
        // DANGER pings get two extra waves and ALERT pings one, capped at 6 in total.
        if (ping.getType() == PingType.DANGER) waveCount += 2;
        else if (ping.getType() == PingType.ALERT) waveCount += 1;
        waveCount = Math.min(6, waveCount);
        // Wave length and spacing shrink as sonarWaveSpeed grows; at speed 1.0 each wave lasts 800
        // and wave w is visible while age is in [200w, 200w + 800).
        int waveDuration = (int) (800.0f / config.sonarWaveSpeed);
        int waveDelay = (int) (200.0f / config.sonarWaveSpeed);
        for (int w = 0; w < waveCount; w++) {
            long waveAge = age - w * waveDelay;
            if (waveAge < waveDuration && waveAge >= 0) {
                double progress = (double) waveAge / waveDuration;
                // Each wave grows from radius 6 to 6 + 0.7 * sonarMaxSize and fades from alpha 180
                // to 0; the ping's RGB is kept while its alpha byte is replaced.
                int sonarRadius = 6 + (int) (progress * config.sonarMaxSize * 0.7);
                int alpha = (int) ((1.0 - progress) * 180);
                int color = PingRenderUtils.getPingColor(ping);
                int sonarColor = (color & 0x00FFFFFF) | (alpha << 24);
                SonarRenderer.drawSonar(graphics, tipX, tipY, sonarRadius, config.sonarThickness, sonarColor, progress);
            }
        }

        int dotColor = PingRenderUtils.getPingColor(ping);
        // Three overlapping fills make a 6 x 6 plus-shaped dot with a 4 x 4 core centred on the
        // tip.
        graphics.fill(tipX - 2, tipY - 2, tipX + 2, tipY + 2, dotColor);
        graphics.fill(tipX - 3, tipY - 1, tipX + 3, tipY + 1, dotColor);
        graphics.fill(tipX - 1, tipY - 3, tipX + 1, tipY + 3, dotColor);

        if (config.showPeripheralDistance) {
            Font font = client.font;
            // %.0f rounds to whole metres, so 37.6 becomes "38m".
            String distStr = String.format("%.0fm", distance);
            int tw = font.width(distStr);
            // The label is centred 20 px back from the tip along the direction, and the -4 raises
            // it slightly.
            int labelX = (int) (tipX - nx * 20) - tw / 2;
            int labelY = (int) (tipY - ny * 20) - 4;
            graphics.drawString(font, Component.literal(distStr).withStyle(ChatFormatting.WHITE),
                    labelX, labelY, PingRenderUtils.getPingColor(ping), true);
        }
    }

    public static void drawOffscreenArrow(GuiGraphics graphics, Minecraft client, int rawX, int rawY,
                                          int screenWidth, int screenHeight, PingType type, double distance) {
        double dx = rawX - screenWidth / 2.0;
        double dy = rawY - screenHeight / 2.0;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len < 0.001) {
            dx = 0;
            dy = 1;
            len = 1;
        }
        double nx = dx / len;
        double ny = dy / len;

        int margin = 12;
        double cx = screenWidth / 2.0;
        double cy = screenHeight / 2.0;

        double t;
        if (Math.abs(nx) > 1e-6 && Math.abs(ny) > 1e-6) {
            double tx = (nx > 0 ? (screenWidth - margin) - cx : margin - cx) / nx;
            double ty = (ny > 0 ? (screenHeight - margin) - cy : margin - cy) / ny;
            t = Math.min(tx, ty);
        } else if (Math.abs(nx) > 1e-6) {
            t = (nx > 0 ? (screenWidth - margin) - cx : margin - cx) / nx;
        } else {
            t = (ny > 0 ? (screenHeight - margin) - cy : margin - cy) / ny;
        }
        int tipX = (int) (cx + nx * t);
        int tipY = (int) (cy + ny * t);

        int arrowLen = 12;
        int arrowHalf = 3;

        // (px, py) is the direction turned by 90 degrees; the two base corners sit arrowLen behind
        // the tip and arrowHalf to either side, giving an arrow 12 px long and 6 px wide.
        double px = -ny;
        double py = nx;

        int x0 = tipX;
        int y0 = tipY;
        int x1 = (int) (tipX - nx * arrowLen - px * arrowHalf);
        int y1 = (int) (tipY - ny * arrowLen - py * arrowHalf);
        int x2 = (int) (tipX - nx * arrowLen + px * arrowHalf);
        int y2 = (int) (tipY - ny * arrowLen + py * arrowHalf);

        // The colour comes from the ping type alone, unlike the sonar method, which is given the
        // ping itself.
        int color = PingRenderUtils.getPingColor(type);

        drawFilledTriangle(graphics, x0, y0, x1, y1, x2, y2, color);

        if (MetkiConfig.get().showPeripheralDistance) {
            Font font = client.font;
            String distStr = String.format("%.0fm", distance);
            int tw = font.width(distStr);
            // The label sits arrowLen + 12 = 24 px behind the tip, beyond the arrow's base.
            int labelX = (int) (tipX - nx * (arrowLen + 12)) - tw / 2;
            int labelY = (int) (tipY - ny * (arrowLen + 12)) - 4;
            graphics.drawString(font, Component.literal(distStr).withStyle(ChatFormatting.WHITE),
                    labelX, labelY, color, true);
        }
    }

    /**
     * Fills row by row: on each row one end of the span lies on the long edge v0–v2, and the other
     * lies on v0–v1 above y1 or on v1–v2 from y1 down.
     */
    private static void drawFilledTriangle(GuiGraphics graphics, int x0, int y0, int x1, int y1,
                                           int x2, int y2, int color) {
        // Sort vertices by y, then fill scanline by scanline
        if (y0 > y1) { int tx = x0, ty = y0; x0 = x1; y0 = y1; x1 = tx; y1 = ty; }
        // After these three swaps y0 <= y1 <= y2, which the split into upper and lower halves
        // relies on.
        if (y0 > y2) { int tx = x0, ty = y0; x0 = x2; y0 = y2; x2 = tx; y2 = ty; }
        if (y1 > y2) { int tx = x1, ty = y1; x1 = x2; y1 = y2; x2 = tx; y2 = ty; }

        int totalH = y2 - y0;
        // A flat triangle would divide by zero and give infinite or NaN positions; forcing the
        // height to 1 keeps the interpolation finite, and the same is done for segH.
        if (totalH == 0) totalH = 1;

        for (int scanY = y0; scanY <= y2; scanY++) {
            boolean isUpperHalf = scanY < y1;
            int segH = isUpperHalf ? (y1 - y0) : (y2 - y1);
            if (segH == 0) segH = 1;

            float alpha = (float) (scanY - y0) / totalH;
            float beta = isUpperHalf ? (float) (scanY - y0) / segH : (float) (scanY - y1) / segH;

            int sx1 = (int) (x0 + (x2 - x0) * alpha);
            int sx2 = isUpperHalf ? (int) (x0 + (x1 - x0) * beta) : (int) (x1 + (x2 - x1) * beta);

            // The ends are ordered so fill gets a left-to-right span, and the +1 keeps
            // single-pixel spans from vanishing.
            if (sx1 > sx2) { int tmp = sx1; sx1 = sx2; sx2 = tmp; }
            graphics.fill(sx1, scanY, sx2 + 1, scanY + 1, color);
        }
    }
}
