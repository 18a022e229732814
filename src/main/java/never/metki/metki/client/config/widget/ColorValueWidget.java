/*
 * Edits an RGB color option in one row. A square swatch opens the screen's color palette, and next
 * to it a box shows the color as #RRGGBB and turns into a hex text field when clicked. Typed input
 * goes through charTyped and keyPressed into buffer, and Enter passes it to apply, which writes
 * through setter only when the text is well formed. The editing, invalid and buffer fields carry
 * this text-entry state between frames and events. Clicking outside the widget area or pressing
 * Escape drops it without writing.
 */
package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

import org.lwjgl.glfw.GLFW;

public final class ColorValueWidget extends ConfigWidget {
	private final Function<MetkiConfig, Integer> getter;
	private final BiConsumer<MetkiConfig, Integer> setter;
	private final int defaultValue;
	private boolean editing;
	private boolean invalid;
	private String buffer = "";

	public ColorValueWidget(MetkiConfigScreen screen, String labelKey, Function<MetkiConfig, Integer> getter,
							BiConsumer<MetkiConfig, Integer> setter, int defaultValue) {
		super(screen, labelKey, -1, null);
		this.getter = getter;
		this.setter = setter;
		this.defaultValue = defaultValue;
	}

	@Override
	public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll,
					   int mx, int my, boolean hovered, boolean drag) {
		boolean rowHover = hovered && mx >= L.rx() && mx <= L.rx() + L.rw()
			&& my + scroll >= y && my + scroll <= y + L.rh();
		screen.drawOptionRow(g, L.rx(), y, L.rw(), L.rh(), MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage()), rowHover, isChild, icon);

		// The swatch is 4 pixels shorter than the widget height but never under 12, so a height of
		// 20 gives a 16-pixel square. click repeats these sums, so both places must change
		// together.
		int swatch = Math.max(12, L.wh() - 4);
		int swatchX = L.wx() + 3;
		int swatchY = y + 4;
		g.fill(swatchX - 1, swatchY - 1, swatchX + swatch + 1, swatchY + swatch + 1, screen.themeBorderColor());
		// Only the low 24 bits are drawn and alpha is forced opaque, so a stored alpha never makes
		// the swatch see-through.
		g.fill(swatchX, swatchY, swatchX + swatch, swatchY + swatch, 0xFF000000 | (getter.apply(cfg) & 0xFFFFFF));

		int boxX = swatchX + swatch + 5;
		int boxW = L.wx() + L.ww() - boxX;
		boolean boxH = rowHover && mx >= boxX && mx <= boxX + boxW;
		if (editing) {
			drawInput(g, boxX, y + 2, boxW, L.wh());
		} else {
			screen.drawVanillaButton(g, boxX, y + 2, boxW, L.wh(), format(getter.apply(cfg)), boxH, true);
		}
	}

	@Override
	public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) {
		ScreenLayout L = screen.getLayout();
		int swatch = Math.max(12, L.wh() - 4);
		int swatchX = L.wx() + 3;
		int boxX = swatchX + swatch + 5;
		int boxW = L.wx() + L.ww() - boxX;
		// A click outside the widget area ends editing without calling apply, so unsaved typing is
		// lost.
		if (mx < L.wx() || mx > L.wx() + L.ww() || my + scroll < y + 2 || my + scroll > y + 2 + L.wh()) {
			editing = false;
			return false;
		}
		// Everything from the left edge of the widget area to the swatch's right edge opens the
		// palette. Clicks in the 5-pixel gap before the box match neither branch and return false,
		// leaving editing unchanged.
		if (mx <= swatchX + swatch) {
			editing = false;
			screen.openColorPalette(labelKey, getter, setter);
			return true;
		}
		if (mx >= boxX && mx <= boxX + boxW) {
			editing = true;
			invalid = false;
			// The buffer is seeded from the current color, so editing always begins with a valid
			// seven-character value.
			buffer = format(getter.apply(cfg));
			return true;
		}
		return false;
	}

	/**
	 * Accepts six hex digits with an optional leading '#'. For example, "#1A2B3C" becomes
	 * 0xFF1A2B3C. Input such as "#ABC", or seven digits typed without '#', fails the length check,
	 * sets invalid and keeps the field open for correction.
	 */
	private void apply(MetkiConfig cfg) {
		String value = buffer.startsWith("#") ? buffer.substring(1) : buffer;
		if (value.length() != 6) {
			invalid = true;
			return;
		}
		try {
			setter.accept(cfg, 0xFF000000 | Integer.parseInt(value, 16));
			editing = false;
			invalid = false;
		} catch (NumberFormatException ignored) {
			invalid = true;
		}
	}

	private void drawInput(GuiGraphics g, int x, int y, int width, int height) {
		int border = invalid ? 0xFFFF5555 : screen.themeAccentColor();
		g.fill(x, y, x + width, y + height, 0xFF090909);
		g.renderOutline(x, y, width, height, border);
		Font font = Minecraft.getInstance().font;
		String fitted = font.plainSubstrByWidth(buffer, Math.max(8, width - 12));
		int textY = y + (height - 8) / 2;
		g.drawString(font, fitted, x + 6, textY, invalid ? 0xFFFF7777 : 0xFFFFFFFF, true);
		// Integer division by 450 flips the caret on and off every 450 milliseconds.
		if (System.currentTimeMillis() / 450L % 2L == 0L) {
			int caretX = x + 7 + font.width(fitted);
			g.fill(caretX, textY - 1, caretX + 1, textY + 9, 0xFFFFFFFF);
		}
	}

	private static String format(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers, MetkiConfig cfg) {
		if (!editing) {
			return false;
		}
		// Escape throws the buffer away without writing. While editing, every key is consumed.
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			apply(cfg);
		} else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			editing = false;
			invalid = false;
		} else if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !buffer.isEmpty()) {
			buffer = buffer.substring(0, buffer.length() - 1);
			invalid = false;
		}
		return true;
	}

	@Override
	public boolean charTyped(char character, int modifiers, MetkiConfig cfg) {
		if (!editing) {
			return false;
		}
		// Seven characters leaves room for '#' plus six digits, and any further typing is
		// swallowed rather than passed on.
		if (buffer.length() >= 7) {
			return true;
		}
		if ((character >= '0' && character <= '9') || (character >= 'a' && character <= 'f')
			|| (character >= 'A' && character <= 'F') || (character == '#' && buffer.isEmpty())) {
			buffer += Character.toUpperCase(character);
			invalid = false;
		}
		return true;
	}

	@Override
	public void drag(double mx, MetkiConfig cfg) {
	}

	@Override
	public void reset(MetkiConfig cfg) {
		setter.accept(cfg, defaultValue);
		editing = false;
		invalid = false;
	}

	@Override
	public String valueText(MetkiConfig cfg) {
		return format(getter.apply(cfg));
	}

	@Override
	public String defaultValueText(MetkiConfig cfg) {
		return format(defaultValue);
	}
}
