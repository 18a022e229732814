/*
 * Drives the example host through scripted scenarios and checks the log it prints for each. Each
 * array's first string names a scenario and the remaining strings are host commands. All shared
 * scenarios run once in play, in array order, against one game directory that starts from the
 * empty settings {}. Later scenarios can therefore rely on what earlier ones left behind: the
 * mouse-bound chest scenario only pings because the rebind scenario moved the ping key to the
 * middle button. Each test reads its scenario's log from out by name, and one test plays its own
 * run with compact cards on.
 */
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
    /**
     * Log text per scenario name, filled once before any test runs.
     */
    private static Map<String, String> out;

    @BeforeAll
    static void play(@TempDir Path gameDir) throws Exception {
        // In the first hold scenario the key is held five ticks twice. The first hold opens the
        // style chooser, where the Wheel card and then Confirm are clicked by position. The second
        // hold opens the radial, which escape closes.
        out = HostScript.play(gameDir, "{}",
                new String[] {"tap block", "tick", "press key.metki.ping", "release key.metki.ping", "tick 2", "frame"},
                new String[] {"tap own", "press key.metki.ping", "release key.metki.ping", "tick 2", "frame"},
                new String[] {"tap player", "look -21.8 7.4", "press key.metki.ping", "release key.metki.ping", "tick 2", "frame"},
                new String[] {"tap item", "look -14.04 19.93", "frame", "press key.metki.ping", "release key.metki.ping", "tick 2", "frame"},
                new String[] {"first hold", "press key.metki.ping", "tick 5", "frame", "click 292 120", "frame", "click 213 182",
                    "release key.metki.ping", "tick", "press key.metki.ping", "tick 5", "press escape", "wait 300", "frame",
                    "release key.metki.ping", "tick 2"},
                new String[] {"teleport off", "press key.metki.teleport", "release key.metki.teleport", "tick 2"},
                new String[] {"chest slot", "look 0 30", "open chest", "mouse 140 62", "frame", "press z", "release z", "tick 2", "frame"},
                new String[] {"rebind to mouse", "press escape", "/pingitsettings", "tick", "click 40 178", "frame", "click 263 72",
                    "click 150 200 2", "release-mouse 150 200 2", "frame", "press escape", "tick"},
                new String[] {"chest slot by mouse", "open chest", "mouse 210 60", "frame", "click 210 60 2", "release-mouse 210 60 2",
                    "tick 2", "frame"},
                new String[] {"hide", "press escape", "press h", "release h", "tick", "frame"},
                new String[] {"show", "open chest", "mouse 0 0", "press h", "release h", "frame"});
    }

    @Test
    void tappedPingIsSentToTeammates() {
        // A tap must produce a server-to-client ping packet addressed to the teammate Alex.
        assertTrue(out.get("tap block").contains("sent to Alex <- metki:ping_s2c"), out.get("tap block"));
    }

    @Test
    void tapOnOwnPingRemovesIt() {
        String own = out.get("tap own");
        // The removal packet must appear and the block name Stone must not, so the tapped ping is
        // gone rather than drawn again.
        assertTrue(own.contains("metki:ping_remove_s2c") && !own.contains("Stone"), own);
    }

    /** A compact card is hit-tested by its own small box, so a tap beside it pings the block. */
    @Test
    void tapBesideACompactCardPlacesAnotherPing(@TempDir Path gameDir) throws Exception {
        // Uses a fresh game directory with compactMode on. The second look turns the crosshair
        // away so it misses the small card but still meets a block.
        String beside = HostScript.play(gameDir, "{\"compactMode\":true}",
                new String[] {"first", "tick", "press key.metki.ping", "release key.metki.ping", "tick 2"},
                new String[] {"beside", "look -20 30", "frame", "press key.metki.ping", "release key.metki.ping", "tick 2"}).get("beside");
        // A new ping packet with no removal packet means the tap placed a ping instead of hitting
        // the first one.
        assertTrue(beside.contains("metki:ping_s2c") && !beside.contains("metki:ping_remove"), beside);
    }

    @Test
    void tapPingsAPlayerAndADroppedItem() {
        assertTrue(out.get("tap player").contains("Near | Alex (5m)"), out.get("tap player"));
        String item = out.get("tap item");
        assertTrue(item.contains("Near | Diamond (4m)") && item.contains("Dropped by Alex"), item);
    }

    /** The Wheel card, then Confirm; the next hold opens the radial. */
    @Test
    void firstHoldOpensTheStyleChooserWhosePickLeadsToTheRadial() {
        String hold = out.get("first hold");
        // The indexOf comparisons fix the order. The showcase screen shows before the Confirm
        // click closes it to no screen, and the radial screen appears only after that click. No
        // sent to line means neither hold sent a ping.
        assertTrue(hold.indexOf("screen: RadialShowcaseScreen") < hold.indexOf("> click 213 182\n  screen: none")
                && hold.indexOf("> click 213 182") < hold.indexOf("screen: RadialMenuScreen") && !hold.contains("sent to"), hold);
    }

    @Test
    void teleportKeyDoesNothingWithoutExperimentalTeleport() {
        // With experimental teleport off in first-start settings, the teleport key must issue no
        // tp command.
        assertFalse(out.get("teleport off").contains("tp @s"), out.get("teleport off"));
    }

    @Test
    void pingKeyOverAChestSlotPingsThatItemAndTheSlotGlows() {
        String chest = out.get("chest slot");
        // Only the log after the z press is checked, so earlier frames of the open chest cannot
        // satisfy the checks. The slot glow shows up as the container ping texture being drawn.
        String after = chest.substring(chest.indexOf("> press z"));
        assertTrue(after.contains("metki:ping_s2c") && after.contains("Near | Chest (3m)") && after.contains("Diamond (Dev)")
                && after.contains("metki:textures/gui/container_ping_2.png"), chest);
    }

    /** The ping key rebound to the middle button on the settings screen's controls tab. */
    @Test
    void mouseBoundPingKeyOverAChestSlotPingsThatItemWithoutClickingTheSlot() {
        // Button 3 on the controls row shows that the rebind took.
        assertTrue(out.get("rebind to mouse").contains("[ Button 3 ]"), out.get("rebind to mouse"));
        String chest = out.get("chest slot by mouse");
        // With clicked slot absent, the middle click pinged the item without also acting as a slot
        // click.
        assertTrue(chest.contains("metki:ping_s2c") && chest.contains("Torch (Dev)") && !chest.contains("clicked slot"), chest);
    }

    /** Hidden in the world, shown again from inside the chest screen. */
    @Test
    void visibilityKeyHidesAndShowsPings() {
        // The hide frame must lack the chest ping card, and the show scenario toggles it back from
        // within the chest screen.
        assertFalse(out.get("hide").contains("Chest (3m)"), out.get("hide"));
        assertTrue(out.get("show").contains("Chest (3m)"), out.get("show"));
    }
}
