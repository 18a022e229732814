/*
 * The row sits on ButtonWidget's label and action functions: the label maps the current value to
 * the on or off translation key. The action writes the negation of whatever the getter returns at
 * that moment, so each press flips the setting.
 */
package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Function;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;

/**
 * An on/off button row for one boolean setting. Unlike a plain button row, reset writes the default.
 */
public class ToggleWidget extends ButtonWidget {
    private final BiConsumer<MetkiConfig, Boolean> setter;
    private final boolean defaultValue;

    public ToggleWidget(MetkiConfigScreen screen, String labelKey, Function<MetkiConfig, Boolean> getter,
                        BiConsumer<MetkiConfig, Boolean> setter, boolean defaultValue) {
        super(screen, labelKey, cfg -> getter.apply(cfg) ? "metki.config.button.on" : "metki.config.button.off",
                cfg -> setter.accept(cfg, !getter.apply(cfg)));
        this.setter = setter;
        this.defaultValue = defaultValue;
    }

    @Override
    public void reset(MetkiConfig cfg) {
        // Reset writes defaultValue through the setter instead of toggling, so the result does not
        // depend on the current value.
        setter.accept(cfg, defaultValue);
    }
}
