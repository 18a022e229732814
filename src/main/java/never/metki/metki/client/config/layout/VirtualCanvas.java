package never.metki.metki.client.config.layout;

import java.util.List;

/**
 * A virtual drawing area laid over the screen: callers draw with translate(x, y) and scale(scale) and
 * get width() by height() canvas units. The canvas always fills the screen and shrinks its scale so
 * that at least MIN_WIDTH by MIN_HEIGHT units fit.
 */
public class VirtualCanvas {
    /** The settingsUiScale values offered; "auto" follows the window, the others are fixed sizes. */
    public static final List<String> SCALES = List.of("auto", "0.75", "1.0", "1.25");
    public static final int MIN_WIDTH = 360;
    public static final int MIN_HEIGHT = 380;

    private int width = MIN_WIDTH;
    private int height = MIN_HEIGHT;
    private float scale = 1.0F;

    public void update(int screenW, int screenH, String scaleSetting) {
        scale = canvasScale(screenW, screenH, scaleSetting);
        width = Math.max(1, (int) (screenW / scale));
        height = Math.max(1, (int) (screenH / scale));
    }

    public int width() { return width; }
    public int height() { return height; }
    public float x() { return 0.0F; }
    public float y() { return 0.0F; }
    public float scale() { return scale; }

    public double toCanvasX(double screenX) { return (screenX - x()) / scale; }
    public double toCanvasY(double screenY) { return (screenY - y()) / scale; }
    public int toScreenX(int canvasX) { return Math.round(x() + canvasX * scale); }
    public int toScreenY(int canvasY) { return Math.round(y() + canvasY * scale); }

    /**
     * The window-independent size factor of a setting: "auto", the legacy "1.5", null and unknown
     * values give 1; the fixed sizes give their number.
     */
    public static float interfaceScale(String setting) {
        String s = normalize(setting);
        return "auto".equals(s) ? 1.0F : Float.parseFloat(s);
    }

    /**
     * GUI pixels per canvas unit. "auto" grows past 1 only on windows taller than 720 GUI pixels;
     * every setting shrinks so the minimum canvas fits.
     */
    static float canvasScale(int screenW, int screenH, String setting) {
        String s = normalize(setting);
        float wanted = "auto".equals(s) ? Math.max(1.0F, screenH / 720.0F) : Float.parseFloat(s);
        float fit = Math.min(screenW / (float) MIN_WIDTH, screenH / (float) MIN_HEIGHT);
        return fit > 0 ? Math.min(wanted, fit) : wanted;
    }

    private static String normalize(String setting) {
        return setting != null && SCALES.contains(setting) ? setting : "auto";
    }
}
