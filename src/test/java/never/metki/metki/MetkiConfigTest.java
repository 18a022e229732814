/*
 * Checks that MetkiConfig.load migrates an old metki.json in place and leaves a file it cannot
 * parse on disk while falling back to defaults; init first points the config at the temporary
 * directory.
 */
package never.metki.metki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Load, save and the migrations a player's old file goes through. */
class MetkiConfigTest {
    @TempDir
    static Path dir;

    @Test
    void oldFileIsMigratedAndRewrittenWhileABrokenOneFallsBackUntouched() throws Exception {
        MetkiConfig.init(dir);
        Path file = dir.resolve("metki.json");
        // The old file carries the obsolete uiStyle key and out-of-range values: the 0.18 opacity
        // comes back as 0.25, the 9.0 hold time as 3.0, darkening is switched off and arrows give
        // way to edge sonar.
        Files.writeString(file, "{\"uiStyle\":1,\"disableMenuDarkening\":true,\"menuDarkeningOpacity\":0.18,"
                + "\"quickChatHoldTime\":9.0,\"showPeripheralArrows\":true,\"sonarOnEdges\":true,\"pingHearingRange\":20}");
        MetkiConfig.load();
        MetkiConfig c = MetkiConfig.get();
        assertTrue(c.adaptiveCompactCards && c.compactShowDescription, "compact defaults forced on once");
        assertFalse(c.disableMenuDarkening);
        assertEquals(0.25f, c.menuDarkeningOpacity);
        assertEquals(3.0, c.quickChatHoldTime);
        assertFalse(c.showPeripheralArrows, "edge sonar wins over arrows");
        assertEquals(20, c.pingHearingRange);
        // Migration rewrites the file, so the dropped key is gone and the new compact field is
        // written out.
        String saved = Files.readString(file);
        assertFalse(saved.contains("uiStyle"), saved);
        assertTrue(saved.contains("compactShowDescription"), saved);

        // An unparseable file yields default values, compared here through pingHearingRange, and
        // is not overwritten.
        Files.writeString(file, "{not json");
        MetkiConfig.load();
        assertEquals(new MetkiConfig().pingHearingRange, MetkiConfig.get().pingHearingRange);
        assertEquals("{not json", Files.readString(file));
    }
}
