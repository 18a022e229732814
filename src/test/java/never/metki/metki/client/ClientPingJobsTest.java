package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ping keys as a player uses them in the example host, with the settings of a first start. */
class ClientPingJobsTest {
    private static Map<String, String> out;

    @BeforeAll
    static void play(@TempDir Path gameDir) throws Exception {
        out = HostScript.play(gameDir, "{}",
                new String[] {"tap block", "tick", "press key.metki.ping", "release key.metki.ping", "tick 2", "frame"},
                new String[] {"tap own", "press key.metki.ping", "release key.metki.ping", "tick 2", "frame"},
                new String[] {"tap player", "look -21.8 7.4", "press key.metki.ping", "release key.metki.ping", "tick 2", "frame"},
                new String[] {"tap item", "look -14.04 19.93", "frame", "press key.metki.ping", "release key.metki.ping", "tick 2", "frame"},
                new String[] {"first hold", "press key.metki.ping", "tick 5", "press escape", "release key.metki.ping", "tick 2"},
                new String[] {"teleport off", "press key.metki.teleport", "release key.metki.teleport", "tick 2"},
                new String[] {"chest slot", "look 0 30", "open chest", "mouse 140 62", "frame", "press z", "release z", "tick 2", "frame"},
                new String[] {"hide", "mouse 0 0", "press h", "release h", "frame"},
                new String[] {"show", "press h", "release h", "frame"});
    }

    @Test
    void tapPingsTheBlockAndTheServersPingIsShownAndHeard() {
        String tap = out.get("tap block");
        assertTrue(tap.contains("sent to Alex <- metki:ping_s2c") && tap.contains("Near | Stone (3m)")
                && tap.contains("sound metki:ping_alert volume 0.47"), tap);
    }

    @Test
    void tapOnOwnPingRemovesIt() {
        String own = out.get("tap own");
        assertTrue(own.contains("metki:ping_remove_s2c") && !own.contains("Stone"), own);
    }

    @Test
    void tapPingsAPlayerAndADroppedItem() {
        assertTrue(out.get("tap player").contains("Near | Alex (5m)"), out.get("tap player"));
        String item = out.get("tap item");
        assertTrue(item.contains("Near | Diamond (4m)") && item.contains("Dropped by Alex"), item);
    }

    @Test
    void firstHoldOpensTheStyleChooserInsteadOfTheRadial() {
        String hold = out.get("first hold");
        assertTrue(hold.contains("screen: RadialShowcaseScreen") && !hold.contains("sent to"), hold);
    }

    @Test
    void teleportKeyDoesNothingWithoutExperimentalTeleport() {
        assertFalse(out.get("teleport off").contains("tp @s"), out.get("teleport off"));
    }

    @Test
    void pingKeyOverAChestSlotPingsThatItemAndTheSlotGlows() {
        String chest = out.get("chest slot");
        String after = chest.substring(chest.indexOf("> press z"));
        assertTrue(after.contains("metki:ping_s2c") && after.contains("Near | Chest (3m)") && after.contains("Diamond (Dev)")
                && after.contains("metki:textures/gui/container_ping_2.png"), chest);
    }

    @Test
    void visibilityKeyHidesAndShowsPings() {
        assertFalse(out.get("hide").contains("Chest (3m)"), out.get("hide"));
        assertTrue(out.get("show").contains("Chest (3m)"), out.get("show"));
    }
}
