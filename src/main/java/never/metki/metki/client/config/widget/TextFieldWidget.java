/*
 * The inline editor is a small state machine built from editing, invalid and buffer. A press
 * inside the box copies the current value into buffer and opens editing. After that, charTyped and
 * keyPressed change only buffer, and apply passes it to the setter: on every change for a live
 * row, otherwise on Enter. While editing, render shows buffer; otherwise it shows the getter's
 * value. Escape, reset and a press outside the widget all close the editor.
 */
package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

import org.lwjgl.glfw.GLFW;

/**
 * A text row edited inline, with an optional 20 px ">" button that runs action on the shown text.
 * A live row writes on every keystroke, any other row on Enter; a setter that throws marks the
 * text invalid and keeps the editor open.
 */
public class TextFieldWidget extends ConfigWidget {
    /**
     * The action button sits at the right end of the widget area, and boxW leaves room for it plus
     * a 2 px gap. For example, with ww 100 the box is 78 px wide and the button spans wx+80 to
     * wx+100.
     */
    private static final int ACTION_W = 20;
    private final Function<MetkiConfig, String> getter;
    private final BiConsumer<MetkiConfig, String> setter;
    private final String defaultValue;
    private final boolean live;
    private final Consumer<String> action;
    /**
     * Editing stays true from a press in the box until a successful Enter, Escape, reset or a
     * press outside the widget.
     */
    private boolean editing;
    /**
     * A setter that threw sets this; it is cleared by a later successful apply, a new press in the
     * box, Escape or reset.
     */
    private boolean invalid;
    /**
     * This is refilled from the getter on every press in the box, so edits not yet applied are
     * lost when the box is pressed again.
     */
    private String buffer = "";

    public TextFieldWidget(MetkiConfigScreen screen, String labelKey, Function<MetkiConfig, String> getter,
                           BiConsumer<MetkiConfig, String> setter, String defaultValue, boolean live, Consumer<String> action) {
        super(screen, labelKey, -1, null);
        this.getter = getter;
        this.setter = setter;
        this.defaultValue = defaultValue;
        this.live = live;
        this.action = action;
    }

    private int boxW(ScreenLayout L) {
        return action == null ? L.ww() : L.ww() - ACTION_W - 2;
    }

    @Override
    public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll, int mx, int my, boolean hovered, boolean drag) {
        boolean rowH = hovered && mx >= L.rx() && mx <= L.rx() + L.rw() && my + scroll >= y && my + scroll <= y + L.rh();
        screen.drawOptionRow(g, L.rx(), y, L.rw(), L.rh(), MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage()), rowH, isChild, icon);
        int boxW = boxW(L);
        // Red for invalid text takes priority over the accent colour used while editing.
        int border = invalid ? 0xFFFF5555 : editing ? screen.themeAccentColor() : screen.themeBorderColor();
        g.fill(L.wx(), y + 2, L.wx() + boxW, y + 2 + L.wh(), 0xFF090909);
        g.renderOutline(L.wx(), y + 2, boxW, L.wh(), border);
        Font font = Minecraft.getInstance().font;
        // While editing, the end of the text stays in view, next to the caret.
        String fitted = editing ? font.plainSubstrByWidth(buffer, Math.max(8, boxW - 10), true)
                : font.plainSubstrByWidth(getter.apply(cfg), Math.max(8, boxW - 10));
        // The 8 px glyph height is centred in the box; with wh 20 the text sits at y + 8.
        int textY = y + 2 + (L.wh() - 8) / 2;
        g.drawString(font, fitted, L.wx() + 5, textY, invalid ? 0xFFFF7777 : 0xFFE0E0E0, true);
        // The caret blinks on a 900 ms cycle, like the color widget's.
        if (editing && System.currentTimeMillis() / 450L % 2L == 0L) {
            int caretX = L.wx() + 6 + font.width(fitted);
            g.fill(caretX, textY - 1, caretX + 1, textY + 9, 0xFFFFFFFF);
        }
        if (action != null) {
            int bx = L.wx() + L.ww() - ACTION_W;
            boolean btnH = rowH && mx >= bx && my + scroll >= y + 2 && my + scroll <= y + 2 + L.wh();
            screen.drawVanillaButton(g, bx, y + 2, ACTION_W, L.wh(), ">", btnH, true);
        }
    }

    @Override
    public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) {
        ScreenLayout L = screen.getLayout();
        // A click outside the widget box closes the editor without applying the buffer.
        if (!isEnabled(cfg) || mx < L.wx() || mx > L.wx() + L.ww() || my + scroll < y + 2 || my + scroll > y + 2 + L.wh()) {
            editing = false;
            return false;
        }
        // Presses on the box itself open the editor. Presses between the box end and the widget
        // end fall through to the action button.
        if (mx <= L.wx() + boxW(L)) {
            editing = true;
            invalid = false;
            buffer = getter.apply(cfg);
            return true;
        }
        if (action != null) {
            // While editing, the action gets the buffer even if it has not been applied, so it
            // acts on the text as the user sees it.
            action.accept(editing ? buffer : getter.apply(cfg));
            return true;
        }
        return false;
    }

    /**
     * A RuntimeException from the setter is treated as rejected text. The buffer stays as typed,
     * so the user can correct it.
     */
    private void apply(MetkiConfig cfg) {
        try {
            setter.accept(cfg, buffer);
            invalid = false;
        } catch (RuntimeException e) {
            invalid = true;
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers, MetkiConfig cfg) {
        if (!editing) {
            return false;
        }
        // While editing, every key is consumed.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            apply(cfg);
            // Enter leaves the editor only when the setter accepted the text; rejected text keeps
            // the editor open.
            editing = invalid;
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape drops the buffer without applying it. On a live row, earlier keystrokes have
            // already been written.
            editing = false;
            invalid = false;
        } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !buffer.isEmpty()) {
            buffer = buffer.substring(0, buffer.length() - 1);
            if (live) apply(cfg);
        }
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers, MetkiConfig cfg) {
        if (!editing) {
            return false;
        }
        // Only characters from space upward are accepted, the section sign is excluded, and the
        // buffer is capped at 256 characters. Other characters are still consumed.
        if (character >= ' ' && character != '§' && buffer.length() < 256) {
            buffer += character;
            if (live) apply(cfg);
        }
        return true;
    }

    @Override
    public void drag(double mx, MetkiConfig cfg) {
    }

    @Override
    public void reset(MetkiConfig cfg) {
        setter.accept(cfg, defaultValue);
        // Closing the editor keeps a stale buffer from being shown or applied over the default
        // that was just written.
        editing = false;
        invalid = false;
    }
}
