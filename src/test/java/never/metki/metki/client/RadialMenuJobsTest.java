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
                step("reaction", holdAlertAndPressPhrase, "press 2", "press key.metki.ping", "release key.metki.ping", "tick 2", "/pingit marker set m 0.5 64.5 3.5 reach 60 Go", "tick 2", "frame"),
                new String[] {"teleport", "press key.metki.teleport", "release key.metki.teleport", "tick 2"});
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

    /** Tapping first takes one's own ping off the aimed block, so the marker there is what the radial aims at. */
    @Test
    void phraseOnAnotherPlayersPingIsSentAsAReaction() {
        String reaction = out.get("reaction");
        String after = reaction.substring(reaction.indexOf("> press 2"));
        assertTrue(after.contains("metki:ping_reaction_s2c") && !after.contains("metki:ping_s2c"), reaction);
    }

    @Test
    void teleportKeyRunsTheTeleportCommandToThePingAimedAt() {
        assertTrue(out.get("teleport").contains("tp @s 0.50 65.00 3.50"), out.get("teleport"));
    }
}
