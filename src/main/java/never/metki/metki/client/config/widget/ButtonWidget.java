/*
 * Draws a settings row with a label on the left and a clickable button in the widget area. When
 * the button is clicked while the row is enabled, it runs a callback on the live config. The
 * caption comes either from a fixed translation key or from a function of the config. One
 * constructor sets buttonTextKey and the other sets textGetter, leaving the unused one null, and
 * both render and valueText pick whichever is non-null.
 */
package never.metki.metki.client.config.widget;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class ButtonWidget extends ConfigWidget {
	private final String buttonTextKey;
	private final Function<MetkiConfig, String> textGetter;
	private final Consumer<MetkiConfig> clickCallback;

	public ButtonWidget(MetkiConfigScreen screen, String labelKey, String buttonTextKey, Consumer<MetkiConfig> clickCallback) {
		super(screen, labelKey, -1, null);
		this.buttonTextKey = buttonTextKey;
		this.textGetter = null;
		this.clickCallback = clickCallback;
	}
	public ButtonWidget(MetkiConfigScreen screen, String labelKey, Function<MetkiConfig, String> textGetter, Consumer<MetkiConfig> clickCallback) {
		super(screen, labelKey, -1, null);
		this.buttonTextKey = null;
		this.textGetter = textGetter;
		this.clickCallback = clickCallback;
	}
	@Override
	public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll, int mx, int my, boolean hovered, boolean drag) {
		// Mouse y is shifted by scroll so it can be compared with y, which is in scrolled content
		// coordinates. The button rectangle starts 2 pixels below the row top.
		boolean rowH = hovered && mx >= L.rx() && mx <= L.rx()+L.rw() && my+scroll >= y && my+scroll <= y+L.rh();
		boolean btnH = hovered && mx >= L.wx() && mx <= L.wx()+L.ww() && my+scroll >= y+2 && my+scroll <= y+2+L.wh();
		
		screen.drawOptionRow(g, L.rx(), y, L.rw(), L.rh(), MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage()), rowH, isChild, icon);
		boolean enabled = isEnabled(cfg);
		String btnText = textGetter != null ? textGetter.apply(cfg) : MetkiConfigScreen.translateKey(buttonTextKey, screen.getWorkingLanguage());
		// The hover highlight is shown only while the row is enabled.
		screen.drawVanillaButton(g, L.wx(), y+2, L.ww(), L.wh(), btnText, btnH && enabled, enabled);
	}
	@Override
	public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) {
		if (!isEnabled(cfg)) {
			return false;
		}
		ScreenLayout L = screen.getLayout();
		// This is the same rectangle btnH uses in render, so a click counts only where the button
		// is drawn. Returning true tells the caller the click was consumed.
		if (mx >= L.wx() && mx <= L.wx()+L.ww() && my+scroll >= y+2 && my+scroll <= y+2+L.wh()) {
			clickCallback.accept(cfg);
			return true;
		}
		return false;
	}
	@Override
	public void drag(double mx, MetkiConfig cfg) {
	}
	@Override
	public void reset(MetkiConfig cfg) {
	}
	@Override
	public String valueText(MetkiConfig cfg) {
		return textGetter != null ? textGetter.apply(cfg) : MetkiConfigScreen.translateKey(buttonTextKey, screen.getWorkingLanguage());
	}
}
