package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Function;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;

/**
 * A button row that cycles an int setting through its options, shown by their translation keys.
 * An out-of-range value shows as the first option. Reset writes the default.
 */
public class ChoiceWidget extends ButtonWidget {
    private final BiConsumer<MetkiConfig, Integer> setter;
    private final int defaultValue;

    public ChoiceWidget(MetkiConfigScreen screen, String labelKey, String[] optionKeys,
                        Function<MetkiConfig, Integer> getter, BiConsumer<MetkiConfig, Integer> setter, int defaultValue) {
        super(screen, labelKey, cfg -> optionKeys[index(getter.apply(cfg), optionKeys.length)],
                cfg -> setter.accept(cfg, (index(getter.apply(cfg), optionKeys.length) + 1) % optionKeys.length));
        this.setter = setter;
        this.defaultValue = defaultValue;
    }

    private static int index(int value, int count) {
        return value >= 0 && value < count ? value : 0;
    }

    @Override
    public void reset(MetkiConfig cfg) {
        setter.accept(cfg, defaultValue);
    }
}
