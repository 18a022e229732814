/*
 * Draws a read-only panel of three lines, each with a translated title in a left column and a
 * translated description beside it. Either text is cut with "..." when it is too wide. The label
 * key is null and click, drag and reset do nothing, so the row only takes up space in the list.
 */
package never.metki.metki.client.config.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

/**
 * Compact in-panel guide for the three control modes.
 */
public final class ControlFlowWidget extends ConfigWidget {
	/**
	 * TITLE_KEYS and BODY_KEYS are paired by index, and both must keep three entries to match the
	 * fixed loop count in render.
	 */
	private static final String[] TITLE_KEYS = {
		"metki.config.controls.tap",
		"metki.config.controls.hold",
		"metki.config.controls.continue_hold"
	};
	private static final String[] BODY_KEYS = {
		"metki.config.controls.tap_desc",
		"metki.config.controls.hold_desc",
		"metki.config.controls.quick_phrase_desc"
	};

	public ControlFlowWidget(MetkiConfigScreen screen) {
		super(screen, null, -1, null);
	}

	@Override
	public int height() {
		return 50;
	}

	@Override
	public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll,
					   int mx, int my, boolean hovered, boolean drag) {
		int x = L.rx() + 4;
		int w = L.rw() - 8;
		int h = 44;
		Font font = Minecraft.getInstance().font;
		g.fill(x, y, x + w, y + h, MetkiConfigScreen.withAlpha(screen.themePanelColor(), 190));
		g.renderOutline(x, y, w, h, screen.themeBorderColor());

		int titleX = x + 9;
		int titleWidth = 0;
		for (String key : TITLE_KEYS) {
			String title = MetkiConfigScreen.translateKey(key, screen.getWorkingLanguage());
			titleWidth = Math.max(titleWidth, font.width(title));
		}
		// The description column starts 14 pixels past the widest title but never closer than 54
		// pixels to the panel's right edge. For x=10, w=200 and a widest title of 40, descriptionX
		// is min(156, 73) = 73 and descriptionWidth is 210 - 73 - 8 = 129.
		int descriptionX = Math.min(x + w - 54, titleX + titleWidth + 14);
		int descriptionWidth = Math.max(24, x + w - descriptionX - 8);

		for (int i = 0; i < 3; i++) {
			int rowY = y + 3 + i * 13;
			String title = MetkiConfigScreen.translateKey(TITLE_KEYS[i], screen.getWorkingLanguage());
			String desc = MetkiConfigScreen.translateKey(BODY_KEYS[i], screen.getWorkingLanguage());
			int tw = Math.max(18, descriptionX - titleX - 10);
			// The text is cut 7 pixels short of the available width to leave room for the appended
			// dots.
			String fittedTitle = font.width(title) <= tw ? title : font.plainSubstrByWidth(title, Math.max(10, tw - 7)) + "...";
			g.drawString(font, fittedTitle, titleX, rowY + 2, 0xFFE8E8E8, true);
			String fittedDesc = font.width(desc) <= descriptionWidth
				? desc
				: font.plainSubstrByWidth(desc, Math.max(10, descriptionWidth - 7)) + "...";
			g.drawString(font, fittedDesc, descriptionX, rowY + 2, 0xFFAEB4BE, false);
		}
	}

	@Override
	public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) {
		return false;
	}

	@Override
	public void drag(double mx, MetkiConfig cfg) {
	}

	@Override
	public void reset(MetkiConfig cfg) {
	}
}
