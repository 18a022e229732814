/*
 * Drives MetkiConfigScreen as a player would, through clicks, typed characters and key presses on
 * a test client. Each test checks what reaches the saved metki.json, the live MetkiConfig, the
 * sound log or the clipboard. Before each test, default settings at UI scale 1.0 are saved and the
 * screen is opened by a request plus one ClientScreenOpener tick. Helpers find targets in recorded
 * frames: text() locates a translated label, row() clicks beside it at a fraction of the content
 * width, and click() maps canvas points to screen points through a VirtualCanvas at the screen's
 * own scale. Two tests use the example host or ClientServerPolicy directly instead.
 */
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

import host.ExampleHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.packs.repository.PackRepository;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.config.layout.ScreenLayout;
import never.metki.metki.client.config.layout.VirtualCanvas;
import never.metki.metki.network.PingPackets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The settings screen's jobs, driven by clicks and keys on the screen the game opens. */
class ConfigScreenJobsTest {
    private static Minecraft mc;
    /**
     * The settings screen opened before each test. It is kept so its layout and working copy stay
     * reachable after a sub-screen replaces mc.screen.
     */
    private static MetkiConfigScreen screen;

    @TempDir
    static Path dir;

    @BeforeAll
    static void client() {
        MetkiConfig.init(dir);
        // Key mappings are registered so the controls tab has bindings to change.
        PingKeybindings.register();
        // A tall GUI at scale "1.0" keeps every row of a tab on screen without scrolling.
        mc = new Minecraft(new Window(1400, 2400, 1), new Options(), dir, new PackRepository());
    }

    @BeforeEach
    void open() {
        // Each test starts from defaults written to disk, so saved() and the Back test compare
        // against a known file. Only the UI scale differs from a fresh config.
        MetkiConfig defaults = new MetkiConfig();
        defaults.settingsUiScale = "1.0";
        MetkiConfig.get().copyFrom(defaults);
        MetkiConfig.save();
        // The request alone opens nothing; the tick opens the screen.
        ClientScreenOpener.requestSettings();
        ClientScreenOpener.tick(mc);
        screen = (MetkiConfigScreen) mc.screen;
    }

    private static List<GuiGraphics.Drawn> frame() {
        GuiGraphics g = new GuiGraphics();
        // Rendered with the mouse at 0,0. Draws are recorded rather than rasterised, so their
        // texts and boxes can be searched.
        mc.screen.render(g, 0, 0, 0f);
        return g.drawn;
    }

    /** The first text drawn exactly as the key translates. */
    private static GuiGraphics.Drawn text(String key) {
        // The match is on the whole translated string, so a label drawn shortened or with extra
        // text would not be found.
        String t = MetkiConfigScreen.translateKey(key);
        return frame().stream().filter(d -> d.kind().equals("text") && d.text().equals(t)).findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + t));
    }

    /** Clicks at a screen point, where a frame drew something. */
    private static void clickAt(int x, int y) {
        mc.screen.mouseClicked(x, y, 0);
        // A click can close the screen, as Back does, so the release goes only to a screen that is
        // still open.
        if (mc.screen != null) mc.screen.mouseReleased(x, y, 0);
    }

    private static VirtualCanvas canvas() {
        VirtualCanvas canvas = new VirtualCanvas();
        // Built anew on each call from the working copy's scale, so it follows any scale change
        // made during a test.
        canvas.update(mc.screen.width, mc.screen.height, screen.workingCopy.settingsUiScale);
        return canvas;
    }

    /** Clicks at a point of the settings screen's canvas. */
    private static void click(int x, int y) {
        clickAt(canvas().toScreenX(x), canvas().toScreenY(y));
    }

    /** Tabs by rail index: 0 general ... 7 controls, 8 server or guide. */
    private static void tab(int index) {
        // Rail rows start at 30 and are 34 apart, and each is clicked 14 into its row: index 2
        // clicks canvas point (20, 112).
        click(20, 30 + 34 * index + 14);
    }

    /** Clicks a row's control, at fraction x of its width. */
    private static void row(String labelKey, double x) {
        ScreenLayout l = screen.getLayout();
        // x runs from 4 inside the content area's left edge at 0 to 4 inside its right edge at 1.
        // y is 4 below the top of the label text, on the row's line.
        clickAt(canvas().toScreenX(l.wx() + 4 + (int) ((l.ww() - 8) * x)), text(labelKey).y1() + 4);
    }

    private static void type(String s) {
        for (char c : s.toCharArray()) mc.screen.charTyped(c, 0);
    }

    /** Backspace until the edited text is empty. */
    private static void erase() {
        // Twenty presses, so a field's text must be shorter than that to end empty.
        for (int i = 0; i < 20; i++) mc.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
    }

    private static void back() {
        ScreenLayout l = screen.getLayout();
        // Clicks 5 units into the Done button, measured from its x and from the height minus the
        // bottom offset.
        click(l.btnDoneX() + 5, l.height() - l.bottomOffset() + 5);
    }

    /** Clicks Undo once the toast has slid in (180 ms). */
    private static void undo() throws InterruptedException {
        // 250 ms leaves 70 ms past the 180 ms slide before the Undo text is looked up.
        Thread.sleep(250);
        GuiGraphics.Drawn undo = text("metki.config.reset.undo");
        clickAt(undo.x1(), undo.y1());
    }

    private static JsonObject saved() throws Exception {
        // Reads the file on disk, not the live config.
        return JsonParser.parseString(Files.readString(dir.resolve("metki.json"))).getAsJsonObject();
    }

    @Test
    void changedTogglesSlidersColoursAndSoundIdsAreSavedByBackAndReachTheHud() throws Exception {
        tab(1);
        // At 0.5 the click lands mid-row on the toggle, and the opacity slider clicked at fraction
        // 0 goes to its minimum.
        row("metki.config.option.compact_mode", 0.5);
        row("metki.config.option.card_opacity", 0);
        tab(2);
        row("metki.config.option.color_alert", 0.5);
        erase();
        type("#123456");
        // 257 is GLFW's Enter key code, which commits the typed colour.
        mc.screen.keyPressed(257, 0, 0);
        tab(0);
        row("metki.config.option.sound_look", 0);
        erase();
        type("metki:custom/boom");
        back();

        assertEquals(null, mc.screen);
        JsonObject json = saved();
        assertTrue(json.get("compactMode").getAsBoolean());
        assertEquals(0f, json.get("cardOpacity").getAsFloat());
        // The typed #123456 is stored as ARGB with an opaque alpha, giving 0xFF123456.
        assertEquals(0xFF123456, json.get("colorAlert").getAsInt());
        assertEquals("metki:custom/boom", json.get("pingSoundLookId").getAsString());
        // The live config matches the file, which is what the HUD reads.
        assertTrue(MetkiConfig.get().compactMode);
        assertEquals(0xFF123456, MetkiConfig.get().colorAlert);
    }

    @Test
    void backWithoutChangesLeavesTheSettingsAsTheyWere() throws Exception {
        String before = Files.readString(dir.resolve("metki.json"));
        tab(4);
        back();
        // Unchanged settings leave the saved file the same byte for byte.
        assertEquals(before, Files.readString(dir.resolve("metki.json")));
        assertEquals(null, mc.screen);
    }

    @Test
    void searchShowsMatchingRowsFromEveryTabAndTheyStayEditable() {
        ScreenLayout l = screen.getLayout();
        // Clicks 30 into the search box on its row, then types the query.
        click(l.rx() + 30, l.searchBoxY() + 5);
        type("compass");
        List<String> texts = frame().stream().map(GuiGraphics.Drawn::text).toList();
        assertTrue(texts.contains(MetkiConfigScreen.translateKey("metki.config.option.compass_bar")));
        // Rows from other tabs show only when they match, so sound volume stays hidden.
        assertFalse(texts.contains(MetkiConfigScreen.translateKey("metki.config.option.sound_volume")));
        row("metki.config.option.compass_bar", 0.5);
        // Toggling a search result changes the live config without pressing Back.
        assertTrue(MetkiConfig.get().compassBar);
    }

    @Test
    void resetOneTabOrAllAndUndoEither() throws Exception {
        tab(1);
        row("metki.config.option.compact_mode", 0.5);
        tab(2);
        row("metki.config.option.compass_bar", 0.5);
        ScreenLayout l = screen.getLayout();
        // Reset current affects only the tab in view. Compass bar, toggled on this tab, goes back
        // off, while compact mode from tab 1 stays on.
        click(l.btnResetX() + 5, l.height() - l.bottomOffset() + 5);
        GuiGraphics.Drawn current = text("metki.config.reset.current");
        clickAt(current.x1(), current.y1());
        assertFalse(MetkiConfig.get().compassBar);
        assertTrue(MetkiConfig.get().compactMode);
        undo();
        // Undo brings back the value the tab reset changed.
        assertTrue(MetkiConfig.get().compassBar);

        click(l.btnResetX() + 5, l.height() - l.bottomOffset() + 5);
        GuiGraphics.Drawn all = text("metki.config.reset.all");
        clickAt(all.x1(), all.y1());
        // Reset all clears both settings, and one undo restores both.
        assertFalse(MetkiConfig.get().compassBar || MetkiConfig.get().compactMode);
        undo();
        assertTrue(MetkiConfig.get().compassBar && MetkiConfig.get().compactMode);
    }

    @Test
    void quickPhrasesPickedInTheirScreenAreSaved() throws Exception {
        tab(3);
        row("metki.config.option.quick_phrases", 0.5);
        assertInstanceOf(QuickPhrasesScreen.class, mc.screen);
        GuiGraphics.Drawn phrase = text("metki.quickchat.look.5");
        clickAt(phrase.x1() + 2, phrase.y1() + 2);
        // The last drawn text reading 1 is taken, since an earlier text could read 1 as well.
        // Clicking it stores the picked phrase 5 in the first look slot.
        GuiGraphics.Drawn slot = frame().stream().filter(d -> d.text().equals("1")).reduce((a, b) -> b).orElseThrow();
        clickAt(slot.x1(), slot.y1());
        assertEquals(5, saved().get("lookPhrases").getAsJsonArray().get(0).getAsInt());
    }

    @Test
    void blockAndUnblockAPlayer() throws Exception {
        tab(3);
        row("metki.config.blocklist.title", 0.5);
        assertInstanceOf(BlockListScreen.class, mc.screen);
        GuiGraphics.Drawn add = text("metki.config.blocklist.add");
        // The point 100 to the left of Add on the same line is taken as the name field.
        clickAt(add.x1() - 100, add.y1() + 2);
        type("Griefer");
        mc.screen.keyPressed(257, 0, 0);
        assertEquals("Griefer", saved().get("blockedPlayers").getAsJsonArray().get(0).getAsString());
        GuiGraphics.Drawn name = frame().stream().filter(d -> d.text().equals("Griefer")).findFirst().orElseThrow();
        // A click just right of Add's right edge on Griefer's line removes that entry.
        clickAt(add.x2() + 4, name.y1() + 4);
        assertEquals(0, saved().get("blockedPlayers").getAsJsonArray().size());
    }

    @Test
    void radialStyleIsChosenAndShownInTheShowcase() throws Exception {
        tab(4);
        row("metki.config.option.radial_style", 0.5);
        // The style is saved at once, before leaving the screen.
        assertEquals(1, saved().get("radialMenuStyle").getAsInt());
        row("metki.config.option.radial_showcase", 0.5);
        assertInstanceOf(RadialShowcaseScreen.class, mc.screen);
        mc.screen.onClose();
        // Closing the showcase returns to the same settings screen object.
        assertEquals(screen, mc.screen);
    }

    @Test
    void customSoundsAreReloadedFromTheAudioFolderAndPreviewed() throws Exception {
        Files.createDirectories(CustomSoundManager.audioDirectory());
        // The file holds only the text OggS. The reload copies it into the mod's audio resource
        // pack under a lower-case name, so Boom.ogg becomes boom.ogg.
        Files.writeString(CustomSoundManager.audioDirectory().resolve("Boom.ogg"), "OggS");
        tab(0);
        row("metki.config.option.reload_sounds", 0.5);
        assertTrue(Files.exists(dir.resolve("resourcepacks/ping-it-custom-audio/assets/metki/sounds/custom/boom.ogg")));
        // The feedback must contain 1, the number of files found.
        assertTrue(screen.feedbackMessage.contains("1"), screen.feedbackMessage);
        row("metki.config.option.sound_danger", 0);
        erase();
        type("metki:custom/boom");
        // The end of the edited id stays in view.
        assertTrue(frame().stream().anyMatch(d -> d.text().endsWith("/boom")));
        // Fraction 0 clicked the id field; fraction 1 clicks the far end of the row, which plays
        // the typed id.
        row("metki.config.option.sound_danger", 1);
        assertTrue(mc.getSoundManager().played.stream()
                .anyMatch(p -> ((SimpleSoundInstance) p).getLocation().toString().equals("metki:custom/boom")));
    }

    @Test
    void exportedSettingsImportBack() throws Exception {
        tab(1);
        row("metki.config.option.compact_mode", 0.5);
        tab(6);
        row("metki.config.option.export", 0.5);
        // Export puts pretty-printed JSON on the clipboard and writes exactly one file into
        // metki_configs.
        assertTrue(mc.keyboardHandler.getClipboard().contains("\"compactMode\": true"));
        try (var files = Files.list(dir.resolve("metki_configs"))) {
            assertEquals(1, files.count());
        }
        tab(1);
        // Switching compact mode off again gives the import something to restore.
        row("metki.config.option.compact_mode", 0.5);
        assertFalse(MetkiConfig.get().compactMode);
        tab(6);
        row("metki.config.option.import", 0.5);
        assertTrue(MetkiConfig.get().compactMode);
        // Import updates both the live config and metki.json.
        assertTrue(saved().get("compactMode").getAsBoolean());
    }

    @Test
    void switchingTheLanguageChangesTheScreensText() {
        tab(5);
        GuiGraphics.Drawn russian = text(MetkiConfigScreen.getLangLabel("ru_ru"));
        // The language list shows each language by its own name. Picking Russian re-renders the
        // screen at once and stores ru_ru.
        clickAt(russian.x1(), russian.y1());
        List<String> texts = frame().stream().map(GuiGraphics.Drawn::text).toList();
        assertTrue(texts.contains(ConfigLang.translate("metki.config.tab.language", "ru_ru")));
        assertTrue(texts.contains(ConfigLang.translate("metki.config.search.hint", "ru_ru")));
        assertEquals("ru_ru", MetkiConfig.get().language);
    }

    @Test
    void theThreeKeysAreRebound() {
        tab(7);
        String[] rows = {"key_ping", "key_teleport", "key_visibility"};
        int[] keys = {GLFW.GLFW_KEY_G, GLFW.GLFW_KEY_T, GLFW.GLFW_KEY_J};
        for (int i = 0; i < 3; i++) {
            // Fraction 1 clicks the key button at the row's right end, and the next key press
            // becomes the binding.
            row("metki.config.option." + rows[i], 1);
            mc.screen.keyPressed(keys[i], 0, 0);
        }
        assertEquals(GLFW.GLFW_KEY_G, PingKeybindings.pingKey.getKey().getValue());
        assertEquals(GLFW.GLFW_KEY_T, PingKeybindings.pingTeleportKey.getKey().getValue());
        assertEquals(GLFW.GLFW_KEY_J, PingKeybindings.pingVisibilityKey.getKey().getValue());
    }

    /** On a dedicated server, as the operator Dev, through the example host. */
    @Test
    void anOperatorChangesAServerLimitInTheServerTabAndEveryoneGetsIt(@TempDir Path gameDir) throws Exception {
        // Runs with the host's server flag on, as the operator Dev. Backspaces clear the old
        // value, then 300 is typed and Enter commits it.
        String out = ExampleHost.run(List.of("tick", "/pingitsettings", "tick", "frame", "click 40 200", "frame", "click 240 140",
                "press backspace", "press backspace", "press backspace", "type 300", "press enter", "tick", "frame"), gameDir, true);
        String after = out.substring(out.indexOf("> press enter"));
        // After Enter, the new limit must be pushed as a server_policy packet to the other player
        // Alex and shown in the frame.
        assertTrue(out.contains(" Max ping distance\n") && after.contains("sent to Alex <- metki:server_policy")
                && after.contains(" 300\n"), out);
        // The server writes the change to its own config file under the game directory.
        assertTrue(Files.readString(gameDir.resolve("config/metki-server.json")).contains("\"maxPingDistance\": 300"));
    }

    @Test
    void theServerTabIsShownOnlyToWhomTheServerLetsEditIt() {
        String server = MetkiConfigScreen.translateKey("metki.config.tab.server");
        // The server tab label is searched for in a fresh frame after each policy. Applying null
        // at the end clears the policy for later tests.
        ClientServerPolicy.apply(policy(false));
        assertFalse(frame().stream().anyMatch(d -> d.text().equals(server)));
        ClientServerPolicy.apply(policy(true));
        assertTrue(frame().stream().anyMatch(d -> d.text().equals(server)));
        ClientServerPolicy.apply(null);
    }

    private static PingPackets.ServerPolicyS2CPacket policy(boolean canEdit) {
        // Same positional layout as in the client policy test, with 256 in the max ping distance
        // position.
        return new PingPackets.ServerPolicyS2CPacket(5, 100, 10, 10000, 2, 256, 256, 7000, true, 10, 10000, 64, canEdit);
    }
}
