package never.metki.metki;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Client settings held as one shared instance. Gson writes every public non-static field to
 * metki.json and reads it back by field name, so a renamed field loses its saved value and falls
 * back to its default.
 */
public class MetkiConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    public boolean showAdvancedSettings = false;
    // General
    public int pingLifetimeMs = 7000;
    public float soundVolume = 0.5f;
    public boolean compassBar = false;
    public boolean sonarWaves = true; // Ring indicator around the cursor
    // Raycast
    public boolean smartRaycast = true; // Skip transparent/passable blocks when resolving the ping position
    public boolean raycastSkipGrass = true; // Skip grass/flower/fern
    public boolean raycastSkipTorches = true; // Skip torches
    public boolean raycastSkipVines = false; // Skip vines/scaffolding
    public boolean raycastSkipGlass = false; // Skip glass panes, iron/glass bars, chains
    public boolean raycastSkipBarriers = false; // Skip barriers, lever, redstone wire
    // Compass Bar
    public int compassWidth = 176;
    public int compassHeight = 26;
    // Block Outline
    public boolean blockOutline = false;
    // Project colors
    public int colorAlert = 0xFFFFCC00;   // Click alert color
    public int colorDanger = 0xFFCC0000;  // Danger color (Red)
    public int colorLook = 0xFF55AAFF;    // Point At color
    // UI
    public int uiAccentColor = 0xFFFFFFA0; // Accent color (titles, highlights)
    public int uiButtonColor = 0xFFFFFFFF; // Button color (white by default)
    public int uiPanelColor = 0xFF1A1A1D; // Panel background color (Charcoal)
    public int uiBorderColor = 0xFF4C4C50; // Panel border color (Slate Gray)
    // Ping Scale
    public float pingBaseScale = 1.0f;    // Base scale of ping card
    public float pingDistanceScale = 0.8f; // Scale factor applied with distance
    // Outline
    public float outlineOpacity = 0.4f;  // Opacity of unified hover cube (0.0 - 1.0)
    public int outlineThickness = 1;    // Line thickness
    // UI Card
    public float cardOpacity = 0.8f;     // Opacity of ping card backgrounds (0.0 - 1.0)
    public boolean pingFluids = true;   // Allow placing pings on water/lava
    // Sonar Wave
    public float sonarMaxSize = 28.0f;  // Maximum visual distance the ring travels
    public int sonarThickness = 1;      // Ring thickness
    public int sonarStyle = 0;          // 0 = Modern, 1 = Classic
    public float sonarWaveSpeed = 1.0f;
    public int sonarWaveCount = 1;
    public boolean showPeripheralArrows = false;
    public boolean sonarOnEdges = false; // Show wave at screen edges instead of center
    public boolean showPeripheralDistance = true; // Show metric distance in edge pings
    // Pings
    public int maxPingsPerPlayer = 5;
    public boolean rainbowPings = false;
    public double quickChatHoldTime = 1.5; // Seconds to hold before the radial menu opens
    // Language
    public String language = "auto"; // "auto" or specific locale code like "en_us"
    // Menu
    public boolean disableMenuDarkening = false; // Disable the darkening effect behind menus
    public float menuDarkeningOpacity = 0.25f;
    public boolean compactMode = false; // Compact card
    public boolean compactShowAuthor = true;   // Compact: show author name in the identity row
    public boolean compactShowAvatar = true;   // Compact: show author avatar in the identity row
    public boolean compactShowDistance = false; // Compact: show distance in the identity row
    public boolean compactShowDescription = true; // Compact: show the description
    public boolean adaptiveCompactCards = true; // Use compact cards at larger distances
    public int adaptiveCompactDistance = 32; // Distance at which adaptive compact cards apply
    // Effects
    public boolean enableHornPulse = true;
    public boolean enableBellPulse = true;
    public boolean showDistance = true;
    public boolean showBlockName = true; // Show block name in nameplate for block pings
    public boolean showPingLifetimeBar = true; // Show lifetime bar at bottom of card
    public boolean showGroundStem = true; // Show beam pillar and ground ring
    public boolean pingSound = true;
    public String pingSoundLookId = "metki:ping_look";
    public String pingSoundAlertId = "metki:ping_alert";
    public String pingSoundDangerId = "metki:ping_danger";
    // Distance-based sound diminishment
    public boolean distanceBasedSound = true;   // Sound gets quieter with distance
    public int pingHearingRange = 64;           // Maximum hearing distance in blocks
    public boolean showLabelSeparator = true;
    public boolean showOwnPingHighlight = true;
    public int ownPingHighlightColor = 0xFFFFFFFF;          // White — own-ping highlight color (0xFFRRGGBB)
    // Anti-Spam
    public boolean smartStacking = true; // Stack pings on same block
    // Render
    public int pingVisibilityRange = 128; // Max distance to see pings in world (blocks)
    public boolean fadeDistantPings = true; // Fade out distant pings instead of hard cutoff
    public boolean occlusionFade = true; // Fade pings occluded by walls
    public boolean showPings = true; // Toggle visibility of all pings
    public int temporaryHideSeconds = 30; // Temporary hide duration
    // Server / Features
    public boolean hardcoreMode = false;
    public boolean experimentalTeleport = false;
    public boolean ownPingUsePlayerColor = false;
    public boolean edgeDisplayEnabled = true;
    public String settingsUiScale = "auto";
    public boolean radialMenuUsesSettingsSize = true;
    public boolean pingCardsUseSettingsSize = true;
    public int radialMenuStyle = 0;
    public boolean radialMenuStyleChosen = false;
    public int preferredPingType = 0;
    public boolean forcePreferredPingType = false;
    public boolean settingsGuideVisited = false;

    // Phrases (stores the selected ID of the phrase for each wheel option)
    public int[] alertPhrases = { 0, 1, 2 };
    public int[] dangerPhrases = { 0, 1, 2 };
    public int[] lookPhrases = { 0, 1, 2 };

    public List<String> blockedPlayers = new ArrayList<>();

    // Paths
    public static Path CONFIG_DIR;
    private static File CONFIG_FILE;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keys in old files that no field backs. They are stripped from import and export, and load()
     * rewrites the file when any of them is present so they drop out of it.
     */
    private static final Set<String> LEGACY_SERIALIZED_FIELDS = Set.of(
            "uiStyle",
            "vanillaPingStyle",
            "vanillaShowPreviews",
            "screenBlur",
            "blurStrength",
            "seeOthersExperimental");

    private static MetkiConfig instance = null;

    /**
     * Only the first call takes effect; later calls with another directory are ignored. This must
     * run before load(), save() or get(), which throw IllegalStateException otherwise.
     */
    public static void init(Path configDir) {
        if (CONFIG_FILE == null) {
            CONFIG_DIR = configDir;
            CONFIG_FILE = configDir.resolve("metki.json").toFile();
        }
    }

    /**
     * Loads on first access, so the first call may read and write the disk.
     */
    public static MetkiConfig get() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    /**
     * Deep copy through a JSON round trip, so the phrase arrays and blockedPlayers are not shared
     * with this instance.
     */
    public MetkiConfig copy() {
        return GSON.fromJson(GSON.toJson(this), MetkiConfig.class);
    }

    public static String toCurrentSettingsJson(MetkiConfig config) {
        JsonObject object = GSON.toJsonTree(config).getAsJsonObject();
        for (String field : LEGACY_SERIALIZED_FIELDS) {
            object.remove(field);
        }
        return GSON.toJson(object);
    }

    /**
     * Returns null when the text is valid JSON but not an object, such as an array; malformed text
     * throws from the parser. Values are normalized as on load, but the compact and menu-darkening
     * migrations are not applied.
     */
    public static MetkiConfig fromCurrentSettingsJson(String json) {
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) return null;
        JsonObject object = root.getAsJsonObject();
        for (String field : LEGACY_SERIALIZED_FIELDS) {
            object.remove(field);
        }
        MetkiConfig parsed = GSON.fromJson(object, MetkiConfig.class);
        normalizeCurrentValues(parsed);
        return parsed;
    }

    /**
     * Returns true only if a value changed, which load() uses to decide whether to rewrite the
     * file. The hold time is clamped to 0.5–3.0 seconds and a non-finite value becomes 0.5, e.g.
     * 5.0 -> 3.0 and 0.2 -> 0.5. Peripheral arrows and edge sonar are mutually exclusive, and edge
     * sonar wins.
     */
    private static boolean normalizeCurrentValues(MetkiConfig config) {
        if (config == null) return false;
        boolean changed = false;
        double normalizedHoldTime = Double.isFinite(config.quickChatHoldTime)
                ? Math.max(0.5, Math.min(3.0, config.quickChatHoldTime))
                : 0.5;
        if (Double.compare(config.quickChatHoldTime, normalizedHoldTime) != 0) {
            config.quickChatHoldTime = normalizedHoldTime;
            changed = true;
        }
        if (config.showPeripheralArrows && config.sonarOnEdges) {
            config.showPeripheralArrows = false;
            changed = true;
        }
        return changed;
    }

    /**
     * Same clamp as normalizeCurrentValues, applied again on read so the result always falls
     * within 500–3000 ms, e.g. 1.5 -> 1500.
     */
    public long quickPhraseHoldMillis() {
        double seconds = Double.isFinite(quickChatHoldTime)
                ? Math.max(0.5, Math.min(3.0, quickChatHoldTime))
                : 0.5;
        return Math.round(seconds * 1000.0);
    }

    /**
     * Only the exact pair of darkening disabled and opacity 0.18 (within 0.001) is reset to
     * darkening on at 0.25. Any other opacity is left as it is.
     */
    private static boolean migrateMenuDarkeningDefault(MetkiConfig config) {
        if (config == null || !config.disableMenuDarkening) return false;
        if (Math.abs(config.menuDarkeningOpacity - 0.18f) > 0.001f) return false;
        config.disableMenuDarkening = false;
        config.menuDarkeningOpacity = 0.25f;
        return true;
    }

    /**
     * Copies through a JSON round trip so this object never shares arrays or lists with source. It
     * then overwrites every non-static, non-final field in place, so code that holds the object
     * from get() sees the new values. A field that fails to copy keeps its old value and no error
     * is reported.
     */
    public void copyFrom(MetkiConfig source) {
        if (source == null) return;
        MetkiConfig parsed = GSON.fromJson(GSON.toJson(source), MetkiConfig.class);
        if (parsed == null) return;
        for (Field field : MetkiConfig.class.getDeclaredFields()) {
            int mods = field.getModifiers();
            // Skips the paths, the Gson instance, the legacy set and the singleton pointer.
            if (Modifier.isStatic(mods) || Modifier.isFinal(mods)) continue;
            try {
                field.setAccessible(true);
                field.set(this, field.get(parsed));
            } catch (Exception ignored) {
            }
        }
        normalizeCurrentValues(this);
    }

    public static void applyConfig(MetkiConfig source) {
        // Does nothing before the first load, so it never creates the instance.
        if (instance == null || source == null) return;
        // Does not save; callers decide when to persist
        instance.copyFrom(source);
    }

    /**
     * A missing file gets defaults and is written at once. An unreadable or unparsable file falls
     * back to defaults but is not rewritten here, because every migration flag stays false in that
     * case.
     */
    public static void load() {
        if (CONFIG_FILE == null)
            throw new IllegalStateException("MetkiConfig.init() must be called before load()");
        boolean removedLegacyFields = false;
        boolean migrateCompactDefaults = false;
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                JsonElement root = JsonParser.parseReader(reader);
                if (root.isJsonObject()) {
                    JsonObject object = root.getAsJsonObject();
                    removedLegacyFields = LEGACY_SERIALIZED_FIELDS.stream().anyMatch(object::has);
                    // A file without compactShowDescription gets both compact flags forced on. The
                    // save below writes that key, so this happens only once per file.
                    migrateCompactDefaults = !object.has("compactShowDescription");
                }
                // A JSON null document makes Gson return null, hence the fallback to defaults.
                instance = GSON.fromJson(root, MetkiConfig.class);
                if (instance == null)
                    instance = new MetkiConfig();
            } catch (Exception e) {
                instance = new MetkiConfig(); // Fallback
            }
        } else {
            instance = new MetkiConfig();
            save(); // Create the config right away
        }
        if (migrateCompactDefaults) {
            instance.adaptiveCompactCards = true;
            instance.compactShowDescription = true;
        }
        boolean migratedMenuDarkening = migrateMenuDarkeningDefault(instance);
        boolean normalizedCurrentValues = normalizeCurrentValues(instance);
        // Rewrites the file only when something actually changed, so an unchanged file is not
        // rewritten on every start.
        if (migratedMenuDarkening || removedLegacyFields || migrateCompactDefaults || normalizedCurrentValues) save();
    }

    /**
     * Errors are logged, not thrown. It always writes the shared instance, and creates defaults
     * first if none has been loaded.
     */
    public static void save() {
        if (CONFIG_FILE == null)
            throw new IllegalStateException("MetkiConfig.init() must be called before save()");
        if (instance == null)
            instance = new MetkiConfig();
        try {
            File parent = CONFIG_FILE.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                writer.write(toCurrentSettingsJson(instance));
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save the Ping It! client config", e);
        }
    }
}
