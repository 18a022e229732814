/*
 * Each build method starts an empty WidgetTab and appends rows in the order they appear on screen.
 * The toggle, slider and colour helpers each tie a row to one getter and setter pair on the config
 * the screen passes in, and read the reset value by applying the same getter to DEFAULTS. A
 * ConditionalGroup takes a lead row and a condition on the config, and the rows added to it follow
 * that lead row. The builder holds only the screen, which it hands to every widget, and the server
 * tab reads and writes ClientServerPolicy instead of the config.
 */
package never.metki.metki.client;

import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

import never.metki.metki.MetkiConfig;
import never.metki.metki.MetkiServerConfig;
import never.metki.metki.client.config.layout.VirtualCanvas;
import never.metki.metki.client.config.widget.ButtonWidget;
import never.metki.metki.client.config.widget.ChoiceWidget;
import never.metki.metki.client.config.widget.ColorValueWidget;
import never.metki.metki.client.config.widget.ConditionalGroup;
import never.metki.metki.client.config.widget.ConfigWidget;
import never.metki.metki.client.config.widget.ControlFlowWidget;
import never.metki.metki.client.config.widget.HeaderWidget;
import never.metki.metki.client.config.widget.KeybindWidget;
import never.metki.metki.client.config.widget.OptionWidget;
import never.metki.metki.client.config.widget.SliderWidget;
import never.metki.metki.client.config.widget.TextFieldWidget;
import never.metki.metki.client.config.widget.TextWidget;
import never.metki.metki.client.config.widget.ToggleWidget;
import never.metki.metki.client.config.widget.WidgetTab;

/**
 * Builds the settings screen's tabs. Rows edit the config the screen hands them (its working copy)
 * and reset to the value of a fresh MetkiConfig. Slider ids are fixed and unique across tabs; 10–18
 * are the colour channels, which the preview maps to the ping types.
 */
class ConfigTabBuilder {
    /**
     * Every option row's label key is this prefix plus a short name, so "ping_lifetime" becomes
     * "metki.config.option.ping_lifetime".
     */
    private static final String OPT = "metki.config.option.";
    /**
     * One untouched instance shared by all rows; most helpers read their reset value from it once,
     * when the row is built, and the language options read it again on each reset, so changing it
     * would shift those values.
     */
    private static final MetkiConfig DEFAULTS = new MetkiConfig();
    /**
     * Shows a 0..1 value as a whole percent, e.g. 0.05 becomes "5%" and 0.35 becomes "35%".
     */
    private static final Function<Double, String> PERCENT = v -> Math.round(v * 100) + "%";
    /**
     * Every widget gets this screen, and feedback writes its message into it.
     */
    private final MetkiConfigScreen screen;

    ConfigTabBuilder(MetkiConfigScreen screen) {
        this.screen = screen;
    }

    /**
     * Locale.ROOT keeps the decimal point a dot in any game locale, so "%.2fx" with 1.25 gives
     * "1.25x" rather than "1,25x".
     */
    private static Function<Double, String> fmt(String pattern) {
        return v -> String.format(Locale.ROOT, pattern, v);
    }

    /**
     * The reset value is fixed when the row is built, from the getter applied to DEFAULTS.
     */
    private ToggleWidget toggle(String name, Function<MetkiConfig, Boolean> get, BiConsumer<MetkiConfig, Boolean> set) {
        return new ToggleWidget(screen, OPT + name, get, set, get.apply(DEFAULTS));
    }

    /**
     * Values travel as doubles: getters widen int and float fields, and setters narrow with
     * intValue() or floatValue(), so intValue() drops any fraction.
     */
    private SliderWidget slider(String name, int id, double min, double max, double step, Function<Double, String> format,
                                Function<MetkiConfig, Double> get, BiConsumer<MetkiConfig, Double> set) {
        return new SliderWidget(screen, OPT + name, id, min, max, step, get, set, get.apply(DEFAULTS), format);
    }

    private ColorValueWidget color(String name, Function<MetkiConfig, Integer> get, BiConsumer<MetkiConfig, Integer> set) {
        return new ColorValueWidget(screen, OPT + name, get, set, get.apply(DEFAULTS));
    }

    /**
     * The target screen is built inside the click action from the config the button hands over, so
     * each click creates a new screen.
     */
    private ButtonWidget open(String labelKey, Function<MetkiConfig, Screen> target) {
        return new ButtonWidget(screen, labelKey, "metki.config.button.open", cfg -> Minecraft.getInstance().setScreen(target.apply(cfg)));
    }

    /**
     * Stores the text together with the time it was set, in the screen's own fields.
     */
    private void feedback(String text) {
        screen.feedbackMessage = text;
        screen.feedbackTime = System.currentTimeMillis();
    }

    /**
     * Interface, ping, sound and custom-sound rows, in that order.
     */
    WidgetTab buildGeneralTab() {
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new HeaderWidget(screen, "metki.config.section.interface"));
        // The screen itself resets these two for this tab, so they are plain buttons.
        tab.add(new ButtonWidget(screen, OPT + "settings_ui_scale", cfg -> "metki.config.scale." + scale(cfg).replace(".", "_"),
                cfg -> cfg.settingsUiScale = VirtualCanvas.SCALES.get((VirtualCanvas.SCALES.indexOf(scale(cfg)) + 1) % VirtualCanvas.SCALES.size())).setTooltip());
        // The label key flips between the on and off keys, and a click inverts the flag.
        tab.add(new ButtonWidget(screen, OPT + "cards_use_settings_size",
                cfg -> cfg.pingCardsUseSettingsSize ? "metki.config.button.on" : "metki.config.button.off",
                cfg -> cfg.pingCardsUseSettingsSize = !cfg.pingCardsUseSettingsSize).setTooltip());
        tab.add(toggle("radial_uses_settings_size", c -> c.radialMenuUsesSettingsSize, (c, v) -> c.radialMenuUsesSettingsSize = v).setTooltip());
        tab.add(toggle("show_advanced", c -> c.showAdvancedSettings, (c, v) -> c.showAdvancedSettings = v).setIcon(MetkiConfigScreen.ICON_ADVANCED_SETTINGS).setTooltip());

        tab.add(new HeaderWidget(screen, "metki.config.section.pings"));
        // The value is kept in milliseconds and shown in seconds, e.g. 7500 becomes "7.5 s"; steps
        // of 500 run from 1000 to 30000.
        tab.add(slider("ping_lifetime", 20, 1000, 30000, 500, v -> String.format(Locale.ROOT, "%.1f s", v / 1000),
                c -> (double) c.pingLifetimeMs, (c, v) -> c.pingLifetimeMs = v.intValue()));
        // ClientPingManager.addPing reads this limit to drop an author's oldest pings when a new
        // one arrives.
        tab.add(slider("max_pings_per_player", 21, 1, 20, 1, fmt("%.0f"),
                c -> (double) c.maxPingsPerPlayer, (c, v) -> c.maxPingsPerPlayer = v.intValue()).setTooltip());
        tab.add(toggle("ping_fluids", c -> c.pingFluids, (c, v) -> c.pingFluids = v).setIcon(MetkiConfigScreen.ICON_PING_FLUIDS));
        // The five skip options sit under smart raycast and are marked advanced.
        tab.add(new ConditionalGroup(toggle("smart_raycast", c -> c.smartRaycast, (c, v) -> c.smartRaycast = v).setTooltip(), c -> c.smartRaycast)
                .add(toggle("raycast_skip_grass", c -> c.raycastSkipGrass, (c, v) -> c.raycastSkipGrass = v).setAdvanced())
                .add(toggle("raycast_skip_torches", c -> c.raycastSkipTorches, (c, v) -> c.raycastSkipTorches = v).setAdvanced())
                .add(toggle("raycast_skip_vines", c -> c.raycastSkipVines, (c, v) -> c.raycastSkipVines = v).setAdvanced())
                .add(toggle("raycast_skip_glass", c -> c.raycastSkipGlass, (c, v) -> c.raycastSkipGlass = v).setAdvanced())
                .add(toggle("raycast_skip_barriers", c -> c.raycastSkipBarriers, (c, v) -> c.raycastSkipBarriers = v).setAdvanced()));

        tab.add(new HeaderWidget(screen, "metki.config.section.sound", MetkiConfigScreen.ICON_VOLUME));
        // ClientPingManager.playSound starts from this volume before any distance falloff.
        tab.add(slider("sound_volume", 22, 0, 1, 0.05, PERCENT, c -> (double) c.soundVolume, (c, v) -> c.soundVolume = v.floatValue())
                .setIcon(MetkiConfigScreen.ICON_VOLUME));
        // ClientPingManager picks the look id for LOOK, the danger id for DANGER and the alert id
        // for every other type, ITEM included. The hearing range has a floor of 8, so the volume
        // divisor in playSound stays positive; with 64, a ping 32 blocks away plays at half
        // volume.
        tab.add(new ConditionalGroup(toggle("ping_sound", c -> c.pingSound, (c, v) -> c.pingSound = v), c -> c.pingSound)
                .add(soundId("sound_look", c -> c.pingSoundLookId, (c, v) -> c.pingSoundLookId = v))
                .add(soundId("sound_alert", c -> c.pingSoundAlertId, (c, v) -> c.pingSoundAlertId = v))
                .add(soundId("sound_danger", c -> c.pingSoundDangerId, (c, v) -> c.pingSoundDangerId = v))
                .add(toggle("distance_based_sound", c -> c.distanceBasedSound, (c, v) -> c.distanceBasedSound = v).setTooltip())
                .add(slider("hearing_range", 23, 8, 256, 8, fmt("%.0f m"), c -> (double) c.pingHearingRange, (c, v) -> c.pingHearingRange = v.intValue())
                        .setVisibilityCondition(c -> c.distanceBasedSound)));

        tab.add(new HeaderWidget(screen, "metki.config.section.custom_sounds"));
        tab.add(new TextWidget(screen, "metki.config.custom_sounds.hint"));
        // Opens the folder CustomSoundManager loads custom sounds from.
        tab.add(new ButtonWidget(screen, OPT + "audio_folder", "metki.config.button.open", cfg -> CustomSoundManager.openAudioDirectory()));
        tab.add(new ButtonWidget(screen, OPT + "reload_sounds", "metki.config.button.reload", cfg -> {
            // A negative count takes the error branch below.
            int count = CustomSoundManager.reloadCustomSounds();
            // On success "{0}" in the text becomes the count, so 3 reloaded sounds put "3" in its
            // place.
            feedback(count < 0
                    ? MetkiConfigScreen.translateKey("metki.config.custom_sounds.error", cfg.language)
                    : MetkiConfigScreen.translateKey("metki.config.custom_sounds.reloaded", cfg.language).replace("{0}", String.valueOf(count)));
        }));
        return tab;
    }

    /**
     * A stored scale that SCALES does not list reads as "auto". The scale button moves to the next
     * index modulo the list size, so it wraps from the last entry to the first, and the label key
     * swaps "." for "_", so a scale written "1.5" would use "metki.config.scale.1_5".
     */
    private static String scale(MetkiConfig cfg) {
        return VirtualCanvas.SCALES.contains(cfg.settingsUiScale) ? cfg.settingsUiScale : "auto";
    }

    /** A live sound id field; its ">" button previews the id as typed. */
    private TextFieldWidget soundId(String name, Function<MetkiConfig, String> get, BiConsumer<MetkiConfig, String> set) {
        // The true flag and playPreview give the field its preview button, and its reset value
        // comes from DEFAULTS like the other rows.
        return new TextFieldWidget(screen, OPT + name, get, set, get.apply(DEFAULTS), true, CustomSoundManager::playPreview);
    }

    /**
     * Card, world, effect and edge rows.
     */
    WidgetTab buildDisplayTab() {
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new HeaderWidget(screen, "metki.config.section.cards"));
        // The four compact sub-options follow the compact mode toggle.
        tab.add(new ConditionalGroup(toggle("compact_mode", c -> c.compactMode, (c, v) -> c.compactMode = v).setIcon(MetkiConfigScreen.ICON_COMPACT_MODE), c -> c.compactMode)
                .add(toggle("compact_show_author", c -> c.compactShowAuthor, (c, v) -> c.compactShowAuthor = v))
                .add(toggle("compact_show_avatar", c -> c.compactShowAvatar, (c, v) -> c.compactShowAvatar = v))
                .add(toggle("compact_show_distance", c -> c.compactShowDistance, (c, v) -> c.compactShowDistance = v))
                .add(toggle("compact_show_description", c -> c.compactShowDescription, (c, v) -> c.compactShowDescription = v)));
        // Adaptive compact cards only apply while compact mode is off; their distance floor is 12.
        tab.add(new ConditionalGroup(toggle("adaptive_compact", c -> c.adaptiveCompactCards, (c, v) -> c.adaptiveCompactCards = v)
                .setVisibilityCondition(c -> !c.compactMode).setTooltip(), c -> c.adaptiveCompactCards)
                .add(slider("adaptive_compact_distance", 33, 12, 128, 4, fmt("%.0f m"),
                        c -> (double) c.adaptiveCompactDistance, (c, v) -> c.adaptiveCompactDistance = v.intValue())));
        // Card scale runs from 0.5x to 2x in steps of 0.05.
        tab.add(slider("card_scale", 30, 0.5, 2, 0.05, fmt("%.2fx"), c -> (double) c.pingBaseScale, (c, v) -> c.pingBaseScale = v.floatValue()));
        // Advanced, so it is flagged as such alongside the other expert rows.
        tab.add(slider("distance_scale", 31, 0, 2, 0.05, fmt("%.2f"), c -> (double) c.pingDistanceScale, (c, v) -> c.pingDistanceScale = v.floatValue())
                .setAdvanced().setTooltip());
        tab.add(slider("card_opacity", 32, 0, 1, 0.05, PERCENT, c -> (double) c.cardOpacity, (c, v) -> c.cardOpacity = v.floatValue()));
        tab.add(toggle("show_distance", c -> c.showDistance, (c, v) -> c.showDistance = v));
        tab.add(toggle("show_block_name", c -> c.showBlockName, (c, v) -> c.showBlockName = v));
        tab.add(toggle("show_label_separator", c -> c.showLabelSeparator, (c, v) -> c.showLabelSeparator = v));
        tab.add(toggle("show_lifetime_bar", c -> c.showPingLifetimeBar, (c, v) -> c.showPingLifetimeBar = v));
        // The team-colour switch and the fixed highlight colour follow the highlight toggle.
        tab.add(new ConditionalGroup(toggle("own_ping_highlight", c -> c.showOwnPingHighlight, (c, v) -> c.showOwnPingHighlight = v), c -> c.showOwnPingHighlight)
                .add(toggle("own_ping_team_color", c -> c.ownPingUsePlayerColor, (c, v) -> c.ownPingUsePlayerColor = v).setTooltip())
                .add(color("own_ping_color", c -> c.ownPingHighlightColor, (c, v) -> c.ownPingHighlightColor = v)));
        tab.add(toggle("rainbow_pings", c -> c.rainbowPings, (c, v) -> c.rainbowPings = v).setIcon(MetkiConfigScreen.ICON_RAINBOW_PINGS));

        tab.add(new HeaderWidget(screen, "metki.config.section.world"));
        tab.add(toggle("show_pings", c -> c.showPings, (c, v) -> c.showPings = v));
        // Seconds from 5 to 120 in steps of 5.
        tab.add(slider("temporary_hide", 35, 5, 120, 5, fmt("%.0f s"), c -> (double) c.temporaryHideSeconds, (c, v) -> c.temporaryHideSeconds = v.intValue()).setTooltip());
        // Blocks from 16 to 512 in steps of 16.
        tab.add(slider("visibility_range", 34, 16, 512, 16, fmt("%.0f m"), c -> (double) c.pingVisibilityRange, (c, v) -> c.pingVisibilityRange = v.intValue()));
        tab.add(toggle("fade_distant", c -> c.fadeDistantPings, (c, v) -> c.fadeDistantPings = v));
        tab.add(toggle("occlusion_fade", c -> c.occlusionFade, (c, v) -> c.occlusionFade = v).setTooltip());
        tab.add(toggle("smart_stacking", c -> c.smartStacking, (c, v) -> c.smartStacking = v).setTooltip());
        tab.add(toggle("ground_stem", c -> c.showGroundStem, (c, v) -> c.showGroundStem = v));
        // Outline opacity is a 0..1 fraction; thickness is a whole number from 1 to 5.
        tab.add(new ConditionalGroup(toggle("block_outline", c -> c.blockOutline, (c, v) -> c.blockOutline = v).setIcon(MetkiConfigScreen.ICON_BLOCK_OUTLINE), c -> c.blockOutline)
                .add(slider("outline_opacity", 36, 0, 1, 0.05, PERCENT, c -> (double) c.outlineOpacity, (c, v) -> c.outlineOpacity = v.floatValue()))
                .add(slider("outline_thickness", 37, 1, 5, 1, fmt("%.0f"), c -> (double) c.outlineThickness, (c, v) -> c.outlineThickness = v.intValue())));

        // Sonar size is stored as a float, thickness and count as ints, and speed as a float from
        // 0.2 to 3.
        tab.add(new HeaderWidget(screen, "metki.config.section.effects"));
        // The speed is a divisor in the HUD, so the slider never reaches 0.
        tab.add(new ConditionalGroup(toggle("sonar_waves", c -> c.sonarWaves, (c, v) -> c.sonarWaves = v).setIcon(MetkiConfigScreen.ICON_SONAR_WAVES), c -> c.sonarWaves)
                .add(new ChoiceWidget(screen, OPT + "sonar_style", new String[] {"metki.config.sonar_style.modern", "metki.config.sonar_style.classic"},
                        c -> c.sonarStyle, (c, v) -> c.sonarStyle = v, DEFAULTS.sonarStyle))
                .add(slider("sonar_size", 38, 8, 64, 1, fmt("%.0f"), c -> (double) c.sonarMaxSize, (c, v) -> c.sonarMaxSize = v.floatValue()).setAdvanced())
                .add(slider("sonar_thickness", 39, 1, 4, 1, fmt("%.0f"), c -> (double) c.sonarThickness, (c, v) -> c.sonarThickness = v.intValue()).setAdvanced())
                .add(slider("sonar_speed", 40, 0.2, 3, 0.1, fmt("%.1fx"), c -> (double) c.sonarWaveSpeed, (c, v) -> c.sonarWaveSpeed = v.floatValue()).setAdvanced())
                .add(slider("sonar_count", 41, 1, 5, 1, fmt("%.0f"), c -> (double) c.sonarWaveCount, (c, v) -> c.sonarWaveCount = v.intValue()).setAdvanced()));
        // Horn and bell pulses are separate switches with no sub-rows.
        tab.add(toggle("horn_pulse", c -> c.enableHornPulse, (c, v) -> c.enableHornPulse = v).setIcon(MetkiConfigScreen.ICON_HORN_WAVES));
        tab.add(toggle("bell_pulse", c -> c.enableBellPulse, (c, v) -> c.enableBellPulse = v).setIcon(MetkiConfigScreen.ICON_BELL_WAVES));

        // Edge arrows and edge sonar exclude each other, and turning one on turns the other off.
        tab.add(new HeaderWidget(screen, "metki.config.section.edge"));
        // Arrows, edge sonar and distance follow the edge display toggle.
        tab.add(new ConditionalGroup(toggle("edge_display", c -> c.edgeDisplayEnabled, (c, v) -> c.edgeDisplayEnabled = v), c -> c.edgeDisplayEnabled)
                .add(toggle("edge_arrows", c -> c.showPeripheralArrows, (c, v) -> {
                    c.showPeripheralArrows = v;
                    // Only turning arrows on clears edge sonar; turning arrows off leaves edge
                    // sonar as it was, so both can end up off.
                    if (v) c.sonarOnEdges = false;
                }))
                .add(toggle("edge_sonar", c -> c.sonarOnEdges, (c, v) -> {
                    c.sonarOnEdges = v;
                    // Same rule the other way: enabling edge sonar clears the arrows.
                    if (v) c.showPeripheralArrows = false;
                }).setTooltip())
                .add(toggle("edge_distance", c -> c.showPeripheralDistance, (c, v) -> c.showPeripheralDistance = v)));
        return tab;
    }

    /**
     * Ping colours and the compass bar.
     */
    WidgetTab buildColorsTab() {
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new HeaderWidget(screen, "metki.config.section.ping_colors"));
        // Alert takes slider ids 10 to 12, danger 13 to 15 and look 16 to 18.
        tab.add(pingColor("alert", 10, MetkiConfigScreen.ICON_COLOR_ALERT, c -> c.colorAlert, (c, v) -> c.colorAlert = v));
        tab.add(pingColor("danger", 13, MetkiConfigScreen.ICON_COLOR_DANGER, c -> c.colorDanger, (c, v) -> c.colorDanger = v));
        tab.add(pingColor("look", 16, MetkiConfigScreen.ICON_COLOR_LOOK, c -> c.colorLook, (c, v) -> c.colorLook = v));

        tab.add(new HeaderWidget(screen, "metki.config.section.compass", MetkiConfigScreen.ICON_COMPASS));
        // Compass width steps by 2 pixels from 100 to 360; height steps by 1 from 16 to 48.
        tab.add(new ConditionalGroup(toggle("compass_bar", c -> c.compassBar, (c, v) -> c.compassBar = v).setIcon(MetkiConfigScreen.ICON_COMPASS), c -> c.compassBar)
                .add(slider("compass_width", 50, 100, 360, 2, fmt("%.0f px"), c -> (double) c.compassWidth, (c, v) -> c.compassWidth = v.intValue()))
                .add(slider("compass_height", 51, 16, 48, 1, fmt("%.0f px"), c -> (double) c.compassHeight, (c, v) -> c.compassHeight = v.intValue())));
        return tab;
    }

    /**
     * A ping colour with red, green and blue sliders under it (advanced), with ids firstId to
     * firstId + 2 so dragging one previews that ping type.
     */
    private ConditionalGroup pingColor(String type, int firstId, ResourceLocation icon,
                                       Function<MetkiConfig, Integer> get, BiConsumer<MetkiConfig, Integer> set) {
        // The condition is constant, so the channel sliders follow the colour row whatever the
        // config holds.
        ConditionalGroup group = new ConditionalGroup(color("color_" + type, get, set).setIcon(icon), c -> true);
        String[] channels = {"red", "green", "blue"};
        for (int i = 0; i < 3; i++) {
            // Shifts of 16, 8 and 0 pick red, green and blue out of a 0xAARRGGBB int; for
            // 0xFF3366CC red is (0xFF3366CC >> 16) & 0xFF = 0x33 = 51.
            int shift = 16 - 8 * i;
            // The setter clears its channel, ORs in the new value and forces alpha to 0xFF;
            // setting green to 255 on 0xFF3366CC gives 0xFF3300CC, then 0xFF33FFCC.
            group.add(slider("color_" + type + "_" + channels[i], firstId + i, 0, 255, 1, fmt("%.0f"),
                    c -> (double) ((get.apply(c) >> shift) & 0xFF),
                    (c, v) -> set.accept(c, 0xFF000000 | (get.apply(c) & ~(0xFF << shift)) | (v.intValue() << shift))).setAdvanced());
        }
        return group;
    }

    /**
     * Quick phrases, hold time and the block list.
     */
    WidgetTab buildSocialTab() {
        WidgetTab tab = new WidgetTab(screen);
        // Both sub-screens edit the working copy in place; the screen resets their fields for this tab.
        tab.add(open("metki.config.option.quick_phrases", cfg -> new QuickPhrasesScreen(screen, cfg)).setIcon(MetkiConfigScreen.ICON_QUICK_PHRASES));
        // The field is already a double, so no widening or narrowing is needed.
        tab.add(slider("quick_chat_hold", 60, 0.5, 3, 0.1, fmt("%.1f s"), c -> c.quickChatHoldTime, (c, v) -> c.quickChatHoldTime = v).setTooltip());
        tab.add(open("metki.config.blocklist.title", cfg -> new BlockListScreen(screen, cfg)).setIcon(MetkiConfigScreen.ICON_BLACKLIST));
        return tab;
    }

    /**
     * Theme colours, menu darkening and radial menu style.
     */
    WidgetTab buildCosmeticsTab() {
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new HeaderWidget(screen, "metki.config.section.theme"));
        tab.add(color("ui_accent", c -> c.uiAccentColor, (c, v) -> c.uiAccentColor = v));
        tab.add(color("ui_button", c -> c.uiButtonColor, (c, v) -> c.uiButtonColor = v));
        tab.add(color("ui_panel", c -> c.uiPanelColor, (c, v) -> c.uiPanelColor = v));
        tab.add(color("ui_border", c -> c.uiBorderColor, (c, v) -> c.uiBorderColor = v));
        // The condition is inverted: the opacity slider follows darkening being left on, not the
        // disable switch.
        tab.add(new ConditionalGroup(toggle("disable_darkening", c -> c.disableMenuDarkening, (c, v) -> c.disableMenuDarkening = v), c -> !c.disableMenuDarkening)
                .add(slider("darkening_opacity", 70, 0, 1, 0.05, PERCENT, c -> (double) c.menuDarkeningOpacity, (c, v) -> c.menuDarkeningOpacity = v.floatValue())));

        tab.add(new HeaderWidget(screen, "metki.config.section.radial"));
        tab.add(new ChoiceWidget(screen, OPT + "radial_style", new String[] {"metki.config.radial_style.classic", "metki.config.radial_style.wheel"},
                c -> c.radialMenuStyle, (c, v) -> c.radialMenuStyle = v, DEFAULTS.radialMenuStyle));
        // The showcase screen gets the working copy like the other sub-screens.
        tab.add(open(OPT + "radial_showcase", cfg -> new RadialShowcaseScreen(screen, cfg)).setTooltip());
        return tab;
    }

    /**
     * One option row per supported language code.
     */
    WidgetTab buildLanguageTab() {
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new HeaderWidget(screen, "metki.config.tab.language", MetkiConfigScreen.ICON_LANGUAGE));
        // Language names are fixed text, which translation hands back unchanged; "auto" has a key.
        for (String lang : MetkiConfigScreen.SUPPORTED_LANGS) {
            // Non-auto labels come from the screen's language label lookup, not from a translation
            // key.
            String label = "auto".equals(lang) ? "metki.config.language.auto" : MetkiConfigScreen.getLangLabel(lang);
            // Each lambda captures its own loop code, so a row is selected when the config's
            // language equals that code, and reset puts back DEFAULTS.language.
            tab.add(new OptionWidget(screen, label, c -> lang.equals(c.language), c -> c.language = lang, c -> c.language = DEFAULTS.language));
        }
        return tab;
    }

    WidgetTab buildToolsTab() {
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new HeaderWidget(screen, "metki.config.section.import_export"));
        // Export and import are handled entirely by the screen.
        tab.add(new ButtonWidget(screen, OPT + "export", "metki.config.button.export", cfg -> screen.exportConfig())
                .setIcon(MetkiConfigScreen.ICON_EXPORT).setTooltip());
        tab.add(new ButtonWidget(screen, OPT + "import", "metki.config.button.import", cfg -> screen.importConfig())
                .setIcon(MetkiConfigScreen.ICON_IMPORT).setTooltip());

        tab.add(new HeaderWidget(screen, "metki.config.section.experimental", MetkiConfigScreen.ICON_EXPERIMENTAL));
        // Both experimental switches are plain toggles reset from DEFAULTS.
        tab.add(toggle("experimental_teleport", c -> c.experimentalTeleport, (c, v) -> c.experimentalTeleport = v).setTooltip());
        tab.add(toggle("hardcore_mode", c -> c.hardcoreMode, (c, v) -> c.hardcoreMode = v).setTooltip());
        return tab;
    }

    /**
     * A control-flow row, the three key bindings, then the preferred ping type.
     */
    WidgetTab buildControlsTab() {
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new ControlFlowWidget(screen));
        tab.add(new HeaderWidget(screen, "metki.config.section.keys"));
        // A supplier defers reading the static key field until the widget calls it.
        tab.add(new KeybindWidget(screen, OPT + "key_ping", "ping", () -> PingKeybindings.pingKey));
        tab.add(new KeybindWidget(screen, OPT + "key_teleport", "teleport", () -> PingKeybindings.pingTeleportKey));
        tab.add(new KeybindWidget(screen, OPT + "key_visibility", "visibility", () -> PingKeybindings.pingVisibilityKey));

        tab.add(new HeaderWidget(screen, "metki.config.section.ping_type"));
        // The labels follow the order of the first three PingType constants; ITEM has no choice
        // here.
        tab.add(new ChoiceWidget(screen, OPT + "preferred_type", new String[] {"metki.ping.type.alert", "metki.ping.type.danger", "metki.ping.type.look"},
                c -> c.preferredPingType, (c, v) -> c.preferredPingType = v, DEFAULTS.preferredPingType));
        tab.add(toggle("force_preferred_type", c -> c.forcePreferredPingType, (c, v) -> c.forcePreferredPingType = v).setTooltip());
        return tab;
    }

    /**
     * The server's policy, not the working copy: rows show the last policy the server sent, and an
     * edit (a number confirmed with Enter, or the reactions switch) asks the server, whose reply
     * updates the rows. The server clamps each value to its range.
     */
    WidgetTab buildServerTab() {
        // Nothing here touches the working copy, so the screen's save does not carry these values.
        WidgetTab tab = new WidgetTab(screen);
        tab.add(new HeaderWidget(screen, "metki.config.tab.server"));
        tab.add(new TextWidget(screen, "metki.config.server.hint"));
        // One row per BasicField, in enum order, which is also the wire id order.
        for (MetkiServerConfig.BasicField field : MetkiServerConfig.BasicField.values()) {
            // MAX_PING_DISTANCE becomes "metki.config.server.max_ping_distance".
            String label = "metki.config.server." + field.name().toLowerCase(Locale.ROOT);
            // Until the server answers, get returns 0, so fields show "0" and the reactions switch
            // reads off. Reactions go out as 1 or 0; other rows parse the trimmed text, and a
            // non-number makes parseInt throw NumberFormatException. A value outside the range is
            // sent as typed and clamped by the server: 5000 for MAX_PING_DISTANCE is stored as
            // 4096. The boolean from requestUpdate is not checked.
            ConfigWidget row = field == MetkiServerConfig.BasicField.ALLOW_REACTIONS
                    ? new ToggleWidget(screen, label, c -> ClientServerPolicy.get(field) != 0,
                            (c, v) -> ClientServerPolicy.requestUpdate(field, v ? 1 : 0), true)
                    : new TextFieldWidget(screen, label, c -> String.valueOf(ClientServerPolicy.get(field)),
                            (c, v) -> ClientServerPolicy.requestUpdate(field, Integer.parseInt(v.trim())), null, false, null);
            tab.add(row);
        }
        // The tab is returned whether or not a policy has arrived yet.
        return tab;
    }
}
