/*
 * Lets the player assign phrases to numbered slots for three ping types, shown as three columns of
 * POOL_SIZE phrase rows. Each type's slot array in the config holds a phrase index per slot;
 * clicking a row opens a small picker of slot buttons, and picking one writes that phrase into the
 * slot, swapping with the phrase's previous slot if it had one. render and mouseClicked both
 * refresh the virtual canvas and layout and repeat the same popup and button geometry, so hit
 * areas line up with what was drawn. The config arrays are changed in place and a
 * MetkiConfigScreen parent is told of each change.
 */
package never.metki.metki.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.config.layout.VirtualCanvas;

public class QuickPhrasesScreen extends Screen {
    private static final ResourceLocation BUTTON_SPRITE = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation BUTTON_HIGHLIGHTED_SPRITE = ResourceLocation.withDefaultNamespace("widget/button_highlighted");
    private static final ResourceLocation BUTTON_DISABLED_SPRITE = ResourceLocation.withDefaultNamespace("widget/button_disabled");
    private final Screen parent;
    private final MetkiConfig cfg;
    /**
     * Maps real screen pixels to a virtual canvas scaled by cfg.settingsUiScale; every layout
     * coordinate in this class is in canvas units.
     */
    private final VirtualCanvas canvas = new VirtualCanvas();

    private static final int POOL_SIZE = 8;
    /**
     * SLOTS is both the number of type columns and the number of slot buttons in the picker; TYPES
     * and TYPE_COLORS are indexed by column.
     */
    private static final int SLOTS = 3;
    private static final String[] TYPES = {"look", "alert", "danger"};
    private static final int[] TYPE_COLORS = {0xFF55AAFF, 0xFFFFCC00, 0xFFCC0000};

    private int columnWidth;
    private int startX;
    private int startY;
    private int rowHeight = 22;
    private int headerHeight = 24;

    /**
     * Both are -1 while no picker is open; otherwise they hold the column and phrase row the
     * picker is assigning.
     */
    private int pickerCol = -1;
    private int pickerPhrase = -1;

    /**
     * The popup's x comes from its column's centre when drawn; pickerY sets its top edge before
     * clamping.
     */
    private int pickerX;
    private int pickerY;

    public QuickPhrasesScreen(Screen parent, MetkiConfig cfg) {
        super(Component.literal(MetkiConfigScreen.translateKey("metki.config.option.quick_phrases")));
        this.parent = parent;
        this.cfg = cfg;
    }

    @Override
    protected void init() {
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        updateLayout();
    }

    private void updateLayout() {
        // Width is a third of the canvas minus 80, clamped to 120 to 180: a 500-wide canvas gives
        // 140, and startX centres three columns plus two 10-unit gaps, (500 - 440) / 2 = 30.
        columnWidth = Math.min(180, Math.max(120, (canvas.width() - 80) / 3));
        startX = (canvas.width() - (columnWidth * 3 + 20)) / 2;

        int contentHeight = headerHeight + (rowHeight * POOL_SIZE);
        // contentHeight is 24 + 22 * 8 = 200; on a 300-high canvas centring gives 50, raised to 70
        // so rows stay below the title at 32 and subtitle at 46.
        startY = Math.max(70, (canvas.height() - contentHeight) / 2);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        this.renderBackground(g, mouseX, mouseY, delta);
        // Refreshed every frame so a changed window size or settingsUiScale applies without
        // re-running init.
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        updateLayout();

        // Mouse coordinates are converted to canvas units so hover tests match the translated and
        // scaled pose below.
        int canvasMouseX = (int)Math.round(canvas.toCanvasX(mouseX));
        int canvasMouseY = (int)Math.round(canvas.toCanvasY(mouseY));

        g.pose().pushPose();
        g.pose().translate(canvas.x(), canvas.y(), 0.0f);
        g.pose().scale(canvas.scale(), canvas.scale(), 1.0f);

        g.drawCenteredString(this.font, MetkiConfigScreen.translateKey("metki.config.option.quick_phrases"), canvas.width() / 2, 32, 0xFFFFFFFF);
        String subtitle = pickerCol >= 0 ? "§e" + MetkiConfigScreen.translateKey("metki.quickchat.select_slot") : "§7" + MetkiConfigScreen.translateKey("metki.quickchat.subtitle");
        g.drawCenteredString(this.font, subtitle, canvas.width() / 2, 46, 0xFF888888);

        // These are the config's own arrays, so assignments made through allSlots in mouseClicked
        // change cfg directly.
        int[][] allSlots = {cfg.lookPhrases, cfg.alertPhrases, cfg.dangerPhrases};

        for (int col = 0; col < SLOTS; col++) {
            int colX = startX + col * (columnWidth + 10);
            int colCenterX = colX + columnWidth / 2;

            String headerKey = "metki.ping.type." + TYPES[col];
            g.drawCenteredString(this.font, MetkiConfigScreen.translateKey(headerKey), colCenterX, startY, TYPE_COLORS[col]);

            int lineY = startY + 14;
            // The divider fades in and out over gradientW units at each end with peak alpha 0x66;
            // with columnWidth 140, gradientW is 20 and px 10 gets alpha 0.5, so a = 51, while px
            // 0 gets zero alpha and is skipped.
            int baseRGB = TYPE_COLORS[col] & 0x00FFFFFF;
            int gradientW = Math.min(20, columnWidth / 4);
            for (int px = 0; px < columnWidth; px++) {
                float alpha;
                if (px < gradientW) alpha = (float)px / gradientW;
                else if (px > columnWidth - gradientW) alpha = (float)(columnWidth - px) / gradientW;
                else alpha = 1.0f;

                int a = (int)(0x66 * alpha);
                if (a > 0) g.fill(colX + px, lineY, colX + px + 1, lineY + 1, (a << 24) | baseRGB);
            }

            for (int i = 0; i < POOL_SIZE; i++) {
                int phraseY = startY + headerHeight + i * rowHeight;
                // A phrase is active when any slot holds its index; active rows get the disabled
                // sprite and a slot-number prefix but can still be clicked to reassign.
                boolean isActive = isSlotActive(allSlots[col], i);
                boolean isSelected = pickerCol == col && pickerPhrase == i;

                boolean hovered = canvasMouseX >= colX && canvasMouseX <= colX + columnWidth &&
                        canvasMouseY >= phraseY && canvasMouseY <= phraseY + rowHeight - 2;

                String key = "metki.quickchat." + TYPES[col] + "." + i;
                String phrase = MetkiConfigScreen.translateKey(key);

                int rowH = rowHeight - 2;
                if (isActive) {
                    drawAssignedPhrase(g, colX, phraseY, columnWidth, rowH);
                } else {
                    ResourceLocation sprite = (isSelected || hovered) ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE;
                    g.blitSprite(sprite, colX, phraseY, columnWidth, rowH);
                }

                // Centres 8-unit text in the 20-unit row: (20 - 8) / 2 = 6.
                int phraseTextY = phraseY + (rowHeight - 2 - 8) / 2;

                String slotPrefix = "";
                if (isActive) {
                    int slotNum = getSlotNumber(allSlots[col], i);
                    slotPrefix = (slotNum + 1) + ". ";
                }

                int textX = colX + 6;
                int prefixWidth = this.font.width(slotPrefix);
                // Leaves 6 units of padding on each side plus the prefix width; longer phrases are
                // cut short enough that the appended "..." still fits.
                int maxPhraseWidth = columnWidth - (textX - colX) - 6 - prefixWidth;

                if (this.font.width(phrase) > maxPhraseWidth) {
                    phrase = this.font.plainSubstrByWidth(phrase, maxPhraseWidth - this.font.width("...")) + "...";
                }

                int phraseColor = (hovered || isSelected) ? 0xFFFFFFA0 : 0xFFFFFFFF;
                if (isActive) {
                    g.drawString(this.font, slotPrefix, textX, phraseTextY, TYPE_COLORS[col], true);
                }
                g.drawString(this.font, phrase, textX + prefixWidth, phraseTextY, phraseColor, true);
            }
        }

        if (pickerCol >= 0) {
            g.pose().pushPose();
            // Moving 200 along z draws the popup above the phrase rows.
            g.pose().translate(0.0f, 0.0f, 200.0f);

            // This popup geometry and clamping is repeated in mouseClicked and must stay identical
            // for clicks to hit the drawn buttons.
            int popW = 70;
            int popH = 24;
            int colX = startX + pickerCol * (columnWidth + 10);
            int popX = colX + (columnWidth - popW) / 2;
            int popY = pickerY;

            // Keeps the popup inside the canvas with a 2-unit margin.
            if (popX + popW > canvas.width()) popX = canvas.width() - popW - 2;
            if (popX < 0) popX = 2;
            if (popY + popH > canvas.height()) popY = canvas.height() - popH - 2;
            if (popY < 0) popY = 2;

            g.fill(popX - 2, popY - 2, popX + popW + 2, popY + popH + 2, 0xCC000000);
            g.fill(popX - 1, popY - 1, popX + popW + 1, popY + popH + 1, 0xFF444444);
            g.fill(popX, popY, popX + popW, popY + popH, 0xFF1A1A1A);

            int btnSize = 20;
            int gap = 3;
            // Three 20-unit buttons with two 3-unit gaps span 66 units, leaving 2 units each side
            // in the 70-wide popup.
            int totalBtnsW = btnSize * SLOTS + gap * 2;
            int bx = popX + (popW - totalBtnsW) / 2;

            for (int s = 0; s < SLOTS; s++) {
                int sbx = bx + s * (btnSize + gap);
                boolean sHov = canvasMouseX >= sbx && canvasMouseX <= sbx + btnSize && canvasMouseY >= popY + 2 && canvasMouseY <= popY + 2 + btnSize;
                g.blitSprite(sHov ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE, sbx, popY + 2, btnSize, btnSize);
                g.drawCenteredString(this.font, String.valueOf(s + 1), sbx + btnSize / 2, popY + 2 + (btnSize - 8) / 2, sHov ? 0xFFFFFFA0 : TYPE_COLORS[pickerCol]);
            }

            g.pose().popPose();
        }

        int btnW = 100;
        int btnH = 20;
        int btnX = (canvas.width() - btnW) / 2;
        // The Done button sits 42 units above the canvas bottom; its hit box is repeated in
        // mouseClicked.
        int btnY = canvas.height() - 42;
        boolean btnHov = canvasMouseX >= btnX && canvasMouseX <= btnX + btnW && canvasMouseY >= btnY && canvasMouseY <= btnY + btnH;
        g.blitSprite(btnHov ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE, btnX, btnY, btnW, btnH);
        g.drawCenteredString(this.font, MetkiConfigScreen.translateKey("metki.config.button.done"), btnX + btnW / 2, btnY + (btnH - 8) / 2, 0xFFE0E0E0);

        g.pose().popPose();
    }

    private void drawAssignedPhrase(GuiGraphics g, int x, int y, int w, int h) {
        g.blitSprite(BUTTON_DISABLED_SPRITE, x, y, w, h);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the base screen.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        // Refreshed before hit testing so clicks use the same geometry as the drawn frame.
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        updateLayout();

        int canvasMouseX = (int)Math.round(canvas.toCanvasX(mouseX));
        int canvasMouseY = (int)Math.round(canvas.toCanvasY(mouseY));
        int[][] allSlots = {cfg.lookPhrases, cfg.alertPhrases, cfg.dangerPhrases};

        // While the picker is open every left click is consumed: a slot button assigns, anything
        // else only closes the picker.
        if (pickerCol >= 0) {
            int popW = 70;
            int popH = 24;
            int colX = startX + pickerCol * (columnWidth + 10);
            int popX = colX + (columnWidth - popW) / 2;
            int popY = pickerY;

            if (popX + popW > canvas.width()) popX = canvas.width() - popW - 2;
            if (popX < 0) popX = 2;
            if (popY + popH > canvas.height()) popY = canvas.height() - popH - 2;
            if (popY < 0) popY = 2;

            int btnSize = 20;
            int gap = 3;
            int totalBtnsW = btnSize * SLOTS + gap * 2;
            int bx = popX + (popW - totalBtnsW) / 2;

            for (int s = 0; s < SLOTS; s++) {
                int sbx = bx + s * (btnSize + gap);
                if (canvasMouseX >= sbx && canvasMouseX <= sbx + btnSize && canvasMouseY >= popY + 2 && canvasMouseY <= popY + 2 + btnSize) {
                    // Example: slots [2, 5, 7], phrase 7 picked (previousSlot 2) and slot 0
                    // chosen: displaced is 2, slot 0 becomes 7 and slot 2 becomes 2, giving [7, 5,
                    // 2]. A phrase with no slot simply pushes the displaced one out.
                    int previousSlot = getSlotNumber(allSlots[pickerCol], pickerPhrase);
                    int displacedPhrase = allSlots[pickerCol][s];
                    allSlots[pickerCol][s] = pickerPhrase;

                    // If the phrase already had a slot, the displaced phrase takes its old place
                    if (previousSlot >= 0 && previousSlot != s) {
                        allSlots[pickerCol][previousSlot] = displacedPhrase;
                    }

                    pickerCol = -1;
                    pickerPhrase = -1;
                    // Tells a MetkiConfigScreen parent its working copy changed.
                    notifyParentChanged();
                    playClick();
                    return true;
                }
            }
            pickerCol = -1;
            pickerPhrase = -1;
            return true;
        }

        for (int col = 0; col < SLOTS; col++) {
            int colX = startX + col * (columnWidth + 10);
            for (int i = 0; i < POOL_SIZE; i++) {
                int phraseY = startY + headerHeight + i * rowHeight;
                if (canvasMouseX >= colX && canvasMouseX <= colX + columnWidth && canvasMouseY >= phraseY && canvasMouseY <= phraseY + rowHeight - 2) {
                    pickerCol = col;
                    pickerPhrase = i;
                    pickerX = canvasMouseX;
                    // The popup is 24 units high, so placing its top 24 units above the click puts
                    // it just over the cursor, before clamping at render.
                    pickerY = canvasMouseY - 24;
                    playClick();
                    return true;
                }
            }
        }

        int btnW = 100;
        int btnH = 20;
        int btnX = (canvas.width() - btnW) / 2;
        int btnY = canvas.height() - 42;
        if (canvasMouseX >= btnX && canvasMouseX <= btnX + btnW && canvasMouseY >= btnY && canvasMouseY <= btnY + btnH) {
            playClick();
            this.minecraft.setScreen(parent);
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void notifyParentChanged() {
        if (parent instanceof MetkiConfigScreen settings) {
            settings.onWorkingCopyChanged(true);
        }
    }

    private boolean isSlotActive(int[] slots, int phraseIndex) {
        for (int s : slots) if (s == phraseIndex) return true;
        return false;
    }

    /**
     * Returns the first slot holding the phrase, or -1 when none does; isSlotActive does the same
     * scan as a yes or no.
     */
    private int getSlotNumber(int[] slots, int phraseIndex) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == phraseIndex) return i;
        }
        return -1;
    }

    private void playClick() {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Escape returns to the parent screen instead of closing every screen.
     */
    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }
}
