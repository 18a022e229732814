package never.metki.metki.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import net.minecraft.client.Minecraft;

/**
 * The mod's own translations, read once per language from assets/metki/lang/<code>.json so the
 * settings can use a language other than the game's. Lookup order: chosen language, en_us, the key.
 */
public final class ConfigLang {
    /** "auto" follows the game's language. */
    public static final List<String> SUPPORTED_LANGS = List.of("auto", "en_us", "ru_ru", "uk_ua");

    private static final Map<String, Map<String, String>> TABLES = new HashMap<>();

    private ConfigLang() {
    }

    /** Raw text for the key; the key itself when no language has it. A null lang means "auto". */
    public static String translate(String key, String lang) {
        if (key == null) return "";
        String text = table(resolve(lang)).get(key);
        if (text == null) text = table("en_us").get(key);
        return text != null ? text : key;
    }

    /** The language's own name, or the code itself where the mod has no name for it. */
    static String getLangLabel(String lang) {
        String name = SUPPORTED_LANGS.contains(lang) ? table(lang).get("metki.language.name") : null;
        return name != null ? name : lang;
    }

    /** "auto", null and unknown codes use the game's language when the mod has it, else en_us. */
    private static String resolve(String lang) {
        if (lang != null && !"auto".equals(lang) && SUPPORTED_LANGS.contains(lang)) return lang;
        String game = Minecraft.getInstance().getLanguageManager().getSelected();
        return !"auto".equals(game) && SUPPORTED_LANGS.contains(game) ? game : "en_us";
    }

    private static Map<String, String> table(String code) {
        return TABLES.computeIfAbsent(code, ConfigLang::load);
    }

    private static Map<String, String> load(String code) {
        InputStream in = ConfigLang.class.getResourceAsStream("/assets/metki/lang/" + code + ".json");
        if (in == null) return Map.of();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, String> map = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
            return map != null ? map : Map.of();
        } catch (IOException | JsonParseException e) {
            return Map.of();
        }
    }
}
