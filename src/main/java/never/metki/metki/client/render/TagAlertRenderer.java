/*
 * Keeps a short-lived list of tag alerts and draws them as a centred HUD banner. Each author
 * appears at most once, compared without regard to case. setTagAlert either refreshes an existing
 * author's timestamp or adds a new entry. render first drops entries that are 3000 ms old or more.
 * It then draws a one-line banner for a single author, or a title plus a comma-separated name line
 * for several authors. The list is copy-on-write, so loops iterate a snapshot and an add during a
 * render pass doesn't throw.
 */
package never.metki.metki.client.render;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.mixin.client.BossHealthOverlayAccessor;

public final class TagAlertRenderer {
    private TagAlertRenderer() {}

    /**
     * Mutable alert entry: when the same author tags again only time is rewritten, while author
     * and type stay fixed.
     */
    public static class TagAlert {
        public final String author;
        public final PingType type;
        public long time;

        public TagAlert(String author, PingType type, long time) {
            this.author = author;
            this.type = type;
            this.time = time;
        }
    }

    private static final List<TagAlert> activeTagAlerts = new CopyOnWriteArrayList<>();

    /**
     * A matching author only gets a new timestamp and keeps its first PingType, so a later tag of
     * a different type doesn't change that entry's colour; only an unseen author adds an entry.
     */
    public static void setTagAlert(String author, PingType type) {
        long now = System.currentTimeMillis();
        for (TagAlert alert : activeTagAlerts) {
            if (alert.author.equalsIgnoreCase(author)) {
                alert.time = now;
                return;
            }
        }
        activeTagAlerts.add(new TagAlert(author, type, now));
    }

    public static void render(GuiGraphics graphics, Minecraft client, int screenWidth, int screenHeight, long time) {
        // time must come from the same millisecond clock as setTagAlert; e.g. an alert stamped
        // 10000 survives at 12999 (2999 ms) and is removed at 13000.
        activeTagAlerts.removeIf(alert -> time - alert.time >= 3000);

        if (activeTagAlerts.isEmpty()) return;

        // Dynamic Boss Bar check to prevent overlapping
        int activeBossBars = 0;
        // The bar count is read through the accessor; any Throwable from the cast or lookup is
        // swallowed and leaves the count at 0, so the alert still draws.
        if (client.gui != null && client.gui.getBossOverlay() != null) {
            try {
                Map<?, ?> map = ((BossHealthOverlayAccessor) client.gui.getBossOverlay()).getEvents();
                if (map != null) activeBossBars = map.size();
            } catch (Throwable ignored) {}
        }
        if (activeBossBars > 2) return; // Skip the alert while more than two boss bars are shown

        MetkiConfig config = MetkiConfig.get();
        Font font = client.font;

        // Vertical placement, e.g. compassHeight 20 gives alertY 4+20+8 = 32, and no compass gives
        // 10; the box starts 4 px above the text.
        int centerX = screenWidth / 2;
        int alertY = 4;
        if (config.compassBar) {
            alertY += config.compassHeight + 8; // Place it below the compass bar
        } else {
            alertY += 6;
        }

        // Picks the type of the newest alert to colour the whole banner; ties keep the earlier
        // entry because the comparison is strict, and the list is non-empty here, so the ALERT
        // default is always replaced.
        PingType displayType = PingType.ALERT;
        long newestTime = -1;
        for (TagAlert alert : activeTagAlerts) {
            if (alert.time > newestTime) {
                newestTime = alert.time;
                displayType = alert.type;
            }
        }

        int color = PingRenderUtils.getPingColor(displayType);

        int rectTop = alertY - 4;

        // One author: the box is the text width plus 8 px per side (integer halves) and spans from
        // alertY-4 to alertY+13.
        if (activeTagAlerts.size() == 1) {
            TagAlert alert = activeTagAlerts.get(0);
            String alertText = String.format(MetkiConfigScreen.translateKey("metki.hud.alert.single"), alert.author);
            int textW = font.width(alertText);
            int rectLeft = centerX - textW / 2 - 8;
            int rectRight = centerX + textW / 2 + 8;
            int rectBottom = alertY + 13;

            graphics.fill(rectLeft, rectTop, rectRight, rectBottom, 0xAA0F172A);
            graphics.fill(rectLeft, rectTop, rectLeft + 1, rectBottom, color);
            graphics.fill(rectRight - 1, rectTop, rectRight, rectBottom, color);
            graphics.drawString(font, alertText, centerX - textW / 2, alertY, color, true);
        } else {
            // Several authors: names are joined in insertion order, and the box width follows the
            // wider of the title and the name line.
            String title = MetkiConfigScreen.translateKey("metki.hud.alert.multiple");
            StringBuilder namesBuilder = new StringBuilder();
            for (int i = 0; i < activeTagAlerts.size(); i++) {
                namesBuilder.append(activeTagAlerts.get(i).author);
                if (i < activeTagAlerts.size() - 1) {
                    namesBuilder.append(", ");
                }
            }
            String namesLine = namesBuilder.toString();

            int titleW = font.width(title);
            int namesW = font.width(namesLine);

            int maxW = Math.max(titleW, namesW);
            int rectLeft = centerX - maxW / 2 - 8;
            int rectRight = centerX + maxW / 2 + 8;
            // Two text rows sit at alertY and alertY+10, so the box runs to alertY+24; the names
            // are drawn in white and only the title uses the ping colour.
            int rectBottom = alertY + 24;

            graphics.fill(rectLeft, rectTop, rectRight, rectBottom, 0xAA0F172A);
            graphics.fill(rectLeft, rectTop, rectLeft + 1, rectBottom, color);
            graphics.fill(rectRight - 1, rectTop, rectRight, rectBottom, color);
            graphics.drawString(font, title, centerX - titleW / 2, alertY, color, true);
            graphics.drawString(font, namesLine, centerX - namesW / 2, alertY + 10, 0xFFFFFFFF, true);
        }
    }
}
