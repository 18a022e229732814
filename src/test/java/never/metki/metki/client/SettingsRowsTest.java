/*
 * Builds a real MetkiConfigScreen over a temporary config directory, then drives WidgetTab and
 * ConditionalGroup with stub rows that draw nothing and only count their resets. The first test
 * toggles cfg.sonarWaves, which gates the group's children. Each time it checks which rows
 * flatten, the hidden-advanced count on the parent, the tab's total height, and that a tab reset
 * reaches hidden rows. The second test searches labels in a given language and checks that
 * force-shown hits return under their parent once search ends and animations update.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.packs.repository.PackRepository;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.config.layout.ScreenLayout;
import never.metki.metki.client.config.widget.ConditionalGroup;
import never.metki.metki.client.config.widget.ConfigWidget;
import never.metki.metki.client.config.widget.HeaderWidget;
import never.metki.metki.client.config.widget.TextWidget;
import never.metki.metki.client.config.widget.WidgetTab;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Conditional rows, the advanced-hidden count and search on a settings tab. */
class SettingsRowsTest {
    /**
     * Every Row hands this screen to ConfigWidget in its constructor, so it must be set before any
     * test builds a row.
     */
    private static MetkiConfigScreen screen;

    @TempDir
    static Path dir;

    @BeforeAll
    static void client() {
        // The config is initialised against the temporary directory first, then a client with a
        // 960x540 window at scale 2, and the screen is built last.
        MetkiConfig.init(dir);
        new Minecraft(new Window(960, 540, 2), new Options(), dir, new PackRepository());
        screen = new MetkiConfigScreen(null);
    }

    /** A 26-high row that counts its resets. */
    static final class Row extends ConfigWidget {
        int resets;

        Row(String key) {
            // The key is a translation key that serves as the row's label; the search test relies
            // on this.
            super(SettingsRowsTest.screen, key, -1, null);
        }

        @Override public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll, int mx, int my, boolean hovered, boolean drag) {}
        @Override public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) { return false; }
        @Override public void drag(double mx, MetkiConfig cfg) {}
        /**
         * This is the only override with an effect: it counts calls, so a test can see which rows
         * a tab reset reached.
         */
        @Override public void reset(MetkiConfig cfg) { resets++; }
    }

    @Test
    void childRowsShowOnlyWhileTheGroupConditionHolds() {
        MetkiConfig cfg = new MetkiConfig();
        Row parent = new Row("metki.config.tab.display");
        Row advanced = new Row("metki.config.tab.tools");
        // An advanced row is never listed by flatten; instead it is counted in the parent's
        // hiddenAdvancedChildren while the condition holds.
        advanced.setAdvanced();
        Row child = new Row("metki.config.tab.social");
        // The parent is always listed, while advanced and child depend on the predicate
        // c.sonarWaves.
        ConditionalGroup group = new ConditionalGroup(parent, c -> c.sonarWaves).add(advanced).add(child);
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new Row("metki.config.tab.general"));
        tab.add(group);
        // Before their first update (the screen's first frame), children of a failed condition are left out.
        cfg.sonarWaves = false;
        // With no updateAnimations call yet and the condition false, flatten lists only the
        // parent.
        assertEquals(List.of(parent), group.flatten(cfg));

        cfg.sonarWaves = true;
        tab.updateAnimations(cfg, 1f);
        assertEquals(1, parent.hiddenAdvancedChildren);
        // 3*26+24 = 102: three 26-high rows (general, parent and child) plus 24, and those 24 are
        // gone at the next check, when the hidden count drops to 0.
        assertEquals(3 * 26 + 24, tab.totalHeight(cfg, 0));
        assertEquals(List.of(parent, child), group.flatten(cfg));
        // isChild is set by the group during the update, and it marks only the rows under the
        // parent.
        assertTrue(child.isChild && !parent.isChild);

        cfg.sonarWaves = false;
        tab.updateAnimations(cfg, 1f);
        assertEquals(0, parent.hiddenAdvancedChildren);
        // 2*26 = 52: only the general row and the parent remain.
        assertEquals(2 * 26, tab.totalHeight(cfg, 0));
        assertEquals(List.of(parent), group.flatten(cfg));

        // Reset reaches both hidden rows even though the condition is false and the advanced row
        // was never listed.
        tab.reset(cfg);
        assertEquals(1, child.resets);
        assertEquals(1, advanced.resets);
    }

    @Test
    void searchMatchesTranslatedLabelsOfRowsOnly() {
        MetkiConfig cfg = new MetkiConfig();
        cfg.sonarWaves = false;
        Row parent = new Row("metki.config.tab.display");
        Row child = new Row("metki.config.blocklist.title");
        ConditionalGroup group = new ConditionalGroup(parent, c -> c.sonarWaves).add(child);
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new HeaderWidget(screen, "metki.config.blocklist.title"));
        tab.add(new TextWidget(screen, "metki.config.guide.blocklist.body"));
        tab.add(group);
        tab.updateAnimations(cfg, 1f);

        // The query matches the row's label in ru_ru, but the same letters in en_us find nothing.
        // The HeaderWidget with the same key is not returned, and neither is the TextWidget.
        assertEquals(List.of(child), tab.searchWidgets(cfg, "ЗАБЛОК", "ru_ru"));
        assertEquals(List.of(), tab.searchWidgets(cfg, "заблок", "en_us"));
        assertEquals(List.of(child), tab.searchWidgets(cfg, "blocked", "en_us"));
        // A hit is shown flat and fully visible even though its group condition fails.
        assertTrue(child.forceVisible && child.animProgress == 1f);
        assertFalse(child.isChild);
        // Once search ends the row fades out again and is back under its parent.
        tab.resetForceVisible();
        tab.updateAnimations(cfg, 1f);
        assertEquals(List.of(parent), group.flatten(cfg));
        assertTrue(child.isChild);
    }
}
