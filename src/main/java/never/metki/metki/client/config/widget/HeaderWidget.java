/*
 * Draws a section heading in bold theme-accent text, optionally preceded by an icon with a drop
 * shadow, with a faint divider line beneath. It takes no input and holds no value. Its 20-pixel
 * height fits the 16-pixel band it draws plus the divider, and child headers indent the text 22
 * pixels instead of 8.
 */
package never.metki.metki.client.config.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class HeaderWidget extends ConfigWidget {
	public HeaderWidget(MetkiConfigScreen screen, String localeKey) {
		this(screen, localeKey, null);
	}

	public HeaderWidget(MetkiConfigScreen screen, String localeKey, ResourceLocation icon) {
		super(screen, localeKey, -1, icon);
	}

	@Override
	public int height() {
		return 20;
	}

	@Override
	public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll, int mx, int my, boolean hovered, boolean drag) {
		int rx = L.rx();
		int rw = L.rw();
		int rh = 16;
		
		String localized = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
		// The "§l" prefix is Minecraft's bold formatting code.
		String title = "§l" + localized;

		int textX = rx + (isChild ? 22 : 8);

		if (icon != null) {
			// Icons whose path contains "info" are drawn at 9 pixels instead of 14, and the text
			// then shifts right by the icon size plus 4.
			int ih = icon.getPath().contains("info") ? 9 : 14;
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableDepthTest();
			// Dark offset copy first, then the icon itself on top as a drop shadow.
			RenderSystem.setShaderColor(0f, 0f, 0f, 1f);
			screen.blitIcon(g, icon, textX + 1, y + (rh - ih) / 2, ih);
			RenderSystem.setShaderColor(1.2f, 1.2f, 1.2f, 1f);
			g.pose().pushPose();
			// The small z offset places the bright copy in front of the black copy. The shader
			// color and depth test are restored afterwards so that later drawing is not tinted.
			g.pose().translate(0f, 0f, 0.1f);
			screen.blitIcon(g, icon, textX, y + (rh - ih) / 2, ih);
			g.pose().popPose();
			RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
			RenderSystem.enableDepthTest();
			textX += ih + 4;
		}
		
		// Headers use the theme accent color.
		int textColor = screen.themeAccentColor();
		
		g.drawString(Minecraft.getInstance().font, title, textX, y + (rh - 8) / 2, textColor, true);
		
		// Divider line under the header
		g.fill(rx + 4, y + rh + 1, rx + rw - 4, y + rh + 2, MetkiConfigScreen.withAlpha(screen.themeBorderColor(), 90));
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
