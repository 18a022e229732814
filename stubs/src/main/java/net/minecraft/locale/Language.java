// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** The current translation table that translatable components read. */
public class Language {
    private static volatile Language instance = new Language(new HashMap<>());
    private final Map<String, String> table;

    /** For the host: a language from a key to text table (e.g. a lang JSON). */
    public Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key, String defaultValue) {
        return table.getOrDefault(key, defaultValue);
    }
}
