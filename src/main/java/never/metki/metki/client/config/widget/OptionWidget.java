/*
 * Each frame, render asks the selected predicate which of two row styles to draw, and click asks
 * the same predicate, so the row that is already chosen draws inset and ignores presses. All hit
 * tests use the screen's shared layout: the pointer must lie within rx..rx+rw horizontally, and my
 * + scroll must lie within y..y+rh, both edges included.
 */
package never.metki.metki.client.config.widget;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

/**
 * One choice of a setting as a row of its own. The chosen row is drawn inset; a click on any other
 * row chooses it, and reset restores the default choice.
 */
public class OptionWidget extends ConfigWidget {
    private final Predicate<MetkiConfig> selected;
    private final Consumer<MetkiConfig> select;
    private final Consumer<MetkiConfig> resetter;

    public OptionWidget(MetkiConfigScreen screen, String labelKey, Predicate<MetkiConfig> selected,
                        Consumer<MetkiConfig> select, Consumer<MetkiConfig> resetter) {
        // The id -1 goes to the base class because this row never starts a slider drag; click does
        // not set activeDraggingSlider.
        super(screen, labelKey, -1, null);
        this.selected = selected;
        this.select = select;
        this.resetter = resetter;
    }

    @Override
    public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll, int mx, int my, boolean hovered, boolean drag) {
        String label = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        if (selected.test(cfg)) {
            screen.drawSelectedOptionRow(g, L.rx(), y, L.rw(), L.rh(), label, isChild);
        } else {
            // Adding scroll turns the screen-space mouse y into the scrolled content space that y
            // is measured in.
            boolean rowH = hovered && mx >= L.rx() && mx <= L.rx() + L.rw() && my + scroll >= y && my + scroll <= y + L.rh();
            screen.drawOptionRow(g, L.rx(), y, L.rw(), L.rh(), label, rowH, isChild, icon);
        }
    }

    @Override
    public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) {
        ScreenLayout L = screen.getLayout();
        // A false return leaves the press unhandled by this row when its option is already chosen
        // or the pointer is outside the row.
        if (selected.test(cfg) || mx < L.rx() || mx > L.rx() + L.rw() || my + scroll < y || my + scroll > y + L.rh()) {
            return false;
        }
        select.accept(cfg);
        return true;
    }

    @Override
    public void drag(double mx, MetkiConfig cfg) {
    }

    @Override
    public void reset(MetkiConfig cfg) {
        // Reset is entirely up to resetter, which need not pick this row's option.
        resetter.accept(cfg);
    }
}
