// Example host: stands in for the NeoForge loader and the game; not part of the mod.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.service.MixinService;

/**
 * Starts the mod as the loader would: boots Mixin with the mod's config, then runs
 * {@code host.game.Game} inside the transforming {@link GameClassLoader}, fed with input lines.
 * Arguments: {@code -dedicated} runs a dedicated server; {@code -Dmetki.gameDir=DIR} picks the
 * game folder (default run; the config folder is DIR/config).
 */
public final class ExampleHost {
    private static GameClassLoader loader;
    private static Set<Config> configs;

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        boolean dedicated = List.of(args).contains("-dedicated");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        run(in.lines()::iterator, Path.of(System.getProperty("metki.gameDir", "run")), dedicated, System.out::println);
    }

    /** Runs the given lines and returns what the host printed. */
    public static String run(List<String> lines, Path gameDir, boolean dedicated) throws Exception {
        StringBuilder out = new StringBuilder();
        run(lines, gameDir, dedicated, line -> out.append(line).append('\n'));
        return out.toString();
    }

    private static void run(Iterable<String> lines, Path gameDir, boolean dedicated, Consumer<String> out) throws Exception {
        Method game = Class.forName("host.game.Game", true, boot())
            .getMethod("run", Iterable.class, Path.class, boolean.class, Consumer.class);
        try {
            game.invoke(null, lines, gameDir, dedicated, out);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error error) throw error;
            throw (Exception) e.getCause();
        }
    }

    /** Boots Mixin once per JVM; the DEFAULT phase is reached before any target class loads. */
    private static synchronized ClassLoader boot() throws Exception {
        if (loader != null) return loader;
        // The bus logs through log4j-api; its simple logger keeps it from warning that no backend is there.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        loader = new GameClassLoader(ExampleHost.class.getClassLoader());
        HostMixinService.loader = loader;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration("metki.mixins.json");
        configs = Set.copyOf(Mixins.getConfigs());
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = ((HostMixinService) MixinService.getService()).transformer();
        return loader;
    }

    /** One line naming the mixins of the config that were applied to their (now loaded) targets, and any that were not. */
    public static String appliedMixins() throws Exception {
        TreeSet<String> applied = new TreeSet<>();
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) {
                Class<?> c = Class.forName(target.replace('/', '.'), false, loader);
                for (Method m : c.getDeclaredMethods()) {
                    MixinMerged merged = m.getAnnotation(MixinMerged.class);
                    if (merged != null) applied.add(merged.mixin().substring(config.getConfig().getMixinPackage().length()));
                }
            }
        }
        JsonObject json;
        try (Reader in = new InputStreamReader(loader.getResourceAsStream("metki.mixins.json"))) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        TreeSet<String> missing = new TreeSet<>();
        for (String side : new String[] {"mixins", "client"}) json.getAsJsonArray(side).forEach(e -> missing.add(e.getAsString()));
        missing.removeAll(applied);
        return "Mixins applied: " + String.join(", ", applied) + (missing.isEmpty() ? "" : "; not applied: " + String.join(", ", missing));
    }
}
