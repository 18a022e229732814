package never.metki.metki;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.ExampleHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's start path: the host loads the mod with its mixins, and a tapped ping shows in a frame. */
class StartTest {
    @Test
    void tappedPingArrivesOnTheClientAndIsDrawn(@TempDir Path gameDir) throws Exception {
        String out = ExampleHost.run(List.of("press key.metki.ping", "tick", "release key.metki.ping", "tick 2", "frame"), gameDir, false);

        assertTrue(out.contains("Mixins applied: ItemEntityAccessor, client.AbstractContainerScreenAccessor, client.AbstractContainerScreenMixin, "
            + "client.BossHealthOverlayAccessor, client.ClientLevelMixin, client.GameRendererAccessor\n"), out);
        String frame = out.substring(out.indexOf("> frame"));
        assertTrue(frame.contains(" Near | Stone (3m)\n") && frame.contains("sound metki:ping_alert"), out);
    }
}
