package never.metki.metki.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.ExampleHost;

/** Plays named steps of input lines through the example host and keeps each step's output. */
final class HostScript {
    private HostScript() {
    }

    /** Each step is {name, line...}; metki.json starts as the given text. */
    static Map<String, String> play(Path gameDir, String settingsJson, String[]... steps) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/metki.json"), settingsJson);
        List<String> lines = new ArrayList<>();
        for (String[] step : steps) lines.addAll(List.of(step).subList(1, step.length));
        String[] blocks = ExampleHost.run(lines, gameDir, false).split("\n(?=> )");
        Map<String, String> out = new LinkedHashMap<>();
        int block = 1;
        for (String[] step : steps) {
            StringBuilder text = new StringBuilder();
            for (int i = 1; i < step.length; i++) text.append(blocks[block++]).append('\n');
            out.put(step[0], text.toString());
        }
        return out;
    }
}
