package never.metki.metki.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class M2ScratchTest {
    @Test
    void run() throws Exception {
        String lines = System.getProperty("m2.lines", "tick|frame");
        Path dir = Files.createTempDirectory("m2");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/metki.json"), System.getProperty("m2.config", "{}"));
        System.out.println(host.ExampleHost.run(Arrays.asList(lines.split("\\|")), dir, false));
    }
}
