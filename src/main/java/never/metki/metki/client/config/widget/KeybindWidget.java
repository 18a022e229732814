/*
 * Shows a key binding as a right-aligned keycap button in an option row and starts key capture
 * when the cap is clicked. Capture is coordinated through the screen's shared listeningForKeybind
 * field. click stores this widget's bindId there, and while the field matches, render shows a
 * yellow placeholder instead of the key name.
 */
package never.metki.metki.client.config.widget;

import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class KeybindWidget extends ConfigWidget {
	private final String bindId;
	private final Supplier<KeyMapping> keyMappingSupplier;

	public KeybindWidget(MetkiConfigScreen screen, String labelKey, String bindId, Supplier<KeyMapping> keyMappingSupplier) {
		super(screen, labelKey, -1, null);
		this.bindId = bindId;
		this.keyMappingSupplier = keyMappingSupplier;
	}

	@Override
	public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll, int mx, int my, boolean hovered, boolean drag) {
		boolean rowH = hovered && mx >= L.rx() && mx <= L.rx()+L.rw() && my+scroll >= y && my+scroll <= y+L.rh();
		
		screen.drawOptionRow(g, L.rx(), y, L.rw(), L.rh(), MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage()), rowH, isChild, icon);
		
		boolean enabled = isEnabled(cfg);
		String keyName;
		if (screen.listeningForKeybind != null && screen.listeningForKeybind.equals(bindId)) {
			keyName = "§e> ... <";
		} else {
			KeyMapping mapping = keyMappingSupplier.get();
			keyName = mapping.getTranslatedKeyMessage().getString();
		}

		// Render as a compact keycap anchored to the right edge of the widget area.
		String cap = "[ " + keyName + " ]";
		// Cap width is the text width plus 18, at least 48 and at most the widget width. Text 30
		// wide gives 48 and text 60 wide gives 78, though a widget width of 70 would cap the
		// latter at 70.
		int capW = Math.min(L.ww(), Math.max(48, Minecraft.getInstance().font.width(cap) + 18));
		int capX = L.wx() + L.ww() - capW;
		boolean capH = hovered && mx >= capX && mx <= capX + capW && my+scroll >= y+2 && my+scroll <= y+2+L.wh();
		screen.drawVanillaButton(g, capX, y+2, capW, L.wh(), cap, capH && enabled, enabled);
	}

	@Override
	public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) {
		if (!isEnabled(cfg)) {
			return false;
		}
		ScreenLayout L = screen.getLayout();
		String keyName = keyMappingSupplier.get().getTranslatedKeyMessage().getString();
		// Width here is measured from the bound key's name, not the placeholder, so the hit area
		// can differ from the cap drawn while listening.
		int capW = Math.min(L.ww(), Math.max(48, Minecraft.getInstance().font.width("[ " + keyName + " ]") + 18));
		int capX = L.wx() + L.ww() - capW;
		if (mx >= capX && mx <= capX+capW && my+scroll >= y+2 && my+scroll <= y+2+L.wh()) {
			screen.listeningForKeybind = bindId;
			return true;
		}
		return false;
	}

	@Override
	public void drag(double mx, MetkiConfig cfg) {
	}

	/**
	 * Reset leaves the key mapping untouched, so this row has no default to restore.
	 */
	@Override
	public void reset(MetkiConfig cfg) {
	}

	@Override
	public String valueText(MetkiConfig cfg) {
		return keyMappingSupplier.get().getTranslatedKeyMessage().getString();
	}
}
