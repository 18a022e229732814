/*
 * Runs the mod's settings screen: a rail of tabs on the left, a scrolling list of setting widgets
 * on the right, and a live showcase panel with a ping card preview and an interactive radial menu
 * preview. Edits go into a working copy of MetkiConfig. Most edits are applied live at once, and
 * clicks, slider releases, resets, imports and closing also write the config to disk. Drawing and
 * hit testing happen on a virtual canvas, so each mouse event is first mapped from screen to
 * canvas space, and click and scroll handlers reuse the layout cached by the last render. A modal
 * reset dialog, a timed undo toast, a search box that merges matches from the settings tabs,
 * keybind capture, and clipboard or file import and export all sit on top of that flow.
 */
package never.metki.metki.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.client.config.layout.ScreenLayout;
import never.metki.metki.client.config.layout.VirtualCanvas;
import never.metki.metki.client.config.widget.ConfigWidget;
import never.metki.metki.client.config.widget.HeaderWidget;
import never.metki.metki.client.config.widget.WidgetTab;
import never.metki.metki.client.render.PingCardRenderer;

import org.lwjgl.glfw.GLFW;

/**
 * Mouse positions arrive in screen space, but everything below is laid out in canvas space. render
 * scales the pose by the canvas transform, while scissor rectangles have to be mapped back through
 * toScreenX and toScreenY.
 */
public class MetkiConfigScreen extends Screen {
    /**
     * Tab rail icons, chosen by tabIcon. The social tab reuses ICON_QUICK_PHRASES and the server
     * tab reuses ICON_TAB_OTHER. ICON_TAB_GUIDE also serves as the small info glyph drawn by
     * drawInfoIcon.
     */
    static final ResourceLocation ICON_TAB_GENERAL = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/section_general.png");
    static final ResourceLocation ICON_TAB_DISPLAY = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/section_display.png");
    static final ResourceLocation ICON_TAB_COLORS = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/section_colors.png");
    static final ResourceLocation ICON_TAB_OTHER = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/section_other.png");
    static final ResourceLocation ICON_TAB_CONTROLS = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/section_controls.png");
    static final ResourceLocation ICON_TAB_COSMETICS = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/display_ui_style.png");
    static final ResourceLocation ICON_TAB_LANGUAGE = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/other_language.png");
    static final ResourceLocation ICON_TAB_GUIDE = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/info.png");
    /**
     * Tabs 0 to 7 are the ordinary settings tabs backed by WidgetTab fields. Index 8 is then
     * either the server tab or the guide, depending on whether the server tab is shown. The
     * reset-current-section action only accepts indices below this count.
     */
    private static final int BASE_SETTINGS_TAB_COUNT = 8;

    /**
     * The title key doubles as the card's identity: guideSelectedCardKey and the card hitboxes
     * store it rather than an index.
     */
    private record GuideCard(String badge, String titleKey, String bodyKey) {}

    private record GuideSection(String titleKey, List<GuideCard> cards) {}

    /**
     * Guide hitboxes are recorded in scrolled content coordinates, so a click must add
     * scrollAmount to its canvas Y before testing against them.
     */
    private record GuideSectionHitbox(int index, int x, int y, int width, int height) {}

    private record GuideCardHitbox(String key, int x, int y, int width, int height) {}

    /**
     * Dialog geometry is recomputed from the canvas size both when drawing and when handling a
     * click, so the drawn buttons and the hit tests agree.
     */
    private record ResetDialogLayout(
        int x,
        int y,
        int width,
        int height,
        int currentX,
        int allX,
        int buttonY,
        int buttonWidth,
        int cancelX,
        int cancelY,
        int cancelWidth
    ) {}

    /**
     * The toast geometry depends on the current time because the toast slides in and out;
     * resetUndoLayout builds it for a given moment.
     */
    private record ResetUndoLayout(int x, int y, int width, int height, int undoX, int undoY, int undoWidth) {}

    /**
     * Static guide content, held only as translation keys, with short badges as plain labels.
     * Search and selection walk this list in order, and the first card of the first section is the
     * default selection.
     */
    private static final List<GuideSection> GUIDE_SECTIONS = List.of(
        new GuideSection("metki.config.guide.section.start", List.of(
            new GuideCard("1", "metki.config.guide.tap_hold.title", "metki.config.guide.tap_hold.body"),
            new GuideCard("2", "metki.config.guide.types.title", "metki.config.guide.types.body"),
            new GuideCard("3", "metki.config.guide.preferred.title", "metki.config.guide.preferred.body"),
            new GuideCard("4", "metki.config.guide.movement.title", "metki.config.guide.movement.body"),
            new GuideCard("5", "metki.config.guide.remove_own.title", "metki.config.guide.remove_own.body"))),
        new GuideSection("metki.config.guide.section.radial", List.of(
            new GuideCard("A", "metki.config.guide.styles.title", "metki.config.guide.styles.body"),
            new GuideCard("B", "metki.config.guide.phrases.title", "metki.config.guide.phrases.body"),
            new GuideCard("C", "metki.config.guide.shortcuts.title", "metki.config.guide.shortcuts.body"),
            new GuideCard("D", "metki.config.guide.replies.title", "metki.config.guide.replies.body"),
            new GuideCard("E", "metki.config.guide.radial_scale.title", "metki.config.guide.radial_scale.body"))),
        new GuideSection("metki.config.guide.section.targets", List.of(
            new GuideCard("1", "metki.config.guide.world_targets.title", "metki.config.guide.world_targets.body"),
            new GuideCard("2", "metki.config.guide.smart_raycast.title", "metki.config.guide.smart_raycast.body"),
            new GuideCard("3", "metki.config.guide.inventory.title", "metki.config.guide.inventory.body"),
            new GuideCard("4", "metki.config.guide.target_context.title", "metki.config.guide.target_context.body"))),
        new GuideSection("metki.config.guide.section.reading", List.of(
            new GuideCard("UI", "metki.config.guide.compact.title", "metki.config.guide.compact.body"),
            new GuideCard("EDGE", "metki.config.guide.edge.title", "metki.config.guide.edge.body"),
            new GuideCard("FX", "metki.config.guide.visual_aids.title", "metki.config.guide.visual_aids.body"),
            new GuideCard("3+", "metki.config.guide.clutter.title", "metki.config.guide.clutter.body"),
            new GuideCard("TIME", "metki.config.guide.lifecycle.title", "metki.config.guide.lifecycle.body"),
            new GuideCard("HIDE", "metki.config.guide.visibility.title", "metki.config.guide.visibility.body"))),
        new GuideSection("metki.config.guide.section.settings", List.of(
            new GuideCard("i", "metki.config.guide.details.title", "metki.config.guide.details.body"),
            new GuideCard("ADV", "metki.config.guide.advanced.title", "metki.config.guide.advanced.body"),
            new GuideCard("SOC", "metki.config.guide.social.title", "metki.config.guide.social.body"),
            new GuideCard("BLOCK", "metki.config.guide.blocklist.title", "metki.config.guide.blocklist.body"),
            new GuideCard("OK", "metki.config.guide.save.title", "metki.config.guide.save.body"),
            new GuideCard("IO", "metki.config.guide.import_export.title", "metki.config.guide.import_export.body"),
            new GuideCard("SFX", "metki.config.guide.custom_sounds.title", "metki.config.guide.custom_sounds.body"),
            new GuideCard("LANG", "metki.config.guide.language.title", "metki.config.guide.language.body"),
            new GuideCard("LAB", "metki.config.guide.experiments.title", "metki.config.guide.experiments.body"))));

    /**
     * Length of the window after a reset during which the undo toast is drawn and clickable; it is
     * also the denominator of the toast's progress bar.
     */
    private static final long RESET_UNDO_MS = 7000L;

    static final ResourceLocation ICON_COLOR_LOOK = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/colors_look.png");
    static final ResourceLocation ICON_COLOR_ALERT = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/colors_alert.png");
    static final ResourceLocation ICON_COLOR_DANGER = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/colors_danger.png");
    static final ResourceLocation ICON_BELL_WAVES = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/display_bell_waves.png");
    static final ResourceLocation ICON_HORN_WAVES = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/display_horn_waves.png");
    static final ResourceLocation ICON_BLOCK_OUTLINE = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/display_block_outline.png");
    static final ResourceLocation ICON_COMPACT_MODE = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/display_compact_mode.png");
    static final ResourceLocation ICON_COMPASS = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/display_compass.png");
    static final ResourceLocation ICON_RAINBOW_PINGS = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/display_rainbow_pings.png");
    static final ResourceLocation ICON_SONAR_WAVES = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/display_sonar_waves.png");
    static final ResourceLocation ICON_PING_FLUIDS = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/general_ping_fluids.png");
    static final ResourceLocation ICON_VOLUME = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/general_volume.png");
    static final ResourceLocation ICON_BLACKLIST = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/other_blacklist.png");
    static final ResourceLocation ICON_EXPERIMENTAL = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/other_experimental.png");
    static final ResourceLocation ICON_EXPORT = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/other_export.png");
    static final ResourceLocation ICON_IMPORT = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/other_import.png");
    static final ResourceLocation ICON_LANGUAGE = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/other_language.png");
    static final ResourceLocation ICON_QUICK_PHRASES = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/other_quick_phrases.png");
    static final ResourceLocation ICON_ADVANCED_SETTINGS = ResourceLocation.fromNamespaceAndPath("metki",
            "textures/gui/advanced_settings.png");

    /**
     * Id of the slider being dragged, or -1 for none. While dragging, ids 10–12, 13–15 and 16–18
     * switch the ping preview to the alert, danger and look card respectively.
     */
    public int activeDraggingSlider = -1;
    /**
     * Selects the ping preview card: 0 draws ALERT, 1 DANGER and 2 LOOK.
     */
    int previewTypeIndex = 0;
    /**
     * Name of the binding that is waiting for the next key or mouse button: "ping", "teleport" or
     * "visibility". It is null when nothing is being captured. Any other value ends the capture
     * without binding anything.
     */
    public String listeningForKeybind = null;

    /**
     * Static, so the chosen tab survives closing and reopening the screen. It is stored as a key
     * rather than an index because indices shift by one when the server tab appears or disappears.
     */
    private static String rememberedTabKey = "metki.config.tab.general";

    /**
     * Stays -1 until init resolves it from rememberedTabKey; a valid value is kept across later
     * inits.
     */
    private int activeTab = -1;
    private double scrollAmount = 0.0;
    /**
     * Content bottom measured by the previous frame's render. The scroll clamp uses it, so the
     * scroll range trails content changes by one frame.
     */
    private int lastCalculatedHeight = 0;
    /**
     * Drawn centred near the bottom for two seconds after feedbackTime.
     */
    String feedbackMessage = null;
    long feedbackTime = 0;

    /**
     * The value -1 marks that there is no previous frame, which makes the first frame's delta
     * zero.
     */
    private long lastFrameTime = -1;
    /**
     * Together with entrancePlayed, this plays the slide-in animation on the first init only;
     * later inits backdate openedAtMillis instead.
     */
    private long openedAtMillis;
    private boolean entrancePlayed;

    /**
     * Widget under the pointer after the last tab render, used for its tooltip.
     * cursorInSettingsGap suppresses the tooltip while the pointer sits in a gap between rows.
     */
    private ConfigWidget hoveredContextWidget = null;
    private boolean cursorInSettingsGap = false;
    /**
     * Highlight amount for each of the four radial sectors. Each frame eases it toward 1 for the
     * shown selection and toward 0 for the others.
     */
    private final float[] contextSelectionProgress = new float[4];
    private float contextFocusProgress;
    private float contextCancelProgress;
    private int contextHoveredSector = -1;
    private long contextHoverStartMillis;
    /**
     * contextSubmenuType is the phrase submenu that is logically open. The Visual fields keep the
     * last open type and phrase so the submenu can still be drawn while it fades out after
     * closing.
     */
    private PingType contextSubmenuType;
    private PingType contextSubmenuVisualType;
    private float contextSubmenuProgress;
    /**
     * Animated phrase position for the wheel style, smoothed toward the selected phrase index. It
     * starts at the middle phrase.
     */
    private float contextPhraseSlot = 1F;
    private int contextSelectedPhrase = -1;
    private int contextVisualSelectedPhrase = -1;
    /**
     * Each settings tab is built once per screen instance by its build method; serverTab is built
     * only when first needed.
     */
    private WidgetTab displayTab, generalTab, colorsTab, socialTab, cosmeticsTab, languageTab, toolsTab, controlsTab, serverTab;
    /**
     * Edited copy of the live config. syncWorkingCopy pushes it live and optionally saves it. It
     * survives re-inits, so edits made before opening a sub-screen are kept.
     */
    MetkiConfig workingCopy;
    private EditBox searchBox;
    /**
     * Cached merged result for the current query. It is set to null whenever the search text
     * changes, so getSearchResultTab rebuilds it.
     */
    private WidgetTab searchResultTab = null;
    private final List<GuideSectionHitbox> guideSectionHitboxes = new ArrayList<>();
    private final List<GuideCardHitbox> guideCardHitboxes = new ArrayList<>();
    /**
     * Title key of the selected guide card. Selecting a card resets guideDocumentProgress to 0.
     */
    private String guideSelectedCardKey;
    private float guideDocumentProgress = 1F;

    /**
     * Makes the dialog modal: the scroll, key, char and click handlers all consume their events
     * while it is set.
     */
    private boolean resetDialogOpen;
    /**
     * The config as it was before the last reset. It is non-null only during the undo window and
     * is dropped by any later edit.
     */
    private MetkiConfig resetUndoSnapshot;
    private long resetUndoStartedAt;
    private long resetUndoUntil;

    /**
     * Both helpers are created anew on each init with a reference back to this screen.
     */
    private ConfigTabBuilder tabBuilder;
    private ConfigRenderHelper renderHelper;

    public MetkiConfigScreen(Screen parent) {
        super(Component.literal("Metki Config"));
        this.parent = parent;
        // The first guide card is preselected so the guide always has a valid selection key.
        guideSelectedCardKey = GUIDE_SECTIONS.get(0).cards().get(0).titleKey();
    }

    private final Screen parent;
    private final VirtualCanvas canvas = new VirtualCanvas();

    // Кэш раскладки — пересчитывается в render() и resize()
    private ScreenLayout layout;

    /**
     * Until render or resize has cached a layout, this computes one on the fly from the current
     * canvas size, so early callers still get consistent geometry.
     */
    public ScreenLayout getLayout() {
        return layout != null ? layout : ScreenLayout.compute(canvas.width(), canvas.height(), workingCopy);
    }

    /**
     * Each theme getter forces full opacity and uses the built-in default when the working copy is
     * missing or stores 0.
     */
    public int themeAccentColor() {
        return opaqueThemeColor(workingCopy != null ? workingCopy.uiAccentColor : 0xFFFFFFA0, 0xFFFFFFA0);
    }

    public int themeButtonColor() {
        return opaqueThemeColor(workingCopy != null ? workingCopy.uiButtonColor : 0xFFFFFFFF, 0xFFFFFFFF);
    }

    public int themePanelColor() {
        return opaqueThemeColor(workingCopy != null ? workingCopy.uiPanelColor : 0xFF1A1A1D, 0xFF1A1A1D);
    }

    public int themeBorderColor() {
        return opaqueThemeColor(workingCopy != null ? workingCopy.uiBorderColor : 0xFF4C4C50, 0xFF4C4C50);
    }

    /**
     * Replaces the alpha byte after clamping alpha to 0–255. For example, withAlpha(0xFF1A1A1D,
     * 100) gives 0x641A1A1D, and an alpha of 300 is treated as 255.
     */
    public static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Only an exact 0 triggers the fallback. Any other value keeps its RGB and gets alpha 0xFF, so
     * 0x00123456 becomes 0xFF123456.
     */
    private static int opaqueThemeColor(int color, int fallback) {
        return 0xFF000000 | ((color == 0 ? fallback : color) & 0x00FFFFFF);
    }

    /**
     * Uses the working copy's UI scale setting, or "auto" before the copy exists. It must run
     * before any screen-to-canvas conversion, because the window size may have changed since the
     * last call.
     */
    private void updateCanvasTransform() {
        String scaleSetting = workingCopy != null
            ? normalizeSettingsUiScale(workingCopy.settingsUiScale)
            : "auto";
        canvas.update(width, height, scaleSetting);
    }

    /**
     * A stored "1.5" is treated as "auto"; every other value passes through unchanged.
     */
    private static String normalizeSettingsUiScale(String scale) {
        return "1.5".equals(scale) ? "auto" : scale;
    }

    private double toCanvasX(double screenX) { return canvas.toCanvasX(screenX); }
    private double toCanvasY(double screenY) { return canvas.toCanvasY(screenY); }
    private int toScreenX(int canvasCoord) { return canvas.toScreenX(canvasCoord); }
    private int toScreenY(int canvasCoord) { return canvas.toScreenY(canvasCoord); }

    // ══════════════════════════════════════════════════════════════════════
    // Tab rail geometry (relative to ScreenLayout)
    // ══════════════════════════════════════════════════════════════════════
    private int tabRailX(ScreenLayout l) { return l.panelX() + 4; }
    /**
     * Tab buttons are 28 tall on a 34 pitch starting at canvas Y 30, which leaves a 6 px gap
     * between them. For example, index 2 spans Y 98 to 126.
     */
    private int tabRailY(int index) { return 30 + index * 34; }
    private int tabRailW() { return 108; }
    private int tabRailH() { return 28; }

    @Override
    protected void init() {
        super.init();
        // Set so the static translateKey picks up this screen's working language.
        currentInstance = this;
        long now = System.currentTimeMillis();
        // Only the first init plays the 180 ms entrance. Later inits, such as when coming back
        // from the colour palette screen, set the open time 180 ms in the past, so the entrance
        // progress is already 1.
        if (!entrancePlayed) {
            openedAtMillis = now;
            entrancePlayed = true;
        } else {
            openedAtMillis = now - 180;
        }
        // Reset so the first frame after init does not compute a large delta from the time spent
        // away.
        lastFrameTime = -1;

        // The working copy is taken only once, so returning to this screen keeps unsaved edits.
        if (workingCopy == null) workingCopy = MetkiConfig.get().copy();
        // An unset or stale index, including one past the end after the server tab vanished, is
        // resolved from the remembered key.
        if (activeTab < 0 || activeTab >= tabCount()) {
            activeTab = tabIndexForKey(rememberedTabKey);
        }

        // The helpers must exist before the build calls below, because each build delegates to
        // tabBuilder.
        tabBuilder = new ConfigTabBuilder(this);
        renderHelper = new ConfigRenderHelper(this);

        buildDisplayTab();
        buildGeneralTab();
        buildColorsTab();
        buildSocialTab();
        buildCosmeticsTab();
        buildLanguageTab();
        buildToolsTab();
        buildControlsTab();

        // The canvas transform must be current before rebuildSearchBox reads sizes through
        // getLayout.
        updateCanvasTransform();
        rebuildSearchBox();
    }

    private static final int SEARCH_PAD_LEFT = 18;
    private static final int SEARCH_PAD_RIGHT = 16;

    /**
     * Places the text field inside the drawn search frame, padded 18 on the left and 16 on the
     * right, and centres one text line vertically. For example, a 20-tall frame with 9-tall text
     * puts it at searchBoxY + 6. Render calls this every frame; once the field exists, it is only
     * moved.
     */
    private void rebuildSearchBox() {
        ScreenLayout l = getLayout();
        int innerX = l.rx() + SEARCH_PAD_LEFT;
        int innerW = l.rw() - SEARCH_PAD_LEFT - SEARCH_PAD_RIGHT;
        int searchBoxY = l.searchBoxY();
        int searchBoxH = l.searchBoxH();
        int innerY = searchBoxY + (searchBoxH - font.lineHeight) / 2 + 1;
        if (searchBox != null) {
            searchBox.setX(innerX);
            searchBox.setY(innerY);
            searchBox.setWidth(innerW);
            searchBox.setHeight(font.lineHeight);
            updateSearchHint();
            return;
        }
        // The field lives in canvas coordinates, so render and mouseClicked pass it canvas mouse
        // positions.
        searchBox = new EditBox(font, innerX, innerY, innerW, font.lineHeight, Component.literal(""));
        searchBox.setMaxLength(32);
        updateSearchHint();
        searchBox.setTextColor(0xFFFFFFFF);
        searchBox.setTextColorUneditable(0xFFAAAAAA);
        searchBox.setBordered(false);
        // Any text change calls resetForceVisible on the cached result tab, drops that tab and
        // scrolls back to the top, so results are rebuilt for the new query.
        searchBox.setResponder(s -> {
            if (searchResultTab != null) searchResultTab.resetForceVisible();
            searchResultTab = null;
            scrollAmount = 0;
        });
        searchBox.setCanLoseFocus(true);
        addWidget(searchBox);
    }

    /**
     * The guide tab uses its own hint key. The hint is translated in the working language, so it
     * follows language edits.
     */
    private void updateSearchHint() {
        if (searchBox == null) return;
        String hintKey = isGuideTab()
            ? "metki.config.guide.search.hint"
            : "metki.config.search.hint";
        searchBox.setHint(Component.literal(translateKey(hintKey, getWorkingLanguage())));
    }

    @Override
    public void resize(Minecraft mc, int w, int h) {
        // After a size change, the canvas transform and cached layout are recomputed before the
        // field is moved, so clicks that arrive before the next render use the new geometry.
        super.resize(mc, w, h);
        updateCanvasTransform();
        // Пересчитываем layout при изменении размера окна
        layout = ScreenLayout.compute(canvas.width(), canvas.height(), workingCopy);
        rebuildSearchBox();
    }

    @Override
    public void removed() {
        // Cleared so translateKey falls back to the saved config's language once this screen is
        // gone.
        currentInstance = null;
        super.removed();
    }

    /**
     * Mirrors the search responder: resetForceVisible is called on the cached tab before it is
     * dropped.
     */
    private void clearSearchBox() {
        if (searchBox != null) searchBox.setValue("");
        if (searchResultTab != null) searchResultTab.resetForceVisible();
        searchResultTab = null;
    }

    /**
     * Hit test for the clear cross, 13 px in from the frame's right edge, with a 1 px margin, in
     * canvas coordinates. It returns false while the field is empty, because the cross is drawn
     * only when there is text.
     */
    private boolean isSearchClearHovered(int mouseX, int mouseY) {
        if (searchBox == null || searchBox.getValue().isEmpty()) return false;
        ScreenLayout l = getLayout();
        int cx = l.rx() + l.rw() - 13;
        int cy = l.searchBoxY() + l.searchBoxH() / 2 - 5;
        return mouseX >= cx - 1 && mouseX <= cx + 10 && mouseY >= cy - 1 && mouseY <= cy + 11;
    }

    // ══════════════════════════════════════════════════════════════════════
    // Построение вкладок
    // ══════════════════════════════════════════════════════════════════════
    private void buildDisplayTab() {
        // Each build method fills its field only once, so later inits keep the tabs already built.
        if (displayTab == null) displayTab = tabBuilder.buildDisplayTab();
    }

    private void buildGeneralTab() {
        if (generalTab == null) generalTab = tabBuilder.buildGeneralTab();
    }

    private void buildColorsTab() {
        if (colorsTab == null) colorsTab = tabBuilder.buildColorsTab();
    }

    private void buildSocialTab() {
        if (socialTab == null) socialTab = tabBuilder.buildSocialTab();
    }

    private void buildCosmeticsTab() {
        if (cosmeticsTab == null) cosmeticsTab = tabBuilder.buildCosmeticsTab();
    }

    private void buildLanguageTab() {
        if (languageTab == null) languageTab = tabBuilder.buildLanguageTab();
    }

    private void buildToolsTab() {
        if (toolsTab == null) toolsTab = tabBuilder.buildToolsTab();
    }

    private void buildControlsTab() {
        if (controlsTab == null) controlsTab = tabBuilder.buildControlsTab();
    }

    private void buildServerTab() {
        if (serverTab == null) serverTab = tabBuilder.buildServerTab();
    }

    /**
     * Whether the server tab is shown is evaluated fresh on every call, so tab indices can change
     * between frames.
     */
    private boolean serverTabVisible() {
        return ClientServerPolicy.canEditServerPolicy();
    }

    private int serverTabIndex() {
        return serverTabVisible() ? BASE_SETTINGS_TAB_COUNT : -1;
    }

    /**
     * The guide is always the last tab: index 9 with the server tab and 8 without, for 10 or 9
     * tabs in all.
     */
    private int guideTabIndex() {
        return serverTabVisible() ? 9 : 8;
    }

    private int tabCount() {
        return guideTabIndex() + 1;
    }

    private boolean isGuideTab() { return activeTab == guideTabIndex(); }

    private boolean isServerTab() { return activeTab == serverTabIndex(); }

    /**
     * Keeps the user on the same logical tab when the server tab appears or disappears. A guide at
     * 8 moves to 9 when the tab appears; the server tab at 8 falls back to general when it
     * disappears; a guide at 9 moves to 8. The resulting key is remembered and the search hint
     * refreshed.
     */
    public void onServerPolicyVisibilityChanged(boolean wasVisible) {
        boolean nowVisible = serverTabVisible();
        if (!wasVisible && nowVisible && activeTab == 8) {
            activeTab = guideTabIndex();
        } else if (wasVisible && !nowVisible && activeTab == 8) {
            activeTab = 0;
        } else if (wasVisible && !nowVisible && activeTab == 9) {
            activeTab = guideTabIndex();
        }
        rememberedTabKey = activeTabKey();
        updateSearchHint();
    }

    /**
     * Linear search over the current tabs. An unknown key, such as the server key while that tab
     * is hidden, yields 0 (general).
     */
    private int tabIndexForKey(String key) {
        for (int index = 0; index < tabCount(); index++) {
            if (tabKey(index).equals(key)) return index;
        }
        return 0;
    }

    private String activeTabKey() {
        return tabKey(activeTab);
    }

    /**
     * Index 8 means server or guide depending on visibility. Anything outside 1–9, including -1,
     * maps to general.
     */
    private String tabKey(int index) {
        return switch (index) {
            case 1 -> "metki.config.tab.display";
            case 2 -> "metki.config.tab.colors_compass";
            case 3 -> "metki.config.tab.social";
            case 4 -> "metki.config.tab.cosmetics";
            case 5 -> "metki.config.tab.language";
            case 6 -> "metki.config.tab.tools";
            case 7 -> "metki.config.tab.controls";
            case 8 -> serverTabVisible() ? "metki.config.tab.server" : "metki.config.tab.guide";
            case 9 -> "metki.config.tab.guide";
            default -> "metki.config.tab.general";
        };
    }

    /**
     * Uses the same index scheme as tabKey, including the visibility-dependent meaning of 8.
     */
    private ResourceLocation tabIcon(int index) {
        return switch (index) {
            case 1 -> ICON_TAB_DISPLAY;
            case 2 -> ICON_TAB_COLORS;
            case 3 -> ICON_QUICK_PHRASES;
            case 4 -> ICON_TAB_COSMETICS;
            case 5 -> ICON_TAB_LANGUAGE;
            case 6 -> ICON_TAB_OTHER;
            case 7 -> ICON_TAB_CONTROLS;
            case 8 -> serverTabVisible() ? ICON_TAB_OTHER : ICON_TAB_GUIDE;
            case 9 -> ICON_TAB_GUIDE;
            default -> ICON_TAB_GENERAL;
        };
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // Applies and saves the working copy on every close that comes through here, such as
        // Escape or the back button.
        syncWorkingCopy(true);
        // A radial menu parent is not returned to; the default close runs instead.
        Screen actualParent = (parent instanceof RadialMenuScreen) ? null : parent;
        if (actualParent != null) minecraft.setScreen(actualParent);
        else super.onClose();
    }

    /**
     * applyConfig makes edits live at once, and the disk write happens only when persist is set.
     * The search hint follows a language the edit may have changed.
     */
    private void syncWorkingCopy(boolean persist) {
        // Before init the working copy does not exist, so there is nothing to apply.
        if (workingCopy == null) return;
        MetkiConfig.applyConfig(workingCopy);
        if (persist) MetkiConfig.save();
        updateSearchHint();
    }

    /**
     * Every edit drops the undo snapshot, so a later undo cannot roll back edits made after the
     * reset.
     */
    void onWorkingCopyChanged(boolean persist) {
        resetUndoSnapshot = null;
        resetUndoStartedAt = 0L;
        resetUndoUntil = 0L;
        syncWorkingCopy(persist);
    }

    /**
     * Opens the palette with this screen as its parent. The getter and setter act on the working
     * copy, and each chosen colour is applied live without saving; the save comes later, on close
     * or another persisting action.
     */
    public void openColorPalette(String labelKey,
                                 Function<MetkiConfig, Integer> getter,
                                 BiConsumer<MetkiConfig, Integer> setter) {
        if (workingCopy == null) return;
        int currentColor = getter.apply(workingCopy);
        minecraft.setScreen(new ColorPaletteScreen(this, labelKey, currentColor, value -> {
            setter.accept(workingCopy, value);
            onWorkingCopyChanged(false);
        }));
    }

    public static final List<String> SUPPORTED_LANGS = ConfigLang.SUPPORTED_LANGS;

    /**
     * Falls back to the saved config's language before init has made a working copy.
     */
    public String getWorkingLanguage() {
        return workingCopy != null ? workingCopy.language : MetkiConfig.get().language;
    }

    public static MetkiConfigScreen currentInstance = null;

    /**
     * While the screen is open, the working language is used, so unsaved language changes show at
     * once.
     */
    public static String translateKey(String key) {
        if (currentInstance != null) return ConfigLang.translate(key, currentInstance.getWorkingLanguage());
        return ConfigLang.translate(key, MetkiConfig.get().language);
    }

    public static String translateKey(String key, String lang) {
        return ConfigLang.translate(key, lang);
    }

    public static String getLangLabel(String lang) {
        return ConfigLang.getLangLabel(lang);
    }

    /**
     * Builds and caches a tab holding every widget that matches the query across the eight
     * settings tabs. The query is trimmed and lower-cased with the default locale. Results are
     * deduplicated by label key, and widgets without one by identity hash. Callers only reach this
     * with a non-empty query, and the cache lasts until the search text changes.
     */
    private WidgetTab getSearchResultTab() {
        String q = searchBox.getValue().trim().toLowerCase();
        if (searchResultTab == null && !q.isEmpty()) {
            WidgetTab tab = new WidgetTab(this);
            String lang = getWorkingLanguage();
            Set<String> seen = new LinkedHashSet<>();
            // The order matches tab indices 0–7, so a group's position i feeds straight into
            // tabKey(i) and tabIcon(i) for its header.
            WidgetTab[] sources = {generalTab, displayTab, colorsTab, socialTab, cosmeticsTab, languageTab, toolsTab, controlsTab};
            List<List<ConfigWidget>> groupedMatches = new ArrayList<>();
            int groupsWithMatches = 0;
            for (WidgetTab source : sources) {
                List<ConfigWidget> matches = new ArrayList<>();
                if (source != null) {
                    for (ConfigWidget w : source.searchWidgets(workingCopy, q, lang)) {
                        // The seen set spans all source tabs, so a label already listed under an
                        // earlier tab is not repeated under a later one.
                        String key = w.labelKey != null ? w.labelKey : System.identityHashCode(w) + "";
                        if (seen.add(key)) matches.add(w);
                    }
                }
                if (!matches.isEmpty()) groupsWithMatches++;
                groupedMatches.add(matches);
            }
            for (int i = 0; i < groupedMatches.size(); i++) {
                List<ConfigWidget> matches = groupedMatches.get(i);
                if (matches.isEmpty()) continue;
                // Headers appear only when matches come from more than one tab. Matches in general
                // and colors give two headers; matches only in display give none.
                if (groupsWithMatches > 1) {
                    tab.add(new HeaderWidget(this, tabKey(i), tabIcon(i)));
                }
                for (ConfigWidget w : matches) {
                    tab.add(w);
                }
            }
            searchResultTab = tab;
        }
        return searchResultTab;
    }

    public void drawVanillaButton(GuiGraphics g, int x, int y, int w, int h, String text,
                                   boolean hovered, boolean enabled) {
        drawVanillaButton(g, x, y, w, h, text, hovered, enabled, null);
    }

    public void blitIcon(GuiGraphics g, ResourceLocation icon, int x, int y) {
        // Размер иконки по умолчанию — 12×12 px.
        blitIcon(g, icon, x, y, 12);
    }

    public void blitIcon(GuiGraphics g, ResourceLocation icon, int x, int y, int size) {
        renderHelper.blitIcon(g, icon, x, y, size);
    }

    public void drawVanillaButton(GuiGraphics g, int x, int y, int w, int h, String text,
                                   boolean hovered, boolean enabled, ResourceLocation icon) {
        drawVanillaButton(g, x, y, w, h, text, hovered, enabled, false, icon);
    }

    public void drawVanillaButton(GuiGraphics g, int x, int y, int w, int h, String text,
                                   boolean hovered, boolean enabled, boolean pressed, ResourceLocation icon) {
        renderHelper.drawVanillaButton(g, x, y, w, h, text, hovered, enabled, pressed, icon);
    }

    public void drawSelectedButton(GuiGraphics g, int x, int y, int w, int h, String text,
                                   ResourceLocation icon) {
        renderHelper.drawSelectedButton(g, x, y, w, h, text, icon);
    }

    private void drawTabButton(GuiGraphics g, int x, int y, int w, int h, String text,
                                boolean hovered, boolean selected, ResourceLocation icon) {
        renderHelper.drawTabButton(g, x, y, w, h, text, hovered, selected, icon);
    }

    public void drawVanillaSlider(GuiGraphics g, int x, int y, int w, int h,
                                   String label, double progress, boolean hovered) {
        renderHelper.drawVanillaSlider(g, x, y, w, h, label, progress, hovered);
    }

    /**
     * Two leading spaces mark a child row. The prefix is stripped and isChild is set, so "  Foo"
     * draws as child row "Foo".
     */
    public void drawOptionRow(GuiGraphics g, int rx, int ry, int rw, int rh,
                              String label, boolean rowHovered) {
        boolean isChild = label != null && label.startsWith("  ");
        String cleanLabel = isChild ? label.substring(2) : label;
        drawOptionRow(g, rx, ry, rw, rh, cleanLabel, rowHovered, isChild, null);
    }

    public void drawOptionRow(GuiGraphics g, int rx, int ry, int rw, int rh,
                              String label, boolean rowHovered, ResourceLocation icon) {
        boolean isChild = label != null && label.startsWith("  ");
        String cleanLabel = isChild ? label.substring(2) : label;
        drawOptionRow(g, rx, ry, rw, rh, cleanLabel, rowHovered, isChild, icon);
    }

    public void drawOptionRow(GuiGraphics g, int rx, int ry, int rw, int rh,
                              String label, boolean rowHovered, boolean isChild, ResourceLocation icon) {
        renderHelper.drawOptionRow(g, rx, ry, rw, rh, label, rowHovered, isChild, icon);
    }

    public void drawSelectedOptionRow(GuiGraphics g, int rx, int ry, int rw, int rh,
                                      String label, boolean isChild) {
        renderHelper.drawSelectedOptionRow(g, rx, ry, rw, rh, label, isChild);
    }

    public void drawHierarchyBranch(GuiGraphics g, int rx, int parentY, int childY, int rowHeight, boolean lastChild) {
        renderHelper.drawHierarchyBranch(g, rx, parentY, childY, rowHeight, lastChild);
    }

    /**
     * Draws the guide icon scaled from its 16×16 texture to 10×10, tinted to 1.2 brightness when
     * hovered and 0.82 otherwise.
     */
    public void drawInfoIcon(GuiGraphics graphics, int x, int y, boolean hovered) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        float brightness = hovered ? 1.2F : 0.82F;
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1.0F);
        graphics.blit(ICON_TAB_GUIDE, x, y, 10, 10, 0, 0, 16, 16, 16, 16);
        // The shader colour is reset so later draws are not tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws the right-hand showcase: a ping card preview on top, the interactive radial menu
     * preview below, and a footer with canvas size, scale and loader info. It is skipped in the
     * compact layout or when the panel is narrower than 80.
     */
    private void drawContextPanel(GuiGraphics graphics, ScreenLayout l, float deltaTime, long frameTime, int mouseX, int mouseY) {
        if (l.compact() || l.prW() < 80) return;
        int x = l.prX(), y = l.prY(), w = l.prW(), h = l.prH();
        graphics.fill(x, y, x + w, y + h, withAlpha(themePanelColor(), 100));
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, withAlpha(themeBorderColor(), 180));
        graphics.renderOutline(x, y, w, h, withAlpha(themeBorderColor(), 220));

        String title = translateKey("metki.config.showcase.title", getWorkingLanguage());
        graphics.drawString(font, "§l" + title, x + 10, y + 10, themeAccentColor(), true);

        int previewY = y + 29;
        graphics.drawString(font, translateKey("metki.config.showcase.ping", getWorkingLanguage()), x + 10, previewY, 0xFFE0E0E0, false);
        int previewBoxY = previewY + 14;
        float showcaseScale = showcaseContentScale();
        // The preview box is at least 68 tall and grows with the panel and the showcase scale. For
        // example, h = 300 at scale 1 gives min(100, 68) = 68, and h = 600 at scale 1.11 gives
        // min(200, round(96 × 1.11)) = 107.
        int previewBoxH = Math.min(Math.max(68, h / 3), Math.round(Math.max(68, Math.min(96, h / 5)) * showcaseScale));
        graphics.fill(x + 10, previewBoxY, x + w - 10, previewBoxY + previewBoxH, withAlpha(themePanelColor(), 155));
        graphics.renderOutline(x + 10, previewBoxY, w - 20, previewBoxH, withAlpha(themeBorderColor(), 210));
        drawPingPreview(graphics, x + w / 2, previewBoxY + previewBoxH / 2, x + 10, previewBoxY, w - 20, previewBoxH);

        int radialTitleY = previewBoxY + previewBoxH + 10;
        graphics.drawString(font, translateKey("metki.config.showcase.radial", getWorkingLanguage()), x + 10, radialTitleY, 0xFFE0E0E0, false);
        int radialBoxY = radialTitleY + 14;
        // The radial box takes the height left above a 24 px footer, but never less than 80.
        int radialBoxH = Math.max(80, y + h - radialBoxY - 24);
        graphics.fill(x + 10, radialBoxY, x + w - 10, radialBoxY + radialBoxH, withAlpha(themePanelColor(), 155));
        graphics.renderOutline(x + 10, radialBoxY, w - 20, radialBoxH, withAlpha(themeBorderColor(), 210));
        // enableScissor takes screen coordinates, so the canvas box, inset by 1, is mapped back
        // through the canvas transform.
        graphics.enableScissor(toScreenX(x + 11), toScreenY(radialBoxY + 1), toScreenX(x + w - 11), toScreenY(radialBoxY + radialBoxH - 1));
            drawRadialPreview(graphics, x + w / 2, radialBoxY + radialBoxH / 2, x + 10, radialBoxY, w - 20, radialBoxH,
                deltaTime, frameTime, mouseX, mouseY);
        graphics.disableScissor();

        String loaderInfo = MetkiCommon.LOADER_INFO;
        String scale = normalizeSettingsUiScale(workingCopy.settingsUiScale);
        // The scale label key turns dots into underscores, so "auto" becomes
        // metki.config.scale.auto. The normalized value is the same one updateCanvasTransform
        // uses.
        String previewInfo = canvas.width() + "x" + canvas.height()
            + " / " + translateKey("metki.config.scale." + scale.replace(".", "_"), getWorkingLanguage())
            + (loaderInfo.isEmpty() ? "" : " / " + loaderInfo);
        graphics.drawString(font, previewInfo, x + 10, y + h - 13, 0xFF9AA6B8, false);
    }

    /**
     * Drives the radial preview as a small state machine. Outside the box, the highlight cycles
     * through the sectors every 1400 ms. Inside, holding sector 0–2 for quickPhraseHoldMillis
     * opens that type's phrase submenu, and moving into the centre cancel zone closes it. Each
     * visible state eases toward its target using deltaTime, so nothing jumps between frames.
     */
    private void drawRadialPreview(
        GuiGraphics graphics,
        int centerX,
        int centerY,
        int boxX,
        int boxY,
        int boxWidth,
        int boxHeight,
        float deltaTime,
        long frameTime,
        int mouseX,
        int mouseY
    ) {
        boolean interactive = mouseX >= boxX && mouseX <= boxX + boxWidth
            && mouseY >= boxY && mouseY <= boxY + boxHeight;
        // The radius fits the box with a margin and is capped at 94 before scaling. For example, a
        // 200×150 box gives min(192, 142)/2 − 6 = 65, and a radius of 65 at scale 1.
        int fitRadius = Math.max(24, Math.min(boxWidth - 8, boxHeight - 8) / 2 - 6);
        float menuScale = showcaseContentScale();
        int radius = Math.max(24, Math.min(fitRadius, Math.round(Math.min(94, fitRadius) * menuScale)));
        double radialDistance = Math.hypot(mouseX - centerX, mouseY - centerY);
        // The wheel style (1) uses the hub radius plus 2 as its cancel zone; the classic style
        // uses a fixed 12.
        int centerCancelRadius = workingCopy.radialMenuStyle == 1 ? RadialMenuVisuals.hubRadius(radius) + 2 : 12;
        boolean overRadial = radialDistance <= radius + 12;
        // Once a submenu is open, the whole box stays interactive, so the pointer can reach phrase
        // cards outside the ring.
        interactive = interactive && (contextSubmenuType != null || overRadial);
        // The idle demo uses (frameTime / 1400) mod 4 to step through all four sectors.
        int selected = interactive
            ? radialSectorAt(mouseX, mouseY, centerX, centerY, radius + 12)
            : (int) ((frameTime / 1400L) % 4L);
        if (interactive && radialDistance <= centerCancelRadius) selected = -1;
        if (!interactive) {
            contextHoveredSector = -1;
            contextSubmenuType = null;
            contextSelectedPhrase = -1;
        } else if (contextSubmenuType != null) {
            double dx = mouseX - centerX;
            double dy = mouseY - centerY;
            if (Math.hypot(dx, dy) <= centerCancelRadius) {
                contextSubmenuType = null;
                contextSelectedPhrase = -1;
                contextHoveredSector = -1;
            } else {
                // While a submenu is open, the highlight is locked to its sector. In wheel style,
                // the phrase under the pointer is picked from its offset from the centre.
                selected = radialSectorForType(contextSubmenuType);
                if (workingCopy.radialMenuStyle == 1) contextSelectedPhrase = RadialMenuScreen.wheelPhraseIndex(contextSubmenuType, dx, dy);
            }
        } else if (selected >= 0 && selected <= 2) {
            // The timer restarts whenever the hovered sector changes, so the hold must be
            // continuous on one sector.
            if (selected != contextHoveredSector) {
                contextHoveredSector = selected;
                contextHoverStartMillis = frameTime;
            }
            long holdMillis = workingCopy.quickPhraseHoldMillis();
            long heldFor = frameTime - contextHoverStartMillis;
            if (heldFor >= holdMillis) {
                contextSubmenuType = radialTypeForSector(selected);
                // Opening a submenu preselects the middle phrase.
                contextSelectedPhrase = 1;
            }
        } else {
            contextHoveredSector = -1;
            contextHoverStartMillis = frameTime;
        }
        float submenuTarget = contextSubmenuType != null ? 1F : 0F;
        if (contextSubmenuType != null) {
            contextSubmenuVisualType = contextSubmenuType;
            contextVisualSelectedPhrase = contextSelectedPhrase;
        }
        // Exponential smoothing: each frame closes a deltaTime × 15 share of the gap, capped at
        // the whole gap. At 60 fps that is about a quarter per frame.
        contextSubmenuProgress += (submenuTarget - contextSubmenuProgress) * Math.min(1F, deltaTime * 15F);
        // Below 0.01 the fade-out is finished: the progress snaps to 0 and the visual type is
        // dropped, so nothing more is drawn.
        if (contextSubmenuType == null && contextSubmenuProgress < 0.01F) {
            contextSubmenuProgress = 0F;
            contextSubmenuVisualType = null;
            contextVisualSelectedPhrase = -1;
        }
        if (contextSubmenuType != null) {
            float phraseTarget = contextSelectedPhrase >= 0 ? contextSelectedPhrase : 1F;
            contextPhraseSlot += (phraseTarget - contextPhraseSlot) * Math.min(1F, deltaTime * 9F);
        }
        PingType renderedSubmenuType = contextSubmenuVisualType;
        // While the submenu is open, the live phrase is shown; while it closes, the last visual
        // one is shown.
        int renderedPhrase = contextSubmenuType != null ? contextSelectedPhrase : contextVisualSelectedPhrase;
        // During a fade-out, the closing type's sector stays highlighted rather than the pointer's
        // sector.
        int renderedSelection = renderedSubmenuType != null && contextSubmenuProgress > 0.01F
            ? radialSectorForType(renderedSubmenuType)
            : selected;

        float step = Math.min(1F, deltaTime * 8F);
        for (int sector = 0; sector < contextSelectionProgress.length; sector++) {
            float target = sector == renderedSelection ? 1F : 0F;
            contextSelectionProgress[sector] += (target - contextSelectionProgress[sector]) * step;
        }
        // Focus only ever eases toward 1, which makes it an intro animation for the preview.
        contextFocusProgress += (1F - contextFocusProgress) * step;
        boolean centerHovered = interactive && radialDistance <= centerCancelRadius;
        float cancelTarget = centerHovered ? 1F : 0F;
        contextCancelProgress += (cancelTarget - contextCancelProgress) * step;
        if (workingCopy.radialMenuStyle == 1) {
            RadialMenuVisuals.drawWheel(graphics, centerX, centerY, radius, contextFocusProgress, contextSelectionProgress, contextCancelProgress, workingCopy);
            if (renderedSubmenuType != null && contextSubmenuProgress > 0.01F) {
                String[] phrases = radialPhrases(renderedSubmenuType);
                RadialMenuVisuals.drawWheelPhrases(graphics, centerX, centerY, radius, renderedSubmenuType, renderedPhrase, contextSubmenuProgress, contextPhraseSlot, phrases, radialAccent(renderedSubmenuType));
            }
        } else {
            // Classic layout sizes come from the box. For example, 200×150 at scale 1 gives
            // maxExtent 67, slot size max(28, min(48, 22)) = 28, and distance min(58, 67 − 14) =
            // 53.
            int maxExtent = Math.max(28, Math.min(boxWidth, boxHeight) / 2 - 8);
            int classicSlotSize = Math.max(20, Math.min(48, Math.round(Math.max(28, Math.min(48, maxExtent / 3)) * menuScale)));
            int classicDistance = Math.max(16, Math.min(maxExtent - classicSlotSize / 2, Math.round(Math.max(24, Math.min(58, maxExtent - classicSlotSize / 2)) * menuScale)));
            RadialMenuVisuals.drawClassicPreview(graphics, centerX, centerY, renderedSelection, contextFocusProgress, contextSelectionProgress, classicDistance, classicSlotSize, workingCopy);
            if (renderedSubmenuType != null && contextSubmenuProgress > 0.01F) {
                int selectedPhrase = drawContextClassicPhrases(graphics, centerX, centerY, mouseX, mouseY, renderedSubmenuType, contextSubmenuProgress, boxWidth, contextSubmenuType != null, renderedPhrase, classicDistance, classicSlotSize);
                // Hover picks from the classic cards are written back only while the submenu is
                // open; during the fade-out the stored selection is left alone.
                if (contextSubmenuType != null) {
                    contextSelectedPhrase = selectedPhrase;
                    contextVisualSelectedPhrase = selectedPhrase;
                }
            }
        }
    }

    private int drawContextClassicPhrases(GuiGraphics graphics, int cx, int cy, int mouseX, int mouseY, PingType type, float progress, int boxWidth, boolean interactive) {
        return drawContextClassicPhrases(graphics, cx, cy, mouseX, mouseY, type, progress, boxWidth, interactive, -1, 36, 32);
    }

    /**
     * Draws the three classic phrase cards and returns the index under the pointer, or -1. ALERT
     * cards sit in a row above the top slot, spaced cardWidth + 3 apart. LOOK cards stack to the
     * right of the centre and DANGER cards to the left, 17 px apart.
     */
    private int drawContextClassicPhrases(GuiGraphics graphics, int cx, int cy, int mouseX, int mouseY, PingType type, float progress, int boxWidth, boolean interactive, int visualSelection, int distance, int slotSize) {
        // For example, with a box width of 200 an ALERT card is (200 − 18)/3 = 60 wide. A LOOK
        // card would be 100 − 53 − 14 − 8 = 25, which is raised to the 44 minimum.
        int cardWidth = type == PingType.ALERT
                ? Math.max(44, Math.min(64, (boxWidth - 18) / 3))
                : Math.max(44, Math.min(76, boxWidth / 2 - distance - slotSize / 2 - 8));
        int cardHeight = 15;
        int[][] centers = new int[3][2];
        if (type == PingType.ALERT) {
            int spacing = cardWidth + 3;
            for (int index = 0; index < 3; index++) {
                centers[index][0] = cx + (index - 1) * spacing;
                centers[index][1] = cy - distance - slotSize / 2 - cardHeight / 2 - 6;
            }
        } else {
            int direction = type == PingType.LOOK ? 1 : -1;
            int cardX = cx + direction * (distance + slotSize / 2 + cardWidth / 2 + 6);
            for (int index = 0; index < 3; index++) {
                centers[index][0] = cardX;
                centers[index][1] = cy + (index - 1) * 17;
            }
        }

        int selected = -1;
        int accent = radialAccent(type);
        String[] phrases = radialPhrases(type);
        for (int index = 0; index < 3; index++) {
            float cardProgress = radialPhraseProgress(progress, index);
            float eased = radialEase(cardProgress);
            int cardX = centers[index][0], cardY = centers[index][1];
            // A card accepts hover only once it is more than three quarters faded in, so a card
            // that appears under the pointer is not picked at once.
            boolean hovered = interactive && cardProgress > 0.75F
                    && Math.abs(mouseX - cardX) <= cardWidth / 2
                    && Math.abs(mouseY - cardY) <= cardHeight / 2;
            if (hovered) selected = index;
            // When the cards are not interactive, as during a fade-out, the passed visual
            // selection is highlighted instead.
            boolean highlighted = hovered || (!interactive && visualSelection == index);
            int left = cardX - cardWidth / 2, top = cardY - cardHeight / 2;
            int alpha = Math.round(255F * eased);
            // Nearly invisible cards are skipped entirely.
            if (alpha < 12) continue;
            graphics.fill(left - 1, top - 1, left + cardWidth + 1, top + cardHeight + 1, radialAlpha(0xFF000000, alpha));
            graphics.fill(left, top, left + cardWidth, top + cardHeight, radialAlpha(highlighted ? 0xEE111111 : 0xEE3D3D3D, alpha));
            graphics.fill(left, top, left + 2, top + cardHeight, radialAlpha(accent, alpha));
            String number = (index + 1) + ".";
            int numberX = left + 5;
            graphics.drawString(font, number, numberX, top + 4, radialAlpha(accent, alpha), true);
            int textX = numberX + font.width(number) + 3;
            int textWidth = cardWidth - (textX - left) - 4;
            // A phrase wider than the text area is cut by pixel width, keeping room for at least 4
            // px, and gets "..." appended.
            String visible = font.width(phrases[index]) <= textWidth ? phrases[index] : font.plainSubstrByWidth(phrases[index], Math.max(4, textWidth - font.width("...")))+ "...";
            graphics.drawString(font, visible, textX, top + 4, radialAlpha(highlighted ? accent : 0xFFFFFFFF, alpha), true);
        }
        return selected;
    }

    private static float radialPhraseProgress(float progress, int index) {
        return Math.max(0F, Math.min(1F, progress));
    }

    /**
     * Smoothstep 3v² − 2v³ on the clamped input, so 0.25 maps to about 0.156 and 0.5 maps to 0.5.
     */
    private static float radialEase(float progress) {
        float value = Math.max(0F, Math.min(1F, progress));
        return value * value * (3F - 2F * value);
    }

    /**
     * Scales the colour's own alpha by alpha/255 instead of replacing it. For example, 0xEE (238)
     * with alpha 128 becomes round(238 × 128 / 255) = 119.
     */
    private static int radialAlpha(int color, int alpha) {
        int baseAlpha = color >>> 24 & 0xFF;
        int resultAlpha = Math.round(baseAlpha * Math.max(0, Math.min(255, alpha)) / 255F);
        return resultAlpha << 24 | color & 0x00FFFFFF;
    }

    /**
     * Picks a sector by the dominant axis: right is 0, up is 1 (negative dy on screen), left is 2
     * and down is 3. It returns -1 beyond the radius or within 10 px of the centre. Squares are
     * computed in long so large offsets cannot overflow. For example, (30, −10) gives 0 and (5,
     * −20) gives 1; ties go to the vertical sectors.
     */
    private static int radialSectorAt(int mouseX, int mouseY, int cx, int cy, int radius) {
        int dx = mouseX - cx, dy = mouseY - cy;
        if ((long) dx * dx + (long) dy * dy > (long) radius * radius || Math.hypot(dx, dy) < 10D) return -1;
        if (Math.abs(dx) > Math.abs(dy)) return dx > 0 ? 0 : 2;
        return dy < 0 ? 1 : 3;
    }

    /**
     * Sector 1 is ALERT, 2 is DANGER and every other value is LOOK. radialSectorForType inverts
     * this for sectors 0–2.
     */
    private static PingType radialTypeForSector(int sector) {
        return switch (sector) {
            case 1 -> PingType.ALERT;
            case 2 -> PingType.DANGER;
            default -> PingType.LOOK;
        };
    }

    private static int radialSectorForType(PingType type) {
        if (type == PingType.ALERT) return 1;
        if (type == PingType.DANGER) return 2;
        return 0;
    }

    private int radialAccent(PingType type) {
        if (type == PingType.ALERT) return workingCopy.colorAlert;
        if (type == PingType.DANGER) return workingCopy.colorDanger;
        return workingCopy.colorLook;
    }

    /**
     * The three quick-chat phrases for the type, at the same indices 0–2 used to draw the cards.
     */
    private static String[] radialPhrases(PingType type) {
        return new String[] {
            RadialMenuScreen.quickChatText(type, 0),
            RadialMenuScreen.quickChatText(type, 1),
            RadialMenuScreen.quickChatText(type, 2)
        };
    }

    /**
     * Draws the ping card chosen by previewTypeIndex, clipped to the preview box.
     */
    private void drawPingPreview(GuiGraphics graphics, int centerX, int centerY, int clipX, int clipY, int clipW, int clipH) {
        PingType previewType = switch (previewTypeIndex) {
            case 1 -> PingType.DANGER;
            case 2 -> PingType.LOOK;
            default -> PingType.ALERT;
        };
        graphics.enableScissor(toScreenX(clipX), toScreenY(clipY), toScreenX(clipX + clipW), toScreenY(clipY + clipH));
        // Preview tweaks go into a copy, so the working copy keeps its values: the base scale is
        // clamped to 0.8–1.0, distance scaling is turned off, and card size is decoupled from the
        // settings size.
        MetkiConfig previewConfig = workingCopy.copy();
        previewConfig.pingBaseScale = Math.max(0.8F, Math.min(previewConfig.pingBaseScale, 1.0F));
        previewConfig.pingDistanceScale = 0F;
        previewConfig.pingCardsUseSettingsSize = false;
        float previewScale = showcaseContentScale();
        // Scales about the box centre by translating to the centre, scaling, then translating
        // back, so the card stays centred.
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0F);
        graphics.pose().scale(previewScale, previewScale, 1F);
        graphics.pose().translate(-centerX, -centerY, 0F);
        // The available area is divided by the scale so the scaled card still fits. For example, a
        // 200 px clip at scale 1.25 passes 160, with floors of 80 wide and 64 high.
        PingCardRenderer.drawConfigPreview(
            graphics,
            Minecraft.getInstance(),
            centerX,
            centerY,
            Math.max(80, Math.round(clipW / previewScale)),
            Math.max(64, Math.round(clipH / previewScale)),
            previewType,
            previewConfig
        );
        graphics.pose().popPose();
        graphics.disableScissor();
    }

    /**
     * Content grows with canvas height above 540 and never shrinks below 1; a height of 810 gives
     * 1.5.
     */
    private float showcaseContentScale() {
        return Math.max(1F, canvas.height() / 540F);
    }

    /**
     * Body of the guide tab. Both hitbox lists are cleared on each call, and the returned startY +
     * 40 is what render stores as the content height for scrolling.
     */
    private int drawGuideContent(
        GuiGraphics graphics,
        ScreenLayout l,
        int startY,
        float deltaTime,
        int mouseX,
        int mouseContentY
    ) {
        int x = l.rx();
        int width = l.rw();
        guideSectionHitboxes.clear();
        guideCardHitboxes.clear();
        String message = translateKey("metki.config.guide.in_development", getWorkingLanguage());
        graphics.drawCenteredString(font, message, x + width / 2, startY + 18, 0xFFB8BDC6);
        return startY + 40;
    }

    private GuideCard resolveGuideCard(String pingKey, String query) {
        if (!query.isEmpty()) {
            for (GuideSection section : GUIDE_SECTIONS) {
                List<GuideCard> matches = matchingGuideCards(section, pingKey, query);
                if (matches.stream().anyMatch(card -> card.titleKey().equals(guideSelectedCardKey))) {
                    return matches.stream()
                        .filter(card -> card.titleKey().equals(guideSelectedCardKey))
                        .findFirst()
                        .orElse(null);
                }
            }
            return GUIDE_SECTIONS.stream()
                .flatMap(candidate -> matchingGuideCards(candidate, pingKey, query).stream())
                .findFirst()
                .orElse(null);
        }
        return GUIDE_SECTIONS.stream()
            .flatMap(candidate -> candidate.cards().stream())
            .filter(card -> card.titleKey().equals(guideSelectedCardKey))
            .findFirst()
            .orElse(GUIDE_SECTIONS.get(0).cards().get(0));
    }

    private int drawGuideNavigation(
        GuiGraphics graphics,
        int x,
        int y,
        int width,
        String pingKey,
        String query,
        int selectedSection,
        String selectedCardKey,
        int mouseX,
        int mouseContentY
    ) {
        int startY = y;
        boolean searchActive = !query.isEmpty();
        for (int sectionIndex = 0; sectionIndex < GUIDE_SECTIONS.size(); sectionIndex++) {
            GuideSection section = GUIDE_SECTIONS.get(sectionIndex);
            List<GuideCard> cards = matchingGuideCards(section, pingKey, query);
            if (searchActive && cards.isEmpty()) continue;
            boolean selected = sectionIndex == selectedSection;
            boolean hovered = mouseX >= x && mouseX <= x + width
                && mouseContentY >= y && mouseContentY <= y + 21;
            graphics.fill(x, y, x + width, y + 21, withAlpha(themePanelColor(), selected ? 238 : hovered ? 205 : 170));
            graphics.renderOutline(x, y, width, 21, selected ? themeAccentColor() : withAlpha(themeBorderColor(), 165));
            String sectionTitle = translateKey(section.titleKey(), getWorkingLanguage());
            String visibleSection = fitGuideText(sectionTitle, width - 17, true);
            graphics.drawString(font, visibleSection, x + 9, y + 6, selected ? themeAccentColor() : 0xFFD7D7DB, true);
            guideSectionHitboxes.add(new GuideSectionHitbox(sectionIndex, x, y, width, 21));
            y += 24;

            if (selected || searchActive) {
                for (GuideCard card : cards) {
                    boolean cardSelected = card.titleKey().equals(selectedCardKey);
                    boolean cardHovered = mouseX >= x + 8 && mouseX <= x + width
                        && mouseContentY >= y && mouseContentY <= y + 19;
                    graphics.fill(x + 8, y, x + width, y + 19, withAlpha(themePanelColor(), cardSelected ? 220 : cardHovered ? 185 : 130));
                    if (cardSelected) {
                        graphics.renderOutline(x + 8, y, width - 8, 19, withAlpha(themeAccentColor(), 210));
                    }
                    String title = guideText(card.titleKey(), pingKey);
                    String visibleTitle = fitGuideText(title, width - 27, false);
                    graphics.drawString(font, visibleTitle, x + 13, y + 5, cardSelected ? 0xFFFFFFFF : 0xFFAFB3BA, false);
                    guideCardHitboxes.add(new GuideCardHitbox(card.titleKey(), x + 8, y, width - 8, 19));
                    y += 21;
                }
            }
            y += 2;
        }
        return Math.max(64, y - startY);
    }

    private int drawGuideDocument(
        GuiGraphics graphics,
        int x,
        int y,
        int width,
        int sectionIndex,
        GuideCard card,
        String pingKey,
        float deltaTime
    ) {
        guideDocumentProgress = approach(guideDocumentProgress, 1F, deltaTime, 10F);
        float fade = radialEase(guideDocumentProgress);
        int alpha = Math.round(255F * fade);
        String section = translateKey(GUIDE_SECTIONS.get(sectionIndex).titleKey(), getWorkingLanguage());
        String title = guideText(card.titleKey(), pingKey);
        List<FormattedCharSequence> bodyLines = font.split(
            Component.literal(guideText(card.bodyKey(), pingKey)),
            Math.max(80, width - 28)
        );
        int height = Math.max(118, 61 + bodyLines.size() * 11);
        int slideX = Math.round((1F - fade) * 4F);
        x += slideX;
        graphics.fill(x, y, x + width - slideX, y + height, radialAlpha(withAlpha(themePanelColor(), 232), alpha));
        graphics.renderOutline(x, y, width - slideX, height, radialAlpha(themeBorderColor(), alpha));
        graphics.drawString(font, fitGuideText(section, width - 26, false), x + 13, y + 10, radialAlpha(0xFF929AA7, alpha), false);
        graphics.drawString(font, fitGuideText(title, width - 26, true), x + 13, y + 26, radialAlpha(themeAccentColor(), alpha), true);
        int bodyY = y + 47;
        for (int line = 0; line < bodyLines.size(); line++) {
            graphics.drawString(
                font,
                bodyLines.get(line),
                x + 13,
                bodyY + line * 11,
                radialAlpha(0xFFC8CBD1, alpha),
                false
            );
        }
        return height;
    }

    private String fitGuideText(String text, int maxWidth, boolean bold) {
        String prefix = bold ? "§l" : "";
        String rendered = prefix + text;
        if (font.width(rendered) <= maxWidth) return rendered;
        String ellipsis = "...";
        String visible = font.plainSubstrByWidth(text, Math.max(8, maxWidth - font.width(prefix + ellipsis)));
        while (!visible.isEmpty() && font.width(prefix + visible + ellipsis) > maxWidth) {
            visible = visible.substring(0, visible.offsetByCodePoints(visible.length(), -1));
        }
        return prefix + visible + ellipsis;
    }

    private int guideSectionFor(String titleKey) {
        for (int index = 0; index < GUIDE_SECTIONS.size(); index++) {
            if (GUIDE_SECTIONS.get(index).cards().stream().anyMatch(card -> card.titleKey().equals(titleKey))) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Expects a query that is already lower-cased. An empty query returns every card. A match on
     * the translated section title also returns every card. Otherwise it keeps the cards whose
     * title or body, with placeholders filled in, contains the query.
     */
    private List<GuideCard> matchingGuideCards(GuideSection section, String pingKey, String query) {
        if (query.isEmpty()) return section.cards();
        String sectionTitle = translateKey(section.titleKey(), getWorkingLanguage()).toLowerCase(Locale.ROOT);
        if (sectionTitle.contains(query)) return section.cards();
        return section.cards().stream()
            .filter(card -> guideText(card.titleKey(), pingKey).toLowerCase(Locale.ROOT).contains(query)
                || guideText(card.bodyKey(), pingKey).toLowerCase(Locale.ROOT).contains(query))
            .toList();
    }

    private static float approach(float current, float target, float deltaTime, float speed) {
        if (Math.abs(target - current) < 0.002F) return target;
        return current + (target - current) * Math.min(1F, deltaTime * speed);
    }

    /**
     * Translates in the working language and fills both placeholder spellings with the ping key's
     * display name.
     */
    private String guideText(String key, String pingKey) {
        return translateKey(key, getWorkingLanguage())
            .replace("{key}", pingKey)
            .replace("{ping_key}", pingKey);
    }

    /**
     * The tooltip key is the widget's label key plus ".tooltip". A translation equal to that key
     * is treated as missing, and nothing is drawn. Widgets with tooltips disabled or without a
     * label key, and the gaps between rows, also show none.
     */
    private void drawHoveredSettingTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredContextWidget == null
            || !hoveredContextWidget.tooltipEnabled
            || cursorInSettingsGap
            || hoveredContextWidget.labelKey == null) return;
        String tooltipKey = hoveredContextWidget.labelKey + ".tooltip";
        String text = translateKey(tooltipKey, getWorkingLanguage());
        if (text.equals(tooltipKey)) return;
        graphics.renderTooltip(font, Component.literal(text), mouseX, mouseY);
    }

    // ══════════════════════════════════════════════════════════════════════
    // Рендер
    // ══════════════════════════════════════════════════════════════════════
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // The disable flag forces opacity 0, and with no working copy the default is 0.5. For
        // example, 0.5 gives alpha 127, which is 0x7F000000.
        float opacity = workingCopy != null && workingCopy.disableMenuDarkening
            ? 0F
            : workingCopy != null ? workingCopy.menuDarkeningOpacity : 0.5F;
        opacity = Math.max(0F, Math.min(opacity, 1F));
        int alpha = (int)(opacity * 255.0F) << 24;
        graphics.fill(0, 0, width, height, alpha | 0x00000000);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        long currentFrameTime = System.currentTimeMillis();
        // The entrance is a 180 ms cubic ease-out, used below to slide the canvas up from 6 px
        // lower.
        float entranceProgress = Math.min(1F, (currentFrameTime - openedAtMillis) / 180F);
        float entranceEase = 1F - (float) Math.pow(1F - entranceProgress, 3D);
        float deltaTime = 0;
        // Delta is in seconds: 0 on the first frame and capped at 0.1, so a stall does not make
        // animations jump.
        if (lastFrameTime != -1) deltaTime = (currentFrameTime - lastFrameTime) / 1000.0f;
        lastFrameTime = currentFrameTime;
        deltaTime = Math.min(0.1f, deltaTime);

        renderBackground(graphics, mouseX, mouseY, delta);

        // Return to the flat-item lighting state before drawing 2D text and rectangles.
        Lighting.setupForFlatItems();

        // ── Canvas transform ──────────────────────────────────────────
        updateCanvasTransform();
        // The mouse is moved into canvas space for all hover tests below, and the widgets and
        // search box receive these coordinates.
        int mouseCanvasX = (int) Math.round(toCanvasX(mouseX));
        int mouseCanvasY = (int) Math.round(toCanvasY(mouseY));

        int uiWidth = canvas.width();
        int uiHeight = canvas.height();

        // Dragging a colour slider switches the ping preview to the matching type; other ids leave
        // the preview as it is.
        if (activeDraggingSlider >= 10 && activeDraggingSlider <= 12) previewTypeIndex = 0;
        else if (activeDraggingSlider >= 13 && activeDraggingSlider <= 15) previewTypeIndex = 1;
        else if (activeDraggingSlider >= 16 && activeDraggingSlider <= 18) previewTypeIndex = 2;

        // Cleared here and refilled after the tab renders, so a stale widget never shows a
        // tooltip.
        hoveredContextWidget = null;
        cursorInSettingsGap = false;
        graphics.pose().pushPose();
        graphics.pose().translate(canvas.x(), canvas.y(), 0.0F);
        graphics.pose().scale(canvas.scale(), canvas.scale(), 1.0F);
        graphics.pose().translate(0F, (1F - entranceEase) * 6F, 0F);

        MetkiConfig cfg = workingCopy;
        // Cached here so the click and scroll handlers, which run between frames, reuse the
        // geometry that was just drawn.
        layout = ScreenLayout.compute(uiWidth, uiHeight, cfg);
        rebuildSearchBox();
        boolean compactLayout = layout.compact();

        int leftPanelWidth = layout.leftPanelW();

        // ── Panel background ──────────────────────────────────────────
        graphics.fill(2, 2, leftPanelWidth - 2, uiHeight - 2, withAlpha(themePanelColor(), 58));

        if (!compactLayout) {
            graphics.fill(leftPanelWidth + 1, 2, uiWidth - 2, uiHeight - 2, withAlpha(themePanelColor(), 58));
        }

        // ── Divider ───────────────────────────────────────────────────
        for (int sy = 8; sy < uiHeight - 8; sy++) {
            // The divider fades in over 24 px from each end. At sy = 20, (20 − 8)/24 = 0.5 gives
            // alpha 34 out of the full 68.
            float distFromEdge = Math.min(sy - 8, uiHeight - 8 - sy) / 24.0f;
            float alpha = Math.min(1.0f, distFromEdge);
            int a = (int)(alpha * 68);
            if(a > 0) graphics.fill(leftPanelWidth, sy, leftPanelWidth + 1, sy + 1, withAlpha(themeBorderColor(), a));
        }

        // ══════════════════════════════════════════════════════════════
        //  Tab rail — always visible
        // ══════════════════════════════════════════════════════════════
        int railX = tabRailX(layout), railW = tabRailW(), railH = tabRailH();

        // Header text above rail
        String titleText = "§lPing It!";
        graphics.drawString(font, titleText, railX, 3, themeAccentColor(), true);
        String version = "2.0.5";
        graphics.drawString(font, version, railX, 14, 0xFF8E98A8, false);

        // Container panel behind buttons
        graphics.fill(railX - 2, 26, railX + railW + 2, Math.min(uiHeight - 8, tabRailY(tabCount() - 1) + railH + 6), 0x10000000);

        // Tab buttons are drawn from the live tab count, so the server tab appears and disappears
        // here as visibility changes.
        for (int i = 0; i < tabCount(); i++) {
            int tabY = tabRailY(i);
            boolean hovered = mouseCanvasX >= railX && mouseCanvasX <= railX + railW
                && mouseCanvasY >= tabY && mouseCanvasY <= tabY + railH;
            boolean pressed = activeTab == i;
            drawTabButton(graphics, railX, tabY, railW, railH, tabKey(i), hovered, pressed, tabIcon(i));
        }

        // ── Panel border ──────────────────────────────────────────────
        graphics.renderOutline(2, 2, leftPanelWidth - 4, uiHeight - 4, withAlpha(themeBorderColor(), 220));

        // ══════════════════════════════════════════════════════════════
        //  Right panel — use cached layout
        // ══════════════════════════════════════════════════════════════
        int viewportHeight = layout.scissorY2() - layout.scissorY1();
        // The scroll limit uses the content height from the last frame. For example, a height of
        // 900, a content start of 60 and a viewport of 400 give a limit of 440.
        int maxScrollAmount = Math.max(0, lastCalculatedHeight - layout.contentStartY() - viewportHeight);
        scrollAmount = Math.max(0, Math.min(maxScrollAmount, scrollAmount));

        int rx = layout.rx();

        boolean isMouseInViewport = mouseCanvasX >= layout.mouseViewportX1() && mouseCanvasX <= layout.mouseViewportX2()
                                 && mouseCanvasY >= layout.mouseViewportY1() && mouseCanvasY <= layout.mouseViewportY2();

        double shiftedMouseY = mouseCanvasY + scrollAmount;

        int startY = layout.contentStartY();

        // The guide tab has no search box, so the frame and the field are not drawn there.
        if (!isGuideTab()) {
            // ── Search box ────────────────────────────────────────────────
            int sbX = layout.rx(), sbY = layout.searchBoxY(), sbW = layout.rw(), sbH = layout.searchBoxH();
            boolean searchFocused = searchBox.isFocused();
            boolean searchHover = mouseCanvasX >= sbX && mouseCanvasX <= sbX + sbW
                && mouseCanvasY >= sbY && mouseCanvasY <= sbY + sbH;
            graphics.fill(sbX, sbY, sbX + sbW, sbY + sbH, withAlpha(themePanelColor(), 210));
            graphics.fill(sbX + 1, sbY + 1, sbX + sbW - 1, sbY + 2, 0xAA2A2A30);
            int border = searchFocused ? themeAccentColor() : withAlpha(themeBorderColor(), searchHover ? 255 : 210);
            graphics.renderOutline(sbX, sbY, sbW, sbH, border);
            // Magnifier icon
            int glassColor = searchFocused ? themeAccentColor() : 0xFF9A9AA6;
            // The magnifier is drawn from five rectangles: four form a 5×5 ring and one forms the
            // handle.
            int ix = sbX + 6, iy = sbY + sbH / 2 - 3;
            graphics.fill(ix+1, iy, ix+4, iy+1, glassColor);
            graphics.fill(ix+1, iy+4, ix+4, iy+5, glassColor);
            graphics.fill(ix, iy+1, ix+1, iy+4, glassColor);
            graphics.fill(ix+4, iy+1, ix+5, iy+4, glassColor);
            graphics.fill(ix+5, iy+5, ix+7, iy+7, glassColor);
            searchBox.render(graphics, mouseCanvasX, mouseCanvasY, deltaTime);
            if (!searchBox.getValue().isEmpty()) {
                boolean clearHover = isSearchClearHovered(mouseCanvasX, mouseCanvasY);
                int xcx = sbX + sbW - 13, xcy = sbY + sbH / 2 - 5;
                if (clearHover) graphics.fill(xcx - 1, xcy - 1, xcx + 10, xcy + 10, 0x33FFFFFF);
                graphics.drawString(font, "✕", xcx + 1, xcy + 1, clearHover ? 0xFFFF7777 : 0xFFBBBBBB, false);
            }
        }

        // ══════════════════════════════════════════════════════════════
        //  Tab content
        // ══════════════════════════════════════════════════════════════
        graphics.enableScissor(toScreenX(layout.scissorX1()), toScreenY(layout.scissorY1()),
            toScreenX(layout.scissorX2()), toScreenY(layout.scissorY2()));

        graphics.pose().pushPose();
        // All content shifts up by the rounded scroll amount; the tab also receives the scroll to
        // map its hit tests.
        graphics.pose().translate(0, -(int) Math.round(scrollAmount), 0);

        // ── Content gating ────────────────────────────────────────────
        String q = searchBox.getValue().trim();
        if (isGuideTab()) {
            lastCalculatedHeight = drawGuideContent(
                graphics, layout, startY, deltaTime, mouseCanvasX,
                (int) Math.round(shiftedMouseY));
        } else {
            WidgetTab activeWidgetTab = activeWidgetTab();

            // "No results" is shown when a query is typed outside the server tab and the result
            // tab adds no height beyond startY.
            if (!q.isEmpty() && !isServerTab() && (activeWidgetTab == null || activeWidgetTab.totalHeight(cfg, startY) <= startY)) {
                graphics.drawString(font, translateKey("metki.config.search.no_results", getWorkingLanguage()), rx, startY, 0xFFAAAAAA, false);
                lastCalculatedHeight = startY;
            } else if (activeWidgetTab != null) {
                lastCalculatedHeight = activeWidgetTab.render(graphics, layout, cfg, startY,
                    (int) Math.round(scrollAmount), mouseCanvasX, mouseCanvasY, isMouseInViewport, activeDraggingSlider, deltaTime);
            }
        }

        graphics.pose().popPose();
        graphics.disableScissor();
        // Hover state is read after rendering, because the tab sets hoveredWidget and
        // pointerInContentGap while it renders.
        WidgetTab contextTab = activeWidgetTab();
        hoveredContextWidget = contextTab != null ? contextTab.hoveredWidget : null;
        cursorInSettingsGap = contextTab != null && contextTab.pointerInContentGap;
        if (!isGuideTab()) {
            drawContextPanel(graphics, layout, deltaTime, currentFrameTime, mouseCanvasX, mouseCanvasY);
        }

        // ── Feedback message ──────────────────────────────────────────
        if (feedbackMessage != null && System.currentTimeMillis() - feedbackTime < 2000) {
            int tw = font.width(feedbackMessage);
            graphics.drawString(font, feedbackMessage, (uiWidth - tw) / 2, uiHeight - 15, 0xFF55FF55, true);
        }

        // ── Reset / Done buttons ──────────────────────────────────────
        int btnH = layout.btnH();
        // Uses the same button Y formula as mouseClicked, so the drawn buttons and their hit areas
        // line up.
        int buttonY = uiHeight - layout.bottomOffset();

        boolean resetHovered = mouseCanvasX >= layout.btnResetX() && mouseCanvasX <= layout.btnResetX() + layout.btnResetW()
            && mouseCanvasY >= buttonY && mouseCanvasY <= buttonY + btnH;
        boolean backHovered = mouseCanvasX >= layout.btnDoneX() && mouseCanvasX <= layout.btnDoneX() + layout.btnDoneW()
            && mouseCanvasY >= buttonY && mouseCanvasY <= buttonY + btnH;

        drawVanillaButton(graphics, layout.btnResetX(), buttonY, layout.btnResetW(), btnH, "metki.config.button.reset_menu", resetHovered, true);
        drawVanillaButton(graphics, layout.btnDoneX(), buttonY, layout.btnDoneW(), btnH, "metki.config.button.back", backHovered, true);
        drawResetUndo(graphics, layout, mouseCanvasX, mouseCanvasY, currentFrameTime);
        // The dialog is drawn after the buttons and the undo toast, so it covers them.
        if (resetDialogOpen) {
            drawResetDialog(graphics, layout, mouseCanvasX, mouseCanvasY);
        }
        // Tooltips are suppressed while the dialog covers the screen.
        if (!resetDialogOpen) {
            drawHoveredSettingTooltip(graphics, mouseCanvasX, mouseCanvasY);
        }
        graphics.pose().popPose();
    }

    // ── Scroll / interaction ─────────────────────────────────────────────
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // While the dialog is open, every scroll is swallowed. Otherwise only the horizontal band
        // of the content viewport scrolls, 16 px per notch. The lower bound is applied here and
        // the upper bound by the next render's clamp.
        if (resetDialogOpen) return true;
        updateCanvasTransform();
        double canvasMouseX = toCanvasX(mouseX);
        ScreenLayout scrollLayout = layout != null
            ? layout
            : ScreenLayout.compute(canvas.width(), canvas.height(), workingCopy);
        if (canvasMouseX >= scrollLayout.mouseViewportX1() && canvasMouseX <= scrollLayout.mouseViewportX2()) {
            scrollAmount = Math.max(0, scrollAmount - scrollY * 16);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The dialog swallows every key; Escape closes it with a click sound.
        if (resetDialogOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                resetDialogOpen = false;
                playClick();
            }
            return true;
        }

        // The active tab gets the first chance, so its focused fields can consume keys. A consumed
        // key counts as an edit and is applied live without saving.
        WidgetTab inputTab = activeWidgetTab();
        if (inputTab != null && inputTab.keyPressed(keyCode, scanCode, modifiers, workingCopy)) {
            onWorkingCopyChanged(false);
            return true;
        }

        // ── Search box keyboard events ────────────────────────────────
        if (searchBox != null && searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;

        // Capture mode: Escape unbinds the key (UNKNOWN) and any other key becomes the binding.
        // resetMapping refreshes key lookups and the options are saved at once. Either way,
        // listening ends.
        if (listeningForKeybind != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                if (listeningForKeybind.equals("ping")) minecraft.options.setKey(PingKeybindings.pingKey, InputConstants.UNKNOWN);
                else if (listeningForKeybind.equals("teleport")) minecraft.options.setKey(PingKeybindings.pingTeleportKey, InputConstants.UNKNOWN);
                else if (listeningForKeybind.equals("visibility")) minecraft.options.setKey(PingKeybindings.pingVisibilityKey, InputConstants.UNKNOWN);
            } else {
                InputConstants.Key key = InputConstants.getKey(keyCode, scanCode);
                if (listeningForKeybind.equals("ping")) minecraft.options.setKey(PingKeybindings.pingKey, key);
                else if (listeningForKeybind.equals("teleport")) minecraft.options.setKey(PingKeybindings.pingTeleportKey, key);
                else if (listeningForKeybind.equals("visibility")) minecraft.options.setKey(PingKeybindings.pingVisibilityKey, key);
            }
            KeyMapping.resetMapping();
            minecraft.options.save();
            listeningForKeybind = null;
            playClick();
            return true;
        }

        // Escape with text in the search box clears the search instead of reaching the default
        // Escape handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && searchBox != null && !searchBox.getValue().isEmpty()) {
            clearSearchBox();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char pChar, int pModifiers) {
        if (resetDialogOpen) return true;
        // During keybind capture, characters skip both the tab and the search box.
        if (listeningForKeybind != null) return super.charTyped(pChar, pModifiers);

        WidgetTab inputTab = activeWidgetTab();
        if (inputTab != null && inputTab.charTyped(pChar, pModifiers, workingCopy)) {
            onWorkingCopyChanged(false);
            return true;
        }

        // ── Search box character events ───────────────────────────────
        if (searchBox != null && searchBox.isFocused()) return searchBox.charTyped(pChar, pModifiers);

        return super.charTyped(pChar, pModifiers);
    }

    /**
     * Decides which WidgetTab gets rendering and input: none on the guide tab; merged search
     * results while a query is typed, except on the server tab; the server tab, built on demand;
     * otherwise the settings tab for activeTab.
     */
    private WidgetTab activeWidgetTab() {
        if (isGuideTab()) return null;
        if (!isServerTab() && searchBox != null && !searchBox.getValue().trim().isEmpty()) {
            return getSearchResultTab();
        }
        if (isServerTab()) {
            buildServerTab();
            return serverTab;
        }
        return activeSettingsTab();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Click stages run in a fixed order: dialog, undo toast, search clear, search field,
        // keybind capture, tab rail, bottom buttons, then content. Each stage that handles the
        // click returns true, so later stages never see it.
        updateCanvasTransform();
        double canvasMouseX = toCanvasX(mouseX);
        double canvasMouseY = toCanvasY(mouseY);
        ScreenLayout clickLayout = layout != null
            ? layout
            : ScreenLayout.compute(canvas.width(), canvas.height(), workingCopy);

        if (resetDialogOpen) {
            // Always consumes the click while the dialog is open.
            return handleResetDialogClick((int) canvasMouseX, (int) canvasMouseY, clickLayout);
        }
        if (handleResetUndoClick((int) canvasMouseX, (int) canvasMouseY, clickLayout)) {
            return true;
        }

        // ── Search box first ──────────────────────────────────────────
        if (searchBox != null && !isGuideTab()) {
            if (isSearchClearHovered((int) canvasMouseX, (int) canvasMouseY)) {
                clearSearchBox();
                setFocused(searchBox);
                searchBox.setFocused(true);
                playClick();
                return true;
            }

            ScreenLayout sl = getLayout();
            boolean inSearch = canvasMouseX >= sl.rx() && canvasMouseX <= sl.rx() + sl.rw()
                && canvasMouseY >= sl.searchBoxY() && canvasMouseY <= sl.searchBoxY() + sl.searchBoxH();
            if (inSearch) {
                searchBox.mouseClicked(canvasMouseX, canvasMouseY, button);
                setFocused(searchBox);
                searchBox.setFocused(true);
                return true;
            } else if (searchBox.isFocused()) {
                // A click elsewhere drops search focus and then keeps going through the stages
                // below.
                searchBox.setFocused(false);
            }
        }

        // Mouse buttons can be bound too. Capture runs before the tab rail, so the click that
        // makes the binding does not also switch tabs.
        if (listeningForKeybind != null) {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            if (listeningForKeybind.equals("ping")) minecraft.options.setKey(PingKeybindings.pingKey, key);
            else if (listeningForKeybind.equals("teleport")) minecraft.options.setKey(PingKeybindings.pingTeleportKey, key);
            else if (listeningForKeybind.equals("visibility")) minecraft.options.setKey(PingKeybindings.pingVisibilityKey, key);
            KeyMapping.resetMapping();
            minecraft.options.save();
            listeningForKeybind = null;
            playClick();
            return true;
        }

        // ── Tab rail clicks (always active) ──────────────────────────
        int railX = tabRailX(clickLayout);
        for (int i = 0; i < tabCount(); i++) {
            int tabY = tabRailY(i);
            if (canvasMouseX >= railX && canvasMouseX <= railX + tabRailW()
                && canvasMouseY >= tabY && canvasMouseY <= tabY + tabRailH()) {
                activeTab = i;
                rememberedTabKey = tabKey(i);
                if (searchBox != null) searchBox.setFocused(false);
                // The first guide visit is marked in both the working copy and the live config and
                // saved immediately.
                if (i == guideTabIndex() && !workingCopy.settingsGuideVisited) {
                    workingCopy.settingsGuideVisited = true;
                    MetkiConfig.get().settingsGuideVisited = true;
                    MetkiConfig.save();
                }
                // Switching tabs clears the query and the cached results and scrolls back to the
                // top.
                clearSearchBox();
                updateSearchHint();
                scrollAmount = 0;
                playClick();
                return true;
            }
        }

        // ── Buttons ──────────────────────────────────────────────────
        int btnH = clickLayout.btnH();
        int buttonY = clickLayout.height() - clickLayout.bottomOffset();
        if (canvasMouseX >= clickLayout.btnResetX() && canvasMouseX <= clickLayout.btnResetX() + clickLayout.btnResetW()
            && canvasMouseY >= buttonY && canvasMouseY <= buttonY + btnH) {
            playClick();
            // The reset button only opens the dialog; the dialog's buttons choose what to reset.
            resetDialogOpen = true;
            return true;
        } else if (canvasMouseX >= clickLayout.btnDoneX() && canvasMouseX <= clickLayout.btnDoneX() + clickLayout.btnDoneW()
            && canvasMouseY >= buttonY && canvasMouseY <= buttonY + btnH) {
            playClick();
            onClose();
            return true;
        }

        // ── Tab content clicks ───────────────────────────────────────
        MetkiConfig cfg = workingCopy;
        boolean isMouseInViewport = canvasMouseX >= clickLayout.mouseViewportX1() && canvasMouseX <= clickLayout.mouseViewportX2()
                                 && canvasMouseY >= clickLayout.mouseViewportY1() && canvasMouseY <= clickLayout.mouseViewportY2();

        // Content always starts at contentStartY; clicks landing over the search
        // field simply miss every widget and fall through harmlessly.
        int clickStartY = clickLayout.contentStartY();

        if (isMouseInViewport) {
            String q = searchBox.getValue().trim();
            if (isGuideTab()) {
                // Guide hitboxes are in content coordinates, so the scroll is added to the click
                // Y.
                int contentMouseY = (int) Math.round(canvasMouseY + scrollAmount);
                for (GuideSectionHitbox hitbox : guideSectionHitboxes) {
                    if (canvasMouseX >= hitbox.x() && canvasMouseX <= hitbox.x() + hitbox.width()
                        && contentMouseY >= hitbox.y() && contentMouseY <= hitbox.y() + hitbox.height()) {
                        // A section click selects the first card that matches the current query;
                        // if none match, the selection stays as it was.
                        List<GuideCard> cards = matchingGuideCards(
                            GUIDE_SECTIONS.get(hitbox.index()),
                            PingKeybindings.pingKey.getTranslatedKeyMessage().getString(),
                            q.trim().toLowerCase(Locale.ROOT)
                        );
                        if (!cards.isEmpty()) guideSelectedCardKey = cards.get(0).titleKey();
                        guideDocumentProgress = 0F;
                        playClick();
                        return true;
                    }
                }
                for (GuideCardHitbox hitbox : guideCardHitboxes) {
                    if (canvasMouseX >= hitbox.x() && canvasMouseX <= hitbox.x() + hitbox.width()
                        && contentMouseY >= hitbox.y() && contentMouseY <= hitbox.y() + hitbox.height()) {
                        guideSelectedCardKey = hitbox.key();
                        guideDocumentProgress = 0F;
                        playClick();
                        return true;
                    }
                }
            } else {
                WidgetTab activeWidgetTab = activeWidgetTab();
                if (activeWidgetTab != null && activeWidgetTab.click(
                        (int) canvasMouseX, (int) canvasMouseY, (int) Math.round(scrollAmount), clickStartY, cfg)) {
                    // setDragging lets later drag events reach mouseDragged for sliders. A handled
                    // click is applied and saved at once, except on the server tab, where the
                    // working copy is not synced.
                    setDragging(true);
                    if (!isServerTab()) onWorkingCopyChanged(true);
                    return true;
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing a slider commits the dragged value to disk once.
        boolean changedSlider = activeDraggingSlider != -1;
        activeDraggingSlider = -1;
        setDragging(false);
        if (changedSlider) onWorkingCopyChanged(true);
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, values are applied live without saving; the save waits for the release.
        if (activeDraggingSlider != -1) {
            updateCanvasTransform();
            updateSliderValue(toCanvasX(mouseX));
            onWorkingCopyChanged(false);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Hands the canvas X to the first tab that reports owning the dragged slider id; an unknown id
     * changes nothing.
     */
    private void updateSliderValue(double mouseX) {
        for (WidgetTab tab : new WidgetTab[] {
            generalTab, displayTab, colorsTab, socialTab, cosmeticsTab, languageTab,
            toolsTab, controlsTab, serverTab
        }) {
            if (tab != null && tab.containsSlider(activeDraggingSlider)) {
                tab.drag(mouseX, workingCopy, activeDraggingSlider);
                return;
            }
        }
    }

    /**
     * A centred dialog up to 340 wide with at least 20 px of margin on each side, two half-width
     * buttons and a full-width cancel button below them. On a 480×270 canvas: x 70, y 76, buttons
     * 157 wide at Y 143 with the second at x 243, and cancel 320 wide at Y 168.
     */
    private ResetDialogLayout resetDialogLayout() {
        int dialogWidth = Math.min(340, canvas.width() - 40);
        int dialogHeight = 118;
        int x = (canvas.width() - dialogWidth) / 2;
        int y = (canvas.height() - dialogHeight) / 2;
        int gap = 6;
        int buttonWidth = (dialogWidth - 20 - gap) / 2;
        int buttonY = y + dialogHeight - 51;
        return new ResetDialogLayout(
            x,
            y,
            dialogWidth,
            dialogHeight,
            x + 10,
            x + 10 + buttonWidth + gap,
            buttonY,
            buttonWidth,
            x + 10,
            buttonY + 25,
            dialogWidth - 20
        );
    }

    private void drawResetDialog(GuiGraphics graphics, ScreenLayout l, int mouseX, int mouseY) {
        ResetDialogLayout dialog = resetDialogLayout();
        graphics.pose().pushPose();
        // A Z offset of 400 puts the dimming overlay and the dialog above everything drawn earlier
        // in the frame.
        graphics.pose().translate(0F, 0F, 400F);
        graphics.fill(0, 0, canvas.width(), canvas.height(), 0x99000000);
        graphics.fill(
            dialog.x() - 2,
            dialog.y() - 2,
            dialog.x() + dialog.width() + 2,
            dialog.y() + dialog.height() + 2,
            0xEE050505
        );
        graphics.fill(
            dialog.x(),
            dialog.y(),
            dialog.x() + dialog.width(),
            dialog.y() + dialog.height(),
            0xFF202024
        );
        graphics.fill(
            dialog.x() + 1,
            dialog.y() + 1,
            dialog.x() + dialog.width() - 1,
            dialog.y() + 3,
            0xFF6F6F73
        );
        graphics.renderOutline(dialog.x(), dialog.y(), dialog.width(), dialog.height(), 0xFF8A8A8A);

        graphics.drawString(
            font,
            "§l" + translateKey("metki.config.reset.title", getWorkingLanguage()),
            dialog.x() + 12,
            dialog.y() + 11,
            0xFFFFFFA0,
            true
        );
        List<FormattedCharSequence> lines = font.split(
            Component.literal(translateKey("metki.config.reset.body", getWorkingLanguage())),
            dialog.width() - 24
        );
        // The body text is capped at two wrapped lines.
        for (int line = 0; line < Math.min(2, lines.size()); line++) {
            graphics.drawString(
                font,
                lines.get(line),
                dialog.x() + 12,
                dialog.y() + 28 + line * 10,
                0xFFC4C4C4,
                false
            );
        }

        // The current-section button is shown disabled, and never hovered, on the server and guide
        // tabs.
        boolean currentEnabled = canResetCurrentSection();
        boolean currentHovered = currentEnabled && inside(
            mouseX,
            mouseY,
            dialog.currentX(),
            dialog.buttonY(),
            dialog.buttonWidth(),
            20
        );
        boolean allHovered = inside(mouseX, mouseY, dialog.allX(), dialog.buttonY(), dialog.buttonWidth(), 20);
        boolean cancelHovered = inside(mouseX, mouseY, dialog.cancelX(), dialog.cancelY(), dialog.cancelWidth(), 20);
        drawVanillaButton(
            graphics,
            dialog.currentX(),
            dialog.buttonY(),
            dialog.buttonWidth(),
            20,
            "metki.config.reset.current",
            currentHovered,
            currentEnabled
        );
        drawVanillaButton(
            graphics,
            dialog.allX(),
            dialog.buttonY(),
            dialog.buttonWidth(),
            20,
            "metki.config.reset.all",
            allHovered,
            true
        );
        drawVanillaButton(
            graphics,
            dialog.cancelX(),
            dialog.cancelY(),
            dialog.cancelWidth(),
            20,
            "metki.config.reset.cancel",
            cancelHovered,
            true
        );
        graphics.pose().popPose();
    }

    /**
     * Always returns true, so clicks outside the buttons, even off the dialog, never reach the
     * screen beneath.
     */
    private boolean handleResetDialogClick(int mouseX, int mouseY, ScreenLayout l) {
        ResetDialogLayout dialog = resetDialogLayout();
        if (canResetCurrentSection() && inside(
            mouseX,
            mouseY,
            dialog.currentX(),
            dialog.buttonY(),
            dialog.buttonWidth(),
            20
        )) {
            performReset(false);
        } else if (inside(mouseX, mouseY, dialog.allX(), dialog.buttonY(), dialog.buttonWidth(), 20)) {
            performReset(true);
        } else if (inside(mouseX, mouseY, dialog.cancelX(), dialog.cancelY(), dialog.cancelWidth(), 20)) {
            resetDialogOpen = false;
            playClick();
        }
        return true;
    }

    private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * True only for the settings tabs 0–7.
     */
    private boolean canResetCurrentSection() {
        return activeTab >= 0 && activeTab < BASE_SETTINGS_TAB_COUNT;
    }

    private WidgetTab activeSettingsTab() {
        return switch (activeTab) {
            case 0 -> generalTab;
            case 1 -> displayTab;
            case 2 -> colorsTab;
            case 3 -> socialTab;
            case 4 -> cosmeticsTab;
            case 5 -> languageTab;
            case 6 -> toolsTab;
            case 7 -> controlsTab;
            default -> null;
        };
    }

    /**
     * Takes a snapshot, resets, saves, then opens the undo window. "All" copies a fresh default
     * config and resets the key bindings. "Current" lets the tab reset its own widgets, then adds
     * extra fields: the general tab also resets UI scale and card size, the social tab its phrase
     * lists and blocked players, and the controls tab the key bindings.
     */
    private void performReset(boolean allSettings) {
        MetkiConfig beforeReset = workingCopy.copy();
        MetkiConfig defaults = new MetkiConfig();
        if (allSettings) {
            workingCopy.copyFrom(defaults);
            resetKeyMappings();
        } else {
            WidgetTab tab = activeSettingsTab();
            if (tab == null) return;
            tab.reset(workingCopy);
            if (activeTab == 0) {
                workingCopy.settingsUiScale = defaults.settingsUiScale;
                workingCopy.pingCardsUseSettingsSize = defaults.pingCardsUseSettingsSize;
            } else if (activeTab == 3) {
                // The arrays are copied so the working copy does not share them with the defaults
                // object.
                workingCopy.lookPhrases = Arrays.copyOf(defaults.lookPhrases, defaults.lookPhrases.length);
                workingCopy.alertPhrases = Arrays.copyOf(defaults.alertPhrases, defaults.alertPhrases.length);
                workingCopy.dangerPhrases = Arrays.copyOf(defaults.dangerPhrases, defaults.dangerPhrases.length);
                workingCopy.blockedPlayers = new ArrayList<>();
            } else if (activeTab == 7) {
                resetKeyMappings();
            }
        }
        // Saved through syncWorkingCopy, which leaves the undo fields untouched, before the
        // snapshot and window are set.
        syncWorkingCopy(true);
        resetUndoSnapshot = beforeReset;
        resetUndoStartedAt = System.currentTimeMillis();
        resetUndoUntil = resetUndoStartedAt + RESET_UNDO_MS;
        resetDialogOpen = false;
        // The search is cleared and the scroll reset so the reset tab is seen from the top.
        clearSearchBox();
        scrollAmount = 0;
        playClick();
    }

    private void resetKeyMappings() {
        // Skipped when the game client or its options are not available.
        if (minecraft == null || minecraft.options == null) return;
        minecraft.options.setKey(PingKeybindings.pingKey, PingKeybindings.pingKey.getDefaultKey());
        minecraft.options.setKey(PingKeybindings.pingTeleportKey, PingKeybindings.pingTeleportKey.getDefaultKey());
        minecraft.options.setKey(PingKeybindings.pingVisibilityKey, PingKeybindings.pingVisibilityKey.getDefaultKey());
        KeyMapping.resetMapping();
        minecraft.options.save();
    }

    /**
     * Draws the undo toast while a snapshot exists and the window is open; it is hidden under the
     * dialog. Once the window has passed, the snapshot is dropped here as part of drawing.
     */
    private void drawResetUndo(GuiGraphics graphics, ScreenLayout l, int mouseX, int mouseY, long now) {
        if (resetUndoSnapshot == null || now >= resetUndoUntil || resetDialogOpen) {
            if (now >= resetUndoUntil) {
                resetUndoSnapshot = null;
                resetUndoStartedAt = 0L;
            }
            return;
        }

        ResetUndoLayout toast = resetUndoLayout(now);
        graphics.fill(
            toast.x() + 2,
            toast.y() + 2,
            toast.x() + toast.width() + 2,
            toast.y() + toast.height() + 2,
            0x99000000
        );
        graphics.fill(
            toast.x(),
            toast.y(),
            toast.x() + toast.width(),
            toast.y() + toast.height(),
            themePanelColor()
        );
        graphics.renderOutline(toast.x(), toast.y(), toast.width(), toast.height(), themeBorderColor());
        graphics.drawString(
            font,
            translateKey("metki.config.reset.applied", getWorkingLanguage()),
            toast.x() + 8,
            toast.y() + 8,
            0xFFE0E0E0,
            false
        );
        boolean hovered = inside(mouseX, mouseY, toast.undoX(), toast.undoY(), toast.undoWidth(), 18);
        drawVanillaButton(
            graphics,
            toast.undoX(),
            toast.undoY(),
            toast.undoWidth(),
            18,
            "metki.config.reset.undo",
            hovered,
            true
        );

        int progressX = toast.x() + 4;
        int progressY = toast.y() + toast.height() - 4;
        int progressWidth = toast.width() - 8;
        // The bar shows the remaining share of the window; for example, 3500 ms left of 7000 fills
        // half the bar.
        float remaining = Math.max(0F, Math.min(1F, (resetUndoUntil - now) / (float)(RESET_UNDO_MS)));
        graphics.fill(progressX, progressY, progressX + progressWidth, progressY + 2, 0xFF09090B);
        graphics.fill(
            progressX,
            progressY,
            progressX + Math.round(progressWidth * remaining),
            progressY + 2,
            themeAccentColor()
        );
    }

    /**
     * The toast slides in over the first 180 ms and out over the last 180 ms. At visibility 0, an
     * offset of width + 12 (250 for a 238-wide toast) pushes it past the right edge.
     */
    private ResetUndoLayout resetUndoLayout(long now) {
        int width = Math.min(238, canvas.width() - 20);
        int height = 28;
        int targetX = canvas.width() - width - 10;
        int y = 10;
        float enter = Math.min(1F, Math.max(0F, (now - resetUndoStartedAt) / 180F));
        float exit = Math.min(1F, Math.max(0F, (resetUndoUntil - now) / 180F));
        float visibility = radialEase(Math.min(enter, exit));
        int x = targetX + Math.round((1F - visibility) * (width + 12));
        int undoWidth = 56;
        return new ResetUndoLayout(x, y, width, height, x + width - undoWidth - 4, y + 4, undoWidth);
    }

    /**
     * Recomputes the toast layout for the current moment, just as drawing does. A hit restores the
     * snapshot and saves; a miss returns false so the click continues to the later stages.
     */
    private boolean handleResetUndoClick(int mouseX, int mouseY, ScreenLayout l) {
        long now = System.currentTimeMillis();
        if (resetUndoSnapshot == null || now >= resetUndoUntil) return false;
        ResetUndoLayout toast = resetUndoLayout(now);
        if (!inside(mouseX, mouseY, toast.undoX(), toast.undoY(), toast.undoWidth(), 18)) return false;
        workingCopy.copyFrom(resetUndoSnapshot);
        resetUndoSnapshot = null;
        resetUndoStartedAt = 0L;
        resetUndoUntil = 0L;
        syncWorkingCopy(true);
        playClick();
        return true;
    }

    public void playClick() { minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F)); }

    /**
     * Tries the clipboard first, but only if it starts with "{". A failed parse there is ignored
     * and the newest .json in metki_configs is used instead. Feedback is translated in the
     * language of the imported config. If neither source loads, the "empty" message is shown, and
     * an I/O failure shows the error message.
     */
    void importConfig() {
        if (minecraft == null) return;
        try {
            String json = minecraft.keyboardHandler.getClipboard();
            boolean loadedFromClipboard = false;
            if (json != null && !json.isEmpty() && json.trim().startsWith("{")) {
                try {
                    MetkiConfig parsed = MetkiConfig.fromCurrentSettingsJson(json);
                    if (parsed != null) {
                        workingCopy.copyFrom(parsed);
                        onWorkingCopyChanged(true);
                        feedbackMessage = translateKey("metki.config.import.success", workingCopy.language);
                        feedbackTime = System.currentTimeMillis();
                        loadedFromClipboard = true;
                    }
                } catch (Exception ignored) {}
            }
            if (!loadedFromClipboard) {
                Path dir = MetkiConfig.CONFIG_DIR.resolve("metki_configs");
                if (Files.exists(dir)) {
                    try (Stream<Path> stream = Files.list(dir)) {
                        // The newest file is picked by last-modified time.
                        Path latestFile = stream.filter(f -> f.toString().endsWith(".json")).max(Comparator.comparingLong(f -> f.toFile().lastModified())).orElse(null);
                        if (latestFile != null) {
                            String fileContent = Files.readString(latestFile);
                            MetkiConfig parsed = MetkiConfig.fromCurrentSettingsJson(fileContent);
                            if (parsed != null) {
                                workingCopy.copyFrom(parsed);
                                onWorkingCopyChanged(true);
                                // The "{0}" placeholder is replaced with the loaded file's name.
                                feedbackMessage = translateKey("metki.config.import.file", workingCopy.language).replace("{0}", latestFile.getFileName().toString());
                                feedbackTime = System.currentTimeMillis();
                                return;
                            }
                        }
                    }
                }
                feedbackMessage = translateKey("metki.config.import.empty", workingCopy.language);
                feedbackTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            feedbackMessage = translateKey("metki.config.import.error", workingCopy.language);
            feedbackTime = System.currentTimeMillis();
        }
    }

    /**
     * Copies the JSON to the clipboard first, then also writes a timestamped file. If the file
     * write fails, the message still reports the clipboard copy; only a failure before that shows
     * the error message.
     */
    void exportConfig() {
        if (minecraft == null) return;
        try {
            String json = MetkiConfig.toCurrentSettingsJson(workingCopy);
            minecraft.keyboardHandler.setClipboard(json);

            try {
                Path dir = MetkiConfig.CONFIG_DIR.resolve("metki_configs");
                Files.createDirectories(dir);
                // File names follow the pattern config_yyyyMMdd_HHmmss.json in local time, so
                // repeated exports within the same second target the same name.
                String filename = "config_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".json";
                Files.writeString(dir.resolve(filename), json);
                feedbackMessage = translateKey("metki.config.export.file", workingCopy.language);
            } catch (Exception ex) {
                feedbackMessage = translateKey("metki.config.export.clipboard", workingCopy.language);
            }
            feedbackTime = System.currentTimeMillis();
        } catch (Exception e) {
            feedbackMessage = translateKey("metki.config.export.error", workingCopy.language);
            feedbackTime = System.currentTimeMillis();
        }
    }
}
