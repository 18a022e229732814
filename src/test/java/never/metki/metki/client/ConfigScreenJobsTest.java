package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.packs.repository.PackRepository;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.config.layout.ScreenLayout;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings screen's jobs, driven by clicks and keys on the screen the game opens. */
class ConfigScreenJobsTest {
    private static Minecraft mc;
    private static MetkiConfigScreen screen;

    @TempDir
    static Path dir;

    @BeforeAll
    static void client() {
        MetkiConfig.init(dir);
        PingKeybindings.register();
        // A tall GUI at scale "1.0" keeps every row of a tab on screen without scrolling.
        mc = new Minecraft(new Window(1400, 2400, 1), new Options(), dir, new PackRepository());
    }

    @BeforeEach
    void open() {
        MetkiConfig defaults = new MetkiConfig();
        defaults.settingsUiScale = "1.0";
        MetkiConfig.get().copyFrom(defaults);
        MetkiConfig.save();
        ClientScreenOpener.requestSettings();
        ClientScreenOpener.tick(mc);
        screen = (MetkiConfigScreen) mc.screen;
    }

    private static List<GuiGraphics.Drawn> frame() {
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, 0, 0, 0f);
        return g.drawn;
    }

    /** The first text drawn exactly as the key translates. */
    private static GuiGraphics.Drawn text(String key) {
        String t = MetkiConfigScreen.translateKey(key);
        return frame().stream().filter(d -> d.kind().equals("text") && d.text().equals(t)).findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + t));
    }

    private static void click(int x, int y) {
        mc.screen.mouseClicked(x, y, 0);
        mc.screen.mouseReleased(x, y, 0);
    }

    /** Tabs by rail index: 0 general ... 7 controls, 8 server or guide. */
    private static void tab(int index) {
        click(20, 30 + 34 * index + 14);
    }

    /** Clicks a row's control, at fraction x of its width. */
    private static void row(String labelKey, double x) {
        ScreenLayout l = screen.getLayout();
        click(l.wx() + 4 + (int) ((l.ww() - 8) * x), text(labelKey).y1() + 4);
    }

    private static void type(String s) {
        for (char c : s.toCharArray()) mc.screen.charTyped(c, 0);
    }

    private static void back() {
        ScreenLayout l = screen.getLayout();
        click(l.btnDoneX() + 5, l.height() - l.bottomOffset() + 5);
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("metki.json"))).getAsJsonObject();
    }

    @Test
    void dump() {
        tab(3);
        row("metki.config.option.quick_phrases", 0.5);
        System.out.println(mc.screen);
        frame().stream().filter(d -> d.kind().equals("text") || d.kind().equals("sprite")).forEach(d -> System.out.println(d));
        GuiGraphics.Drawn d = text("metki.quickchat.look.5");
        click(d.x1() + 2, d.y1() + 2);
        System.out.println("----");
        frame().stream().filter(x -> x.y1() > d.y1() - 40 && x.y1() < d.y1()).forEach(x -> System.out.println(x));
        System.out.println("==== block");
        mc.setScreen(screen);
        row("metki.config.blocklist.title", 0.5);
        frame().forEach(x -> System.out.println(x));
    }
}
