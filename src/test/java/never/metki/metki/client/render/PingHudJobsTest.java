/*
 * Runs one scripted session through ExampleHost with the compass bar, peripheral arrows and block
 * outline on. The transcript is split at each "> frame" line, so frames[n] holds what the n-th
 * frame command printed and frames[0] holds everything before it. The script makes its own ping,
 * adds a far marker and turns around. It then sets two markers on one block and adds a third, has
 * Alex ping Dev with bell and horn sounds, then turns and pings a jukebox while it plays and after
 * it stops. Each test matches draw lines in the frames its step produced by colour, text or
 * coordinates.
 */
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
        // The config file is written before run, so the host starts with these three options on.
        Files.writeString(gameDir.resolve("config/metki.json"), "{\"compassBar\":true,\"showPeripheralArrows\":true,\"blockOutline\":true}");
        String out = ExampleHost.run(List.of("tick", "press key.metki.ping", "release key.metki.ping", "tick 2", "wait 250", "frame",
                "/pingit marker set far 0.5 65 40.5 reach 60 Meet", "tick 2", "wait 250", "frame",
                "look 180 0", "frame",
                "look 0 30", "/pingit marker set a 2.5 65 7.5 danger 60 Loot", "/pingit marker set b 2.5 65 7.5 reach 60 Meet",
                "tick 2", "wait 250", "frame",
                "/pingit marker set c 2.5 65 7.5 interact 60 Open", "tick 2", "wait 250", "frame",
                "as Alex ping Dev", "sound minecraft:block.bell.use 0.5 65.5 4.5", "sound minecraft:item.goat_horn.sound.0 2.5 65 5.5",
                "tick 2", "wait 250", "frame",
                "look 180 30", "frame", "press key.metki.ping", "release key.metki.ping", "tick 2", "jukebox play", "wait 250", "frame",
                "jukebox stop", "frame"), gameDir, false);
        // The nine frame commands give frames[1] to frames[9].
        frames = out.split("> frame\n");
    }

    @Test
    void pingInViewShowsItsFullCardWithOutlineAndLifetime() {
        // frames[1] is the first frame, drawn after Dev's own ping.
        String frame = frames[1];
        assertTrue(frame.contains(" Dev\n") && frame.contains("steve.png"), frame);
        // The lifetime bar and the 12 outline edges of the pinged block, in the alert colour and its pastel.
        assertTrue(frame.contains("#E6FFCC00") && Pattern.compile("12 fills .* #66FFE57F").matcher(frame).find(), frame);
    }

    @Test
    void farPingShowsACompactCard() {
        // By frames[2] the far marker has a compact card, while the first ping's card title still
        // reads "Near | Stone (3m)".
        assertTrue(frames[2].contains("Look • Meet\n") && frames[2].contains("Near | Stone (3m)\n"), frames[2]);
    }

    @Test
    void pingsBehindShowEdgeArrowsBelowAndTheCompassTurns() {
        String frame = frames[3];
        // Facing yaw 180, the card text is gone and the 3m label in the alert colour is drawn
        // lower than y 120.
        assertFalse(frame.contains("Near | Stone"), frame);
        // The group captures the label's y coordinate from the draw line.
        Matcher label = Pattern.compile("text \\d+,(\\d+) \\S+ #FFFFCC00 3m\n").matcher(frame);
        assertTrue(label.find() && Integer.parseInt(label.group(1)) > 120, frame);
        // frames[3] also shows the far marker's distance label in blue and the compass's N in red.
        assertTrue(frame.contains("#FF55AAFF 40m") && frame.contains("#FFFF5555 N\n"), frame);
    }

    @Test
    void pingsOnOneBlockStackWithoutOverlap() {
        // The two cards share the column over the block, one above the other.
        String frame = frames[4];
        int[] danger = card(frame, "Near | Danger (7m)");
        int[] look = card(frame, "Near | Look (7m)");
        // The x ranges overlap, so the cards share a column, while the y ranges do not: one card
        // ends at or above the other's top.
        assertTrue(danger[0] < look[2] && look[0] < danger[2] && (danger[3] <= look[1] || look[3] <= danger[1]), frame);
        // A third ping there turns the cluster into compact cards.
        assertTrue(frames[5].contains("Danger • Loot\n") && frames[5].contains("Alert • Open\n")
                && !frames[5].contains("Near | Danger"), frames[5]);
    }

    @Test
    void anotherPlayersPingOnTheLocalPlayerShowsTheTaggedBanner() {
        // frames[5] comes before Alex's ping on Dev, so the banner may appear only in frames[6].
        assertFalse(frames[5].contains("tagged you"), frames[5]);
        assertTrue(frames[6].contains("#FFFFCC00 Alex tagged you\n"), frames[6]);
    }

    @Test
    void bellAndHornSoundsPulseWhereTheySounded() {
        // The alpha byte is a wildcard, so a pulse matches at any fade; the RGB part tells the
        // bell (FFD800) from the horn (00A0FF), and "fills?" accepts one fill or several.
        Pattern bell = Pattern.compile("fills? \\S+ \\S+ #\\w\\wFFD800");
        Pattern horn = Pattern.compile("fills? \\S+ \\S+ #\\w\\w00A0FF");
        assertFalse(bell.matcher(frames[5]).find() || horn.matcher(frames[5]).find(), frames[5]);
        assertTrue(bell.matcher(frames[6]).find() && horn.matcher(frames[6]).find(), frames[6]);
    }

    @Test
    void jukeboxPingShowsTheSongWhilePlaying() {
        // frames[8] is drawn while the jukebox plays and frames[9] after it stops; the card stays
        // but the song line goes.
        assertTrue(frames[8].contains("Near | Jukebox (2m)\n") && frames[8].contains("♪ C418 - cat\n"), frames[8]);
        assertTrue(frames[9].contains("Near | Jukebox (2m)\n") && !frames[9].contains("♪"), frames[9]);
    }

    /** x1, y1, x2, y2 of the card background drawn just before the given title. */
    private static int[] card(String frame, String title) {
        // The match starts at a fill in the card background colour, then lazily skips indented
        // lines up to the text line that ends with the title. The lookahead forbids skipping over
        // another background fill, so a match cannot start at one card's background and end at a
        // different card's title.
        Matcher m = Pattern.compile("fill (-?\\d+),(-?\\d+) (-?\\d+),(-?\\d+) #CC0F172A \n(?:  (?![^\n]*#CC0F172A)[^\n]*\n)*?  text [^\n]* "
                + Pattern.quote(title) + "\n").matcher(frame);
        // A missing card fails here with the whole frame as the message, rather than as an
        // exception from group().
        assertTrue(m.find(), frame);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
    }
}
