/*
 * A modal color picker that returns to a MetkiConfigScreen parent. It dims the screen and draws a
 * panel with a preview square, a hex text box, a saturation bar, a grid of fixed swatches, and
 * hand-drawn Cancel and Done buttons. Swatch clicks, saturation drags and hex typing all write
 * selectedColor, which is kept at full alpha, and they keep validHex in step. init computes every
 * layout field, and render and mouseClicked both reuse them to draw and hit-test the same
 * rectangles. Done or Enter passes the color to the consumer and returns to the parent; Cancel,
 * Escape and onClose return without calling it.
 */
package never.metki.metki.client;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import never.metki.metki.client.render.PingRenderUtils;

import org.lwjgl.glfw.GLFW;

public final class ColorPaletteScreen extends Screen {
    /**
     * Vanilla button sprites; drawButton uses the highlighted one only when a button is both
     * hovered and enabled.
     */
    private static final ResourceLocation BUTTON = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation BUTTON_HOVERED = ResourceLocation.withDefaultNamespace("widget/button_highlighted");
    private static final int COLUMNS = 10;

    /**
     * Plain RGB values without alpha, laid out row by row in COLUMNS columns; render marks a
     * swatch as selected by comparing against the low 24 bits of selectedColor.
     */
    private static final int[] COLORS = {
            0xffffff, 0xe6e6e6, 0xc6c6c6, 0xa0a0a0, 0x7a7a7a, 0x565656, 0x3a3a3a, 0x28282a,
            0x18181b, 0x080809, 0xffb0b0, 0xffb4d5, 0xffd0a3, 0xffe58f, 0xe4f58b, 0xa7e9a8,
            0x94e4da, 0x9ad9ff, 0xafc3ff, 0xd0b1ff, 0xff5555, 0xff5fa2, 0xff8a3d, 0xffc857,
            0xb7d94c, 0x55c96b, 0x41c7b4, 0x4bc6ff, 0x5b7cfa, 0xa66bff, 0xc93636, 0xc83e78,
            0xc65d25, 0xc4952f, 0x799b2e, 0x2c8b45, 0x278c81, 0x2d8dbd, 0x3856b8, 0x7540b7,
            0x7a2222, 0x782747, 0x783a1d, 0x75591f, 0x465d20, 0x20562f, 0x1d5852, 0x23546f,
            0x29376e, 0x4a2c70
    };

    private final MetkiConfigScreen parent;
    private final String labelKey;
    /**
     * Kept so onClose can put selectedColor back.
     */
    private final int originalColor;
    private final IntConsumer consumer;
    private EditBox hexInput;
    private int selectedColor;
    private boolean validHex = true;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int swatchSize;
    private int paletteX;
    private int paletteY;
    private int saturationX;
    private int saturationY;
    private int saturationWidth;
    /**
     * Set by a left press on the saturation bar and cleared on left release; while set,
     * mouseDragged keeps rewriting the color.
     */
    private boolean draggingSaturation;
    /**
     * Hue captured at the start of a drag, so the hue is not lost when saturation reaches 0.
     */
    private float dragHue;

    public ColorPaletteScreen(MetkiConfigScreen parent, String labelKey, int color, IntConsumer consumer) {
        super(Component.literal("Color Palette"));
        this.parent = parent;
        this.labelKey = labelKey;
        // Any alpha the caller passes is replaced, e.g. 0x12345678 becomes 0xff345678.
        this.originalColor = 0xff000000 | (color & 0xffffff);
        this.selectedColor = this.originalColor;
        this.consumer = consumer;
    }

    @Override
    protected void init() {
        // The panel is at most 350 by 250 and shrinks to leave a 12-pixel margin on each side of
        // smaller windows.
        panelWidth = Math.min(350, width - 24);
        panelHeight = Math.min(250, height - 24);
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        // Ceiling division, so a partly filled last row still counts: 50 colors in 10 columns give
        // 5 rows.
        int rows = (COLORS.length + COLUMNS - 1) / COLUMNS;
        int widthLimitedSize = (panelWidth - 42) / COLUMNS - 3;
        int heightLimitedSize = (panelHeight - 110 - (rows - 1) * 3) / rows;
        // On a large window: (350 - 42) / 10 - 3 = 27 and (250 - 110 - 12) / 5 = 25, so the
        // smaller value, 25, is clamped to the 24 maximum; very small windows still get at least
        // 10.
        swatchSize = Math.max(10, Math.min(24, Math.min(widthLimitedSize, heightLimitedSize)));
        // The extra 27 pixels are the nine 3-pixel gaps between ten columns, so the grid can be
        // centred in the panel.
        int paletteWidth = COLUMNS * swatchSize + 27;
        paletteX = panelX + (panelWidth - paletteWidth) / 2;
        paletteY = panelY + 73;

        int inputWidth = 112;
        hexInput = new EditBox(font, panelX + panelWidth - inputWidth - 18, panelY + 27, inputWidth, 18, Component.literal("#RRGGBB"));
        // Seven characters fit a '#' followed by six hex digits.
        hexInput.setMaxLength(7);
        hexInput.setValue(format(selectedColor));
        hexInput.setResponder(this::readHex);
        addRenderableWidget(hexInput);

        String saturationLabel = MetkiConfigScreen.translateKey("metki.config.color.saturation", parent.getWorkingLanguage());
        saturationX = panelX + 19 + font.width(saturationLabel) + 10;
        saturationY = panelY + 53;
        // The bar begins 10 pixels after its translated label and fills the rest of the panel row,
        // but is never narrower than 48 pixels.
        saturationWidth = Math.max(48, panelX + panelWidth - 19 - saturationX);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Intentionally empty; render draws its own overlay.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // This overlay replaces the background that renderBackground leaves undrawn.
        graphics.fill(0, 0, width, height, 0xb8000000);
        graphics.fill(panelX - 2, panelY - 2, panelX + panelWidth + 2, panelY + panelHeight + 2, 0xff080808);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, parent.themePanelColor());
        graphics.renderOutline(panelX, panelY, panelWidth, panelHeight, parent.themeBorderColor());

        String title = MetkiConfigScreen.translateKey(labelKey, parent.getWorkingLanguage());
        String paletteTitle = MetkiConfigScreen.translateKey("metki.config.color.palette", parent.getWorkingLanguage());
        graphics.drawString(font, "§l" + paletteTitle, panelX + 15, panelY + 10, parent.themeAccentColor(), true);
        graphics.drawString(font, title, panelX + 15, panelY + 29, 0xffe5e5e5, true);

        // The preview square sits just left of the hex box, so its position follows the box.
        int previewX = hexInput.getX() - 24;
        graphics.fill(previewX, panelY + 26, previewX + 20, panelY + 47, 0xff050505);
        graphics.fill(previewX + 2, panelY + 28, previewX + 18, panelY + 45, selectedColor);

        String saturationLabel = MetkiConfigScreen.translateKey("metki.config.color.saturation", parent.getWorkingLanguage());
        graphics.drawString(font, saturationLabel, panelX + 15, panelY + 54, 0xffc8c8c8, false);
        drawSaturationBar(graphics);

        // Position math must match mouseClicked, or clicks would land on a different swatch than
        // the one drawn.
        for (int index = 0; index < COLORS.length; index++) {
            int column = index % COLUMNS;
            int row = index / COLUMNS;
            int x = paletteX + column * (swatchSize + 3);
            int y = paletteY + row * (swatchSize + 3);
            int color = 0xff000000 | COLORS[index];
            boolean hovered = inside(mouseX, mouseY, x, y, swatchSize, swatchSize);
            boolean selected = (selectedColor & 0xffffff) == COLORS[index];
            // The border shows the accent color for the selected swatch, white for the hovered
            // one, and near-black otherwise.
            graphics.fill(x - 2, y - 2, x + swatchSize + 2, y + swatchSize + 2, selected ? parent.themeAccentColor() : hovered ? 0xffffffff : 0xff090909);
            graphics.fill(x, y, x + swatchSize, y + swatchSize, color);
        }

        int buttonY = panelY + panelHeight - 30;
        // 39 pixels are the two 15-pixel side margins plus a 9-pixel gap, which is why the second
        // button starts at panelX + 24 + buttonWidth.
        int buttonWidth = (panelWidth - 39) / 2;
        drawButton(graphics, panelX + 15, buttonY, buttonWidth, 20,
                MetkiConfigScreen.translateKey("metki.config.button.cancel", parent.getWorkingLanguage()),
                inside(mouseX, mouseY, panelX + 15, buttonY, buttonWidth, 20),
                true);
        drawButton(graphics, panelX + 24 + buttonWidth, buttonY, buttonWidth, 20,
                MetkiConfigScreen.translateKey("metki.config.button.done", parent.getWorkingLanguage()),
                inside(mouseX, mouseY, panelX + 24 + buttonWidth, buttonY, buttonWidth, 20),
                validHex);
        // Widgets are drawn after the custom panel so the hex box appears on top of it; the red
        // invalid outline is then drawn around the box.
        super.render(graphics, mouseX, mouseY, delta);
        if (!validHex) {
            graphics.renderOutline(hexInput.getX() - 1, hexInput.getY() - 1, hexInput.getWidth() + 2, hexInput.getHeight() + 2, 0xffff5555);
        }
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int width, int height, String text, boolean hovered, boolean enabled) {
        ResourceLocation sprite = hovered && enabled ? BUTTON_HOVERED : BUTTON;
        graphics.blitSprite(sprite, x, y, width, height);
        int color = !enabled ? 0xff777777 : hovered ? parent.themeAccentColor() : 0xffe0e0e0;
        graphics.drawCenteredString(font, text, x + width / 2, y + 6, color);
    }

    /**
     * Accepts an optional leading '#' and then exactly six characters, e.g. "#ff8800" gives
     * 0xffff8800. On any other length or a parse failure, only validHex is cleared and the last
     * good color stays selected.
     */
    private void readHex(String text) {
        String raw = text.startsWith("#") ? text.substring(1) : text;
        if (raw.length() != 6) {
            validHex = false;
            return;
        }
        try {
            selectedColor = 0xff000000 | Integer.parseInt(raw, 16);
            validHex = true;
        } catch (NumberFormatException ignored) {
            validHex = false;
        }
    }

    /**
     * Masks to RGB, forces full alpha, marks the input valid and rewrites the hex box so the text
     * matches the chosen color.
     */
    private void choose(int color) {
        selectedColor = 0xff000000 | (color & 0xffffff);
        validHex = true;
        hexInput.setValue(format(selectedColor));
    }

    private void applyAndClose() {
        // Done does nothing while the hex text is invalid.
        if (!validHex) return;
        consumer.accept(selectedColor);
        minecraft.setScreen(parent);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button drives the picker; other buttons go straight to the default widget
        // handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        // The hit area is padded 2 pixels left and right and runs from 3 pixels above the bar to
        // 13 pixels below its top, so the marker is easy to grab.
        if (inside(mouseX, mouseY, saturationX - 2, saturationY - 3, saturationWidth + 4, 16)) {
            draggingSaturation = true;
            dragHue = rgbToHsb(selectedColor)[0];
            updateSaturation(mouseX);
            return true;
        }
        for (int index = 0; index < COLORS.length; index++) {
            int x = paletteX + (index % COLUMNS) * (swatchSize + 3);
            int y = paletteY + (index / COLUMNS) * (swatchSize + 3);
            if (inside(mouseX, mouseY, x, y, swatchSize, swatchSize)) {
                choose(COLORS[index]);
                return true;
            }
        }
        // Cancel returns to the parent without calling the consumer.
        int buttonY = panelY + panelHeight - 30;
        int buttonWidth = (panelWidth - 39) / 2;
        if (inside(mouseX, mouseY, panelX + 15, buttonY, buttonWidth, 20)) {
            minecraft.setScreen(parent);
            return true;
        }
        if (inside(mouseX, mouseY, panelX + 24 + buttonWidth, buttonY, buttonWidth, 20)) {
            applyAndClose();
            return true;
        }
        // Clicks outside the custom regions reach the widgets, which is how the hex box gets
        // focus.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingSaturation) {
            updateSaturation(mouseX);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A left release anywhere ends the drag, even off the bar.
        if (button == 0 && draggingSaturation) {
            draggingSaturation = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.setScreen(parent);
            return true;
        }
        // Enter with invalid text is not consumed and goes on to the default key handling.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && validHex) {
            applyAndClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Restores the starting color and returns without calling the consumer.
        selectedColor = originalColor;
        minecraft.setScreen(parent);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Edges are inclusive, so the hit area reaches one pixel past the right and bottom of the
        // drawn fill.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private static String format(int color) {
        // Drops alpha and pads to six uppercase digits, e.g. 0xffff8800 becomes "#FF8800".
        return String.format("#%06X", color & 0xffffff);
    }

    private void drawSaturationBar(GuiGraphics graphics) {
        float[] hsb = rgbToHsb(selectedColor);
        // Draws one-pixel columns whose saturation runs from 0 at the left edge to 1 at the right,
        // keeping the current hue and brightness; a 1-pixel bar is drawn fully grey.
        for (int offset = 0; offset < saturationWidth; offset++) {
            float saturation = saturationWidth <= 1 ? 0f : (float) offset / (float) (saturationWidth - 1);
            int color = 0xff000000 | PingRenderUtils.hsbToRgb(hsb[0], saturation, hsb[2]);
            graphics.fill(saturationX + offset, saturationY, saturationX + offset + 1, saturationY + 10, color);
        }
        graphics.renderOutline(saturationX - 1, saturationY - 1, saturationWidth + 2, 12, 0xff080808);
        // The marker uses the inverse of the column mapping, so a saturation of 0.5 on a 101-pixel
        // bar sits at offset 50.
        int markerX = saturationX + Math.round(hsb[1] * Math.max(0, saturationWidth - 1));
        graphics.fill(markerX - 1, saturationY - 2, markerX + 2, saturationY + 12, 0xff050505);
        graphics.fill(markerX, saturationY - 1, markerX + 1, saturationY + 11, 0xffffffff);
    }

    private void updateSaturation(double mouseX) {
        // Inverse of the bar mapping: with saturationX 200 and width 101, mouseX 250 gives 0.5;
        // the clamp pins drags past either end to 0 or 1.
        float saturation = (float) ((mouseX - saturationX) / Math.max(1, saturationWidth - 1));
        saturation = Math.max(0f, Math.min(1f, saturation));
        float[] hsb = rgbToHsb(selectedColor);
        // Hue and brightness are kept and only saturation changes. The hue is taken when the drag
        // starts, so passing through grey keeps it; a grey has hue 0 and tints toward hue 0.
        choose(PingRenderUtils.hsbToRgb(dragHue, saturation, hsb[2]));
    }

    /**
     * Returns hue, saturation and brightness, each in 0..1. Brightness is the largest channel and
     * saturation is (max - min) / max. Hue is found within six 60-degree sectors and then divided
     * by 6. For 0xff8800, red 1 and green about 0.533 give a hue of about 0.089.
     */
    private static float[] rgbToHsb(int color) {
        float red = ((color >> 16) & 255) / 255.0f;
        float green = ((color >> 8) & 255) / 255.0f;
        float blue = (color & 255) / 255.0f;
        float max = Math.max(red, Math.max(green, blue));
        float min = Math.min(red, Math.min(green, blue));
        float delta = max - min;
        float hue = 0f;
        // Near-grey colors have no usable hue, so they keep hue 0.
        if (delta > 0.0001f) {
            // Java's % keeps the sign, so this can be negative; it is wrapped back into 0..1 below.
            if (max == red) hue = ((green - blue) / delta) % 6f;
            else if (max == green) hue = ((blue - red) / delta) + 2f;
            else hue = ((red - green) / delta) + 4f;
            hue /= 6f;
            if (hue < 0f) hue += 1f;
        }
        // Black would divide by zero, so its saturation is set to 0.
        float saturation = max <= 0.0001f ? 0f : delta / max;
        return new float[] { hue, saturation, max };
    }
}
