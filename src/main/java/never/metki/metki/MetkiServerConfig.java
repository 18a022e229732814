package never.metki.metki;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Path;

import org.slf4j.Logger;

/**
 * Server ping policy held as one shared instance. Gson writes every public non-static field to
 * metki-server.json and reads it back by field name. Values are clamped to each BasicField's range
 * on load and on update, which keeps both lengths within the wire caps of PingPackets.
 */
public class MetkiServerConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static File CONFIG_FILE;
    private static MetkiServerConfig instance = null;

    public int maxActivePingsPerPlayer = 5;
    public int maxActivePingsTotal = 100;
    public int pingRateLimit = 10;
    public int pingRateWindowMs = 10000;
    public int minimumPlayersForLimits = 2;
    public int maxPingDistance = 256;
    public int maxDescriptionLength = 256;
    public int trackedPingLifetimeMs = 7000;
    public boolean allowReactions = true;
    public int reactionRateLimit = 10;
    public int reactionRateWindowMs = 10000;
    public int maxReactionLength = 64;

    /**
     * The policy values an operator may change, in ServerPolicyS2CPacket order. The ordinal is the
     * wire id, and ALLOW_REACTIONS is sent as 0 or 1. A description is at most 512 characters, so
     * the server's thrower tag still fits the 1024-character wire cap; a reaction is at most 64.
     */
    public enum BasicField {
        MAX_ACTIVE_PINGS_PER_PLAYER(0, 100),
        MAX_ACTIVE_PINGS_TOTAL(0, 1000),
        PING_RATE_LIMIT(0, 100),
        PING_RATE_WINDOW_MS(1, 600000),
        MINIMUM_PLAYERS_FOR_LIMITS(0, 1000),
        MAX_PING_DISTANCE(1, 4096),
        MAX_DESCRIPTION_LENGTH(0, 512),
        TRACKED_PING_LIFETIME_MS(1, 3600000),
        ALLOW_REACTIONS(0, 1),
        REACTION_RATE_LIMIT(0, 100),
        REACTION_RATE_WINDOW_MS(1, 600000),
        MAX_REACTION_LENGTH(0, 64);

        public final int min;
        public final int max;

        BasicField(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * An id outside the enum throws, so the payload fails to decode.
         */
        public static BasicField fromWireId(int id) {
            BasicField[] values = values();
            if (id < 0 || id >= values.length) {
                throw new IllegalArgumentException("Unknown server policy field: " + id);
            }
            return values[id];
        }

        public int get(MetkiServerConfig c) {
            return switch (this) {
                case MAX_ACTIVE_PINGS_PER_PLAYER -> c.maxActivePingsPerPlayer;
                case MAX_ACTIVE_PINGS_TOTAL -> c.maxActivePingsTotal;
                case PING_RATE_LIMIT -> c.pingRateLimit;
                case PING_RATE_WINDOW_MS -> c.pingRateWindowMs;
                case MINIMUM_PLAYERS_FOR_LIMITS -> c.minimumPlayersForLimits;
                case MAX_PING_DISTANCE -> c.maxPingDistance;
                case MAX_DESCRIPTION_LENGTH -> c.maxDescriptionLength;
                case TRACKED_PING_LIFETIME_MS -> c.trackedPingLifetimeMs;
                case ALLOW_REACTIONS -> c.allowReactions ? 1 : 0;
                case REACTION_RATE_LIMIT -> c.reactionRateLimit;
                case REACTION_RATE_WINDOW_MS -> c.reactionRateWindowMs;
                case MAX_REACTION_LENGTH -> c.maxReactionLength;
            };
        }

        /**
         * Clamps the value to min..max before it is stored.
         */
        public void set(MetkiServerConfig c, int value) {
            int v = Math.max(min, Math.min(max, value));
            switch (this) {
                case MAX_ACTIVE_PINGS_PER_PLAYER -> c.maxActivePingsPerPlayer = v;
                case MAX_ACTIVE_PINGS_TOTAL -> c.maxActivePingsTotal = v;
                case PING_RATE_LIMIT -> c.pingRateLimit = v;
                case PING_RATE_WINDOW_MS -> c.pingRateWindowMs = v;
                case MINIMUM_PLAYERS_FOR_LIMITS -> c.minimumPlayersForLimits = v;
                case MAX_PING_DISTANCE -> c.maxPingDistance = v;
                case MAX_DESCRIPTION_LENGTH -> c.maxDescriptionLength = v;
                case TRACKED_PING_LIFETIME_MS -> c.trackedPingLifetimeMs = v;
                case ALLOW_REACTIONS -> c.allowReactions = v != 0;
                case REACTION_RATE_LIMIT -> c.reactionRateLimit = v;
                case REACTION_RATE_WINDOW_MS -> c.reactionRateWindowMs = v;
                case MAX_REACTION_LENGTH -> c.maxReactionLength = v;
            }
        }
    }

    /**
     * Only the first call takes effect. This must run before load(), save() or get(), which throw
     * IllegalStateException otherwise.
     */
    public static void init(Path configDir) {
        if (CONFIG_FILE == null) {
            CONFIG_FILE = configDir.resolve("metki-server.json").toFile();
        }
    }

    /**
     * Loads on first access, so the first call may read and write the disk.
     */
    public static MetkiServerConfig get() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    /**
     * A missing file gets defaults and is written at once. An unreadable or unparsable file falls
     * back to defaults without a rewrite. The file is rewritten when a value had to be clamped.
     */
    public static void load() {
        if (CONFIG_FILE == null)
            throw new IllegalStateException("MetkiServerConfig.init() must be called before load()");
        if (!CONFIG_FILE.exists()) {
            instance = new MetkiServerConfig();
            save();
            return;
        }
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            // A JSON null document makes Gson return null, hence the fallback to defaults.
            instance = GSON.fromJson(JsonParser.parseReader(reader), MetkiServerConfig.class);
            if (instance == null)
                instance = new MetkiServerConfig();
        } catch (Exception e) {
            instance = new MetkiServerConfig();
            return;
        }
        boolean changed = false;
        for (BasicField field : BasicField.values()) {
            int value = field.get(instance);
            field.set(instance, value);
            changed |= field.get(instance) != value;
        }
        if (changed) save();
    }

    /**
     * Sets one field on the shared instance, clamped to its range, and saves.
     */
    public static void update(BasicField field, int value) {
        field.set(get(), value);
        save();
    }

    /**
     * Errors are logged, not thrown. It always writes the shared instance, and creates defaults
     * first if none has been loaded.
     */
    public static void save() {
        if (CONFIG_FILE == null)
            throw new IllegalStateException("MetkiServerConfig.init() must be called before save()");
        if (instance == null)
            instance = new MetkiServerConfig();
        try {
            File parent = CONFIG_FILE.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                writer.write(GSON.toJson(instance));
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save the server config", e);
        }
    }
}
