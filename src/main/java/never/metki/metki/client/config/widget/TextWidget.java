package never.metki.metki.client.config.widget;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

/**
 * A plain paragraph row, wrapped to the settings column. Not interactive and never a search result.
 */
public class TextWidget extends ConfigWidget {
    public TextWidget(MetkiConfigScreen screen, String textKey) {
        super(screen, textKey, -1, null);
    }

    /** Lines are 10 px apart, with 4 px of padding above and the 4 px row gap below. */
    @Override
    public int height() {
        // Three wrapped lines, for example, give 3 * 10 + 8 = 38 px.
        return lines(screen.getLayout()).size() * 10 + 8;
    }

    private List<FormattedCharSequence> lines(ScreenLayout L) {
        Font font = Minecraft.getInstance().font;
        String text = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        // The width of rw - 16 matches the 8 px indent in render, mirrored on the right.
        return font.split(Component.literal(text), L.rw() - 16);
    }

    @Override
    public void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg, int y, int scroll,
                       int mx, int my, boolean hovered, boolean drag) {
        Font font = Minecraft.getInstance().font;
        int ly = y + 4;
        for (FormattedCharSequence line : lines(L)) {
            g.drawString(font, line, L.rx() + 8, ly, 0xFFAEB4BE, false);
            ly += 10;
        }
    }

    @Override
    public boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg) {
        // Always returning false lets every press pass on to other rows.
        return false;
    }

    @Override
    public void drag(double mx, MetkiConfig cfg) {
    }

    @Override
    public void reset(MetkiConfig cfg) {
    }
}
