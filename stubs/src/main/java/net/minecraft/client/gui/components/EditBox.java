// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** A one-line text field: typing, Backspace/Delete, arrows, Home/End while focused; the responder hears every change. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange();
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange();
    }

    public String getValue() {
        return value;
    }

    /** Inserts at the cursor, cut to the room left under the maximum length. */
    public void insertText(String text) {
        String s = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (s.isEmpty()) return;
        // Inserts at the cursor only; the real box replaces the selected text and strips
        // disallowed characters first.
        value = value.substring(0, cursorPos) + s + value.substring(cursorPos);
        cursorPos += s.length();
        onValueChange();
    }

    private void delete(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) return;
        value = value.substring(0, from) + value.substring(to);
        cursorPos = from;
        onValueChange();
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only these six keys work here; the real box also has selection, Ctrl shortcuts,
        // clipboard and word deletion.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> delete(cursorPos - 1, cursorPos);
            case GLFW.GLFW_KEY_DELETE -> delete(cursorPos, cursorPos + 1);
            case GLFW.GLFW_KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> cursorPos = 0;
            case GLFW.GLFW_KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insertText(String.valueOf(c));
        return true;
    }

    /** Puts the cursor under the click. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        // Measured from the start of the value, since this box never scrolls; the real one counts
        // from its scrolled display position.
        cursorPos = font.plainSubstrByWidth(value, (int) mouseX - getX() - (bordered ? 4 : 0)).length();
    }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) super.setFocused(focused);
    }

    /** Draws the frame (when bordered) and the value, or the hint while empty and unfocused. */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int tx = bordered ? getX() + 4 : getX();
        int ty = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.drawString(font, hint, tx, ty, 0xFF808080, true);
        } else {
            // Draws the whole value with no cursor and no cut to the box width, unlike the real
            // box.
            g.drawString(font, value, tx, ty, active ? textColor : textColorUneditable, true);
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorUneditable(int color) {
        textColorUneditable = color;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }
}
