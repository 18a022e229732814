package never.metki.metki.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.ExampleHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What PingRenderer.renderPings draws in the example host's frames, as the HUD layer calls it. */
class PingHudJobsTest {
    private static String[] frames;

    @BeforeAll
    static void play(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/metki.json"), "{\"compassBar\":true,\"showPeripheralArrows\":true,\"blockOutline\":true}");
        String out = ExampleHost.run(List.of("tick", "press key.metki.ping", "release key.metki.ping", "tick 2", "wait 250", "frame",
                "/pingit marker set far 0.5 65 40.5 reach 60 Meet", "tick 2", "wait 250", "frame",
                "look 180 0", "frame",
                "look 0 30", "/pingit marker set a 2.5 65 7.5 danger 60 Loot", "/pingit marker set b 2.5 65 7.5 reach 60 Meet",
                "tick 2", "wait 250", "frame",
                "/pingit marker set c 2.5 65 7.5 interact 60 Open", "tick 2", "wait 250", "frame"), gameDir, false);
        frames = out.split("> frame\n");
    }

    @Test
    void pingInViewShowsItsFullCardWithOutlineAndLifetime() {
        String frame = frames[1];
        assertTrue(frame.contains("Near | Stone (3m)\n") && frame.contains(" Dev\n") && frame.contains("steve.png"), frame);
        // The lifetime bar and the 12 outline edges of the pinged block, in the alert colour and its pastel.
        assertTrue(frame.contains("#E6FFCC00") && Pattern.compile("12 fills .* #66FFE57F").matcher(frame).find(), frame);
        assertTrue(frame.contains("sound metki:ping_alert"), frame);
    }

    @Test
    void farPingShowsACompactCard() {
        assertTrue(frames[2].contains("Look • Meet\n") && frames[2].contains("Near | Stone (3m)\n"), frames[2]);
    }

    @Test
    void pingsBehindShowEdgeArrowsBelowAndTheCompassTurns() {
        String frame = frames[3];
        assertFalse(frame.contains("Near | Stone"), frame);
        Matcher label = Pattern.compile("text \\d+,(\\d+) \\S+ #FFFFCC00 3m\n").matcher(frame);
        assertTrue(label.find() && Integer.parseInt(label.group(1)) > 120, frame);
        assertTrue(frame.contains("#FF55AAFF 40m") && frame.contains("#FFFF5555 N\n"), frame);
    }

    @Test
    void pingsOnOneBlockStackWithoutOverlap() {
        // Each card's stem runs from its bottom to the block: the lifted card's stem is a card longer.
        String frame = frames[4];
        Matcher danger = Pattern.compile("fill 0,0 (\\d+),1 #55CC0000").matcher(frame);
        Matcher look = Pattern.compile("fill 0,0 (\\d+),1 #5555AAFF").matcher(frame);
        assertTrue(danger.find() && look.find(), frame);
        assertTrue(Math.abs(Integer.parseInt(danger.group(1)) - Integer.parseInt(look.group(1))) > 20, frame);
        // A third ping there turns the cluster into compact cards.
        assertTrue(frames[5].contains("Danger • Loot\n") && frames[5].contains("Alert • Open\n")
                && !frames[5].contains("Near | Danger"), frames[5]);
    }
}
