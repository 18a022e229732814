/*
 * Checks ConfigLang's lookups and the shipped language JSON files. One test sets the game language
 * and asks for a key under different language choices. The other gathers every key the mod needs:
 * string literals in the main sources, keys built at run time, and the rows of every settings tab.
 * It then checks that en_us holds them all and that each other supported language has exactly
 * en_us's keys with the same placeholders in the same order.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.server.packs.repository.PackRepository;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.config.layout.VirtualCanvas;
import never.metki.metki.client.config.widget.ConfigWidget;
import never.metki.metki.client.config.widget.WidgetTab;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's own translations: language choice, fallbacks and the shipped language files. */
class ConfigLangTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void client() {
        MetkiConfig.init(dir);
        // The instance is not kept; the tests reach it through Minecraft.getInstance().
        new Minecraft(new Window(960, 540, 2), new Options(), dir, new PackRepository());
    }

    @Test
    void languageChoiceAndFallbacks() {
        Minecraft.getInstance().getLanguageManager().setSelected("ru_ru");
        assertEquals("Назад", ConfigLang.translate("metki.config.button.back", "auto"));
        // A null or unknown choice behaves as "auto"; a chosen language wins over the game's.
        assertEquals("Назад", ConfigLang.translate("metki.config.button.back", null));
        assertEquals("Назад", ConfigLang.translate("metki.config.button.back", "xx_yy"));
        assertEquals("Назад", ConfigLang.translate("metki.config.button.back", "ru_ru"));
        assertEquals("Back", ConfigLang.translate("metki.config.button.back", "en_us"));
        // A known code gets its language's own name, and an unknown code comes back unchanged.
        assertEquals("Українська", MetkiConfigScreen.getLangLabel("uk_ua"));
        assertEquals("xx_yy", MetkiConfigScreen.getLangLabel("xx_yy"));
        // A game language the mod does not ship falls back to English.
        Minecraft.getInstance().getLanguageManager().setSelected("de_de");
        assertEquals("Back", ConfigLang.translate("metki.config.button.back", "auto"));
        // No text: the key itself; text that is no key passes through; values stay raw.
        assertEquals("metki.config.nope.tooltip", ConfigLang.translate("metki.config.nope.tooltip", "uk_ua"));
        assertEquals("#1A2B3C", ConfigLang.translate("#1A2B3C", "ru_ru"));
        assertEquals("", ConfigLang.translate(null, "en_us"));
        assertTrue(ConfigLang.translate("metki.config.advanced.hidden_count", "uk_ua").contains("{0}"));
        // auto is the first supported entry, which the file test skips because it has no file.
        assertEquals("auto", ConfigLang.SUPPORTED_LANGS.get(0));
    }

    @Test
    void everyLanguageFileHoldsEveryKeyTheCodeUses() throws IOException {
        Map<String, String> en = load("en_us");
        Set<String> used = new TreeSet<>();
        // Matches quoted literals such as "metki.config.tab.server" or "key.metki.ping": an
        // optional key. prefix, then metki and at least two dot-separated parts. The exact literal
        // key.categories.metki also matches.
        Pattern literal = Pattern.compile("\"((?:key\\.)?metki\\.[a-z0-9_]+(?:\\.[a-z0-9_]+)+|key\\.categories\\.metki)\"");
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            // The paths are relative, so the test must run from the project root.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // metki.json fits the pattern but is the config file's name, not a translation
                // key, so it is excluded below.
                Matcher m = literal.matcher(Files.readString(p));
                while (m.find()) if (!m.group(1).equals("metki.json")) used.add(m.group(1));
            }
        }
        // Quick-chat keys are built from a type and an index 0 to 7, so they never appear as whole
        // literals; this adds 24 keys.
        for (String type : new String[] {"look", "alert", "danger"}) {
            for (int i = 0; i < 8; i++) used.add("metki.quickchat." + type + "." + i);
        }
        // Dots in scale names become underscores, so a scale written 1.0 would give
        // metki.config.scale.1_0.
        for (String scale : VirtualCanvas.SCALES) used.add("metki.config.scale." + scale.replace(".", "_"));
        // Row labels built from names, and the tooltip of every row that asks for one.
        ConfigTabBuilder builder = new ConfigTabBuilder(new MetkiConfigScreen(null));
        for (WidgetTab tab : List.of(builder.buildGeneralTab(), builder.buildDisplayTab(), builder.buildColorsTab(),
                builder.buildSocialTab(), builder.buildCosmeticsTab(), builder.buildToolsTab(),
                builder.buildControlsTab(), builder.buildServerTab())) {
            // A blank query against default settings in English yields the rows read here.
            for (ConfigWidget w : tab.searchWidgets(new MetkiConfig(), "", "en_us")) {
                used.add(w.labelKey);
                if (w.tooltipEnabled) used.add(w.labelKey + ".tooltip");
            }
        }
        // What remains is the keys en_us lacks, and comparing with an empty set prints them on
        // failure.
        used.removeAll(en.keySet());
        assertEquals(Set.of(), used);
        // Placeholders are {name} forms, %s or %d.
        Pattern holes = Pattern.compile("\\{\\w+}|%[sd]");
        // Skips auto at index 0; every other language must have a file.
        for (String lang : ConfigLang.SUPPORTED_LANGS.subList(1, ConfigLang.SUPPORTED_LANGS.size())) {
            Map<String, String> other = load(lang);
            assertEquals(en.keySet(), other.keySet(), lang);
            for (String key : en.keySet()) {
                // Compared as lists, not sets. An English text of {0} of {1} against a translation
                // of {1} of {0} fails, as would a dropped or extra placeholder.
                assertEquals(holes.matcher(en.get(key)).results().map(java.util.regex.MatchResult::group).toList(),
                        holes.matcher(other.get(key)).results().map(java.util.regex.MatchResult::group).toList(), lang + " " + key);
            }
        }
    }

    private static Map<String, String> load(String lang) throws IOException {
        // Read from the classpath as a packaged resource; a missing file fails with its language
        // named.
        var in = ConfigLang.class.getResourceAsStream("/assets/metki/lang/" + lang + ".json");
        assertNotNull(in, lang);
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
        }
    }
}
