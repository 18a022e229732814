package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Holding the ping key, with the radial style already chosen and the teleport experiment on. */
class RadialMenuJobsTest {
    private static Map<String, String> out;

    @BeforeAll
    static void play(@TempDir Path gameDir) throws Exception {
        // Unscaled radial: the Alert slot sits 46 px above the centre (213,120) of the 427x240 GUI.
        String[] holdAlertAndPressPhrase = {"press key.metki.ping", "tick 5", "frame", "mouse 213 74", "wait 60", "frame",
            "PHRASE", "release key.metki.ping", "tick 3", "frame", "wait 200", "frame"};
        out = HostScript.play(gameDir, "{\"radialMenuStyleChosen\":true,\"radialMenuUsesSettingsSize\":false,\"experimentalTeleport\":true}",
                step("phrase ping", holdAlertAndPressPhrase, "press 1", "tick"),
                step("reaction", holdAlertAndPressPhrase, "press 2", "as Alex ping Alex", "tick 2", "look -21.8 7.4", "frame"),
                new String[] {"teleport", "/pingitsettings", "tick", "click 40 178", "frame", "click 248 89", "press t", "press escape",
                    "tick", "press t", "release t", "tick 2"});
    }

    /** The name, the lines before, then the hold with the phrase key in place of PHRASE. */
    private static String[] step(String name, String[] hold, String phraseKey, String... before) {
        String[] lines = new String[1 + before.length + hold.length];
        lines[0] = name;
        System.arraycopy(before, 0, lines, 1, before.length);
        for (int i = 0; i < hold.length; i++) lines[1 + before.length + i] = hold[i].equals("PHRASE") ? phraseKey : hold[i];
        return lines;
    }

    @Test
    void phraseChosenInTheRadialGoesWithThePing() {
        String phrase = out.get("phrase ping");
        assertTrue(phrase.contains("screen: RadialMenuScreen") && phrase.contains("sent to Alex <- metki:ping_s2c")
                && phrase.contains("Watch out"), phrase);
    }

    /** Alex pings himself; the radial aimed at that ping sends the phrase as a reaction, which comes back on the card. */
    @Test
    void phraseOnAnotherPlayersPingIsSentAsAReaction() {
        String reaction = out.get("reaction");
        String after = reaction.substring(reaction.indexOf("> press 2"));
        assertTrue(after.contains("metki:ping_reaction_s2c") && !after.contains("metki:ping_s2c") && after.contains("Dev: Careful"), reaction);
    }

    /** The teleport key is bound to T on the controls tab; Alex's ping floats above his head. */
    @Test
    void teleportKeyRunsTheTeleportCommandToThePingAimedAt() {
        assertTrue(out.get("teleport").contains("command sent: tp @s 2.50 67.42 5.50\n  Teleported Dev"), out.get("teleport"));
    }
}
