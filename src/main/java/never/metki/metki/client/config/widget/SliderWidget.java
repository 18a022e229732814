package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

/**
 * A slider row for a number from min to max, snapped to step. A press starts the screen's drag for
 * sliderId and moves the handle to the cursor; reset writes the default.
 */
public class SliderWidget extends ConfigWidget {
    private final double min;
    private final double max;
    private final double step;
    private final double defaultValue;
    private final Function<MetkiConfig, Double> getter;
    private final BiConsumer<MetkiConfig, Double> setter;
    private final Function<Double, String> format;

    public SliderWidget(MetkiConfigScreen screen, String labelKey, int sliderId, double min, double max, double step,
                        Function<MetkiConfig, Double> getter, BiConsumer<MetkiConfig, Double> setter,
                        double defaultValue, Function<Double, String> format) {
        super(screen, labelKey, sliderId, null);
        this.min = min;
        this.max = max;
        this.step = step;
        this.defaultValue = defaultValue;
        this.getter = getter;
        this.setter = setter;
        this.format = format;
    }

    @Override
    public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll, int mx, int my, boolean hovered, boolean drag) {
        boolean rowH = hovered && mx >= L.rx() && mx <= L.rx() + L.rw() && my + scroll >= y && my + scroll <= y + L.rh();
        screen.drawOptionRow(g, L.rx(), y, L.rw(), L.rh(), MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage()), rowH, isChild, icon);
        double value = getter.apply(cfg);
        double progress = Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));
        screen.drawVanillaSlider(g, L.wx(), y + 2, L.ww(), L.wh(), format.apply(value), progress,
                drag || (hovered && inSlider(L, mx, my, y, scroll)));
    }

    private static boolean inSlider(ScreenLayout L, int mx, int my, int y, int scroll) {
        return mx >= L.wx() && mx <= L.wx() + L.ww() && my + scroll >= y + 2 && my + scroll <= y + 2 + L.wh();
    }

    @Override
    public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) {
        if (!isEnabled(cfg) || !inSlider(screen.getLayout(), mx, my, y, scroll)) {
            return false;
        }
        screen.activeDraggingSlider = sliderId;
        drag(mx, cfg);
        return true;
    }

    /**
     * The 8 px handle is centred on the cursor, so the track runs from wx+4 to wx+ww-4. The snapped
     * value is rounded to 4 decimals so steps like 0.1 do not store 0.30000000000000004.
     */
    @Override
    public void drag(double mx, MetkiConfig cfg) {
        ScreenLayout L = screen.getLayout();
        double progress = Math.max(0.0, Math.min(1.0, (mx - L.wx() - 4) / Math.max(1, L.ww() - 8)));
        double value = min + Math.round(progress * (max - min) / step) * step;
        setter.accept(cfg, Math.round(Math.min(max, value) * 10000.0) / 10000.0);
    }

    @Override
    public void reset(MetkiConfig cfg) {
        setter.accept(cfg, defaultValue);
    }
}
