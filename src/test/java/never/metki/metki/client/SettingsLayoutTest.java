/*
 * Checks that VirtualCanvas, RadialCanvas and ScreenLayout keep their parts on screen across a
 * grid of window sizes and size settings. The first test crosses six screens with seven setting
 * strings, including "junk" and null. For each pair it asserts that the canvas meets its minimum
 * size, fits the screen, is as large as the scale allows, and maps coordinates back and forth. It
 * then pins how legacy and unknown settings map. The second test sweeps canvas sizes in coarse
 * steps and asserts where each layout part sits, with a separate branch for the compact layout.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import never.metki.metki.client.config.layout.RadialCanvas;
import never.metki.metki.client.config.layout.ScreenLayout;
import never.metki.metki.client.config.layout.VirtualCanvas;

import org.junit.jupiter.api.Test;

/** The settings canvas and layout keep every part on the screen for any window and size setting. */
class SettingsLayoutTest {
    /**
     * The list runs from a small 4:3 screen, 320x240, to an ultra-wide 32:9 one, 3840x1080.
     */
    private static final int[][] SCREENS = {{320, 240}, {480, 270}, {640, 360}, {960, 540}, {1920, 1080}, {3840, 1080}};

    @Test
    void canvasFillsTheScreenAndKeepsTheMinimumSize() {
        for (int[] s : SCREENS) {
            for (String setting : new String[] {"auto", "0.75", "1.0", "1.25", "1.5", "junk", null}) {
                VirtualCanvas c = new VirtualCanvas();
                // The raw setting string goes straight in, so null and "junk" also test that
                // update copes with input it cannot parse.
                c.update(s[0], s[1], setting);
                String at = s[0] + "x" + s[1] + " " + setting;
                assertTrue(c.width() >= VirtualCanvas.MIN_WIDTH && c.height() >= VirtualCanvas.MIN_HEIGHT, at);
                // The canvas's far corner, mapped back to screen pixels, must not pass the
                // screen's edge.
                assertTrue(c.toScreenX(c.width()) <= s[0] && c.toScreenY(c.height()) <= s[1], at);
                // This pairs with the line above to make the canvas as big as the scale allows:
                // one more canvas unit must overflow. At scale 2 on a 960-wide screen, (w+1)*2 >
                // 960 forces w to be at least 480.
                assertTrue((c.width() + 1) * c.scale() > s[0] && (c.height() + 1) * c.scale() > s[1], at);
                // A round trip through screen space may lose up to one screen pixel, which is
                // 1/scale in canvas units, so that is the tolerance.
                assertEquals(37.0, c.toCanvasX(c.toScreenX(37)), 1.0 / c.scale(), at);
                // With the last argument true, this loop checks only that the radial scale is
                // positive and finite; the false case is pinned below.
                float radial = RadialCanvas.scale(s[0], s[1], setting, true);
                assertTrue(radial > 0 && Float.isFinite(radial), at);
            }
        }
        // The legacy "1.5" and unknown values behave as "auto"; fixed sizes are window-independent.
        VirtualCanvas legacy = new VirtualCanvas(), auto = new VirtualCanvas();
        legacy.update(1920, 1080, "1.5");
        auto.update(1920, 1080, "auto");
        // Equal widths on the same 1920x1080 screen show that "1.5" takes the same path as "auto".
        assertEquals(auto.width(), legacy.width());
        assertEquals(1.0F, VirtualCanvas.interfaceScale("1.5"));
        assertEquals(1.0F, VirtualCanvas.interfaceScale(null));
        assertEquals(1.25F, VirtualCanvas.interfaceScale("1.25"));
        // With the last argument false, the radial scale stays 1.0 even though the setting asks
        // for "1.25".
        assertEquals(1.0F, RadialCanvas.scale(480, 270, "1.25", false));
    }

    @Test
    void layoutPartsStayInsideTheCanvas() {
        // Widths rise from MIN_WIDTH in steps of 41 and heights from MIN_HEIGHT in steps of 90;
        // null is passed for the setting.
        for (int w = VirtualCanvas.MIN_WIDTH; w <= 2000; w += 41) {
            for (int h = VirtualCanvas.MIN_HEIGHT; h <= 1100; h += 90) {
                ScreenLayout l = ScreenLayout.compute(w, h, null);
                String at = w + "x" + h;
                assertEquals(h, l.height(), at);
                // Settings column right of the 108-wide tab rail, inside the left panel.
                assertTrue(l.rx() > l.panelX() + 4 + 108 && l.rx() + l.rw() <= l.leftPanelW() - 2, at);
                // Controls inside the row, leaving the label its 110 px and the info icon room.
                assertTrue(l.wx() - 14 >= l.rx() + l.rw() - 110 && l.wx() + l.ww() <= l.rx() + l.rw(), at);
                // Controls are at least 48 wide, and a row is at most 22 high with 2 px to spare
                // above the control's height.
                assertTrue(l.ww() >= 48 && l.rh() <= 22 && 2 + l.wh() <= l.rh(), at);
                // Viewport below the search box, above the buttons; the buttons above the feedback line.
                assertEquals(l.contentStartY(), l.scissorY1(), at);
                assertTrue(l.searchBoxY() + l.searchBoxH() <= l.contentStartY(), at);
                // The buttons start at h - bottomOffset and must end at least 15 px above the
                // bottom edge.
                assertTrue(l.scissorY2() <= h - l.bottomOffset() && h - l.bottomOffset() + l.btnH() <= h - 15, at);
                assertTrue(l.mouseViewportY2() == l.scissorY2() && l.mouseViewportX1() == l.scissorX1(), at);
                assertTrue(l.btnResetX() + l.btnResetW() < l.btnDoneX() && l.btnDoneX() + l.btnDoneW() <= l.rx() + l.rw(), at);
                // Only the wide layout has the right panel: it lies right of the left panel,
                // within 2 px of the right edge, at least 80 wide and 240 tall; the compact layout
                // gives the left panel the whole width.
                if (!l.compact()) {
                    assertTrue(l.prX() > l.leftPanelW() && l.prX() + l.prW() <= w - 2 && l.prW() >= 80, at);
                    assertTrue(l.prY() + l.prH() <= h - 2 && l.prH() >= 240, at);
                } else {
                    assertEquals(w, l.leftPanelW(), at);
                }
            }
        }
    }
}
