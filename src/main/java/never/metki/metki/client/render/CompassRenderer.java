/*
 * Draws a horizontal compass strip near the top of the screen: a bevelled panel, degree ticks,
 * direction labels and one marker per rendered ping. Each item is placed by the yaw offset of its
 * heading from the camera's yaw. Offsets within 65 degrees either side map linearly onto the
 * configured half-width, so the centre of the strip is the camera's facing. Pings appear as a
 * player face, an item icon or a small coloured diamond, depending on the avatar info and item
 * found for each ping.
 */
package never.metki.metki.client.render;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.client.PingRenderer;

public final class CompassRenderer {

    private CompassRenderer() {}

    public static void render(GuiGraphics graphics, Minecraft client, Camera camera, int screenWidth, List<PingRenderer.RenderedPing> renderedList) {
        Font font = client.font;
        int cx = screenWidth / 2;

        MetkiConfig config = MetkiConfig.get();
        int barY = 4;
        int hw = config.compassWidth / 2;
        int bh = config.compassHeight;

        int visRange = 65;
        // With compassWidth 260, hw is 130 and pxPerDeg is 130 / 65 = 2 pixels per degree.
        double pxPerDeg = (double) hw / visRange;

        // Normalises the camera yaw into [0, 360); a yaw of -30 becomes (-30 + 360) % 360 = 330.
        float playerYaw = (camera.getYRot() % 360.0f + 360.0f) % 360.0f;

        // Background panel
        graphics.fill(cx - hw - 2, barY - 1, cx + hw + 2, barY + bh + 1, 0x99000000);
        graphics.fill(cx - hw - 1, barY, cx + hw + 1, barY + bh, 0xFF5A5A5A);
        graphics.fill(cx - hw, barY + 1, cx + hw, barY + bh - 1, 0xFF1E1E1E);

        // Highlight top and left edges
        graphics.fill(cx - hw + 1, barY + 1, cx + hw - 1, barY + 2, 0xFF2D2D2D);
        graphics.fill(cx - hw + 1, barY + 1, cx - hw + 2, barY + bh - 1, 0xFF2D2D2D);
        // Shadow bottom and right edges
        graphics.fill(cx - hw + 1, barY + bh - 2, cx + hw - 1, barY + bh - 1, 0xFF0E0E0E);
        graphics.fill(cx + hw - 2, barY + 1, cx + hw - 1, barY + bh - 1, 0xFF0E0E0E);

        // Horizontal spine line
        int spineY = barY + bh * 5 / 8;
        // With bh 26, the spine sits 26 * 5 / 8 = 16 px below the panel top.
        graphics.fill(cx - hw + 2, spineY, cx + hw - 2, spineY + 1, 0xFF252525);

        // Tick marks
        int tickBottom = barY + bh - 2;
        // The visRange + 1 angle test is only a coarse cut; the pixel test that follows keeps
        // ticks strictly inside the panel.
        for (int deg = 0; deg < 360; deg += 5) {
            double diff = PingRenderUtils.getYawDifference(deg, playerYaw);
            if (Math.abs(diff) > visRange + 1) continue;

            int tx = cx + (int) Math.round(diff * pxPerDeg);
            if (tx <= cx - hw || tx >= cx + hw) continue;

            boolean cardinal = (deg % 90 == 0);
            boolean interCard = (deg % 45 == 0);
            boolean ten = (deg % 10 == 0);

            // Tick height scales with bh in 26ths: at bh 26, cardinal ticks are 10 px,
            // intercardinal ticks 7 px, multiples of ten 4 px and the rest 2 px.
            int tickH;
            int tickColor;
            if (cardinal) {
                tickH = bh * 10 / 26;
                tickColor = 0xFF888888;
            } else if (interCard) {
                tickH = bh * 7 / 26;
                tickColor = 0xFF666666;
            } else if (ten) {
                tickH = bh * 4 / 26;
                tickColor = 0xFF444444;
            } else {
                tickH = bh * 2 / 26;
                tickColor = 0xFF333333;
            }

            graphics.fill(tx, tickBottom - tickH, tx + 1, tickBottom, tickColor);
        }

        // Cardinal & intercardinal labels
        int[] labelAngles = {0, 45, 90, 135, 180, 225, 270, 315};
        // Angles follow Minecraft yaw, where 0 faces south (+Z) and 90 faces west, so the list
        // starts at S; north is drawn in red.
        String[] labelNames = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        int[] labelColors = {0xFFCCCCCC, 0xFF777777, 0xFFCCCCCC, 0xFF777777,
                0xFFFF5555, 0xFF777777, 0xFFCCCCCC, 0xFF777777};

        // At bh 26 the labels sit 3 px down and move by half of any height change, but never
        // closer than 1 px to the top; at bh 20 the sum is 3 + (-3) = 0, raised to 1.
        int textY = barY + Math.max(1, (3 + (bh - 26) / 2));

        for (int i = 0; i < labelNames.length; i++) {
            double diff = PingRenderUtils.getYawDifference(labelAngles[i], playerYaw);
            if (Math.abs(diff) > visRange + 2) continue;

            int lx = cx + (int) Math.round(diff * pxPerDeg);
            if (lx < cx - hw + 2 || lx > cx + hw - 2) continue;

            int lw = font.width(labelNames[i]);
            // The text is centred on the heading by shifting it left by half its width.
            graphics.drawString(font, labelNames[i], lx - lw / 2, textY, labelColors[i], true);
        }

        // Ping markers / avatars
        for (PingRenderer.RenderedPing rp : renderedList) {
            Ping ping = rp.ping;
            double pdx = ping.getX() - camera.getPosition().x;
            double pdz = ping.getZ() - camera.getPosition().z;
            // Converts the horizontal offset to a yaw in the same convention: a ping due south (dx
            // 0, dz 5) gives atan2 = 90 degrees, minus 90 = 0, which matches the S label.
            double pingYaw = Math.toDegrees(Math.atan2(pdz, pdx)) - 90.0;

            double diff = PingRenderUtils.getYawDifference(pingYaw, playerYaw);
            // Pings use a tighter cut than ticks and labels (visRange - 2) and a 3 px pixel inset,
            // which keeps icons off the border.
            if (Math.abs(diff) > visRange - 2) continue;

            int pingX = cx + (int) Math.round(diff * pxPerDeg);
            if (pingX < cx - hw + 3 || pingX > cx + hw - 3) continue;

            int pingColor = PingRenderUtils.getPingColor(ping);
            PingRenderUtils.AvatarInfo av = PingRenderUtils.getAvatarInfo(client, ping);

            ItemStack stack = ping.getItemStack();
            // For a ping that carries container pings, the icon is the item of the block at the
            // ping position, or a chest when that block is air; BlockPos.containing floors each
            // coordinate.
            if (rp.containerPings != null && !rp.containerPings.isEmpty() && client.level != null) {
                BlockPos pos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
                BlockState state = client.level.getBlockState(pos);
                if (state != null && !state.isAir()) {
                    stack = new ItemStack(state.getBlock().asItem());
                } else {
                    stack = new ItemStack(Items.CHEST);
                }
            }
            boolean hasItem = stack != null && !stack.isEmpty();

            if (av.skin != null || hasItem) {
                // Scaled-down player face or item icon
                graphics.pose().pushPose();
                // The face or item is drawn at 0.6 scale, so 16 * 0.6 = 9.6 px, centred on pingX
                // and vertically in the bar; pushPose/popPose stop the translate and scale from
                // leaking into later draws.
                float cScale = 0.60f;
                float iconSize = 16f * cScale;
                float drawX = pingX - iconSize / 2f;
                float drawY = barY + (bh - iconSize) / 2f;

                graphics.pose().translate(drawX, drawY, 0);
                graphics.pose().scale(cScale, cScale, 1.0f);

                // A player face takes precedence over an item when both are present.
                if (av.skin != null) {
                    PlayerFaceRenderer.draw(graphics, av.skin, 0, 0, 16);
                } else {
                    graphics.renderItem(stack, 0, 0);
                }
                graphics.pose().popPose();
            } else {
                // With no face or item, three fills draw a 3 px diamond whose bottom edge is 3 px
                // above the tick baseline.
                int pingY = tickBottom - 6;
                graphics.fill(pingX, pingY, pingX + 1, pingY + 1, pingColor);
                graphics.fill(pingX - 1, pingY + 1, pingX + 2, pingY + 2, pingColor);
                graphics.fill(pingX, pingY + 2, pingX + 1, pingY + 3, pingColor);
            }
        }

        // Center reference — subtle translucent tick
        graphics.fill(cx, barY + 2, cx + 1, tickBottom - 1, 0x22FFCC00);

        // Footer arrow
        graphics.fill(cx - 2, barY + bh, cx + 3, barY + bh + 1, 0xFFFFCC00);
        // The three rows narrow from 5 px to 1 px, forming a downward pointer under the centre.
        graphics.fill(cx - 1, barY + bh + 1, cx + 2, barY + bh + 2, 0xFFFFCC00);
        graphics.fill(cx, barY + bh + 2, cx + 1, barY + bh + 3, 0xFFFFCC00);
    }
}
