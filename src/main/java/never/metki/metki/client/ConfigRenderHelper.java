/*
 * Draws the config screen's custom widgets with vanilla GUI sprites: buttons, tab buttons,
 * selected rows, sliders, option rows and hierarchy guide lines. Most widgets blit a sprite, lay a
 * translucent tint in the theme's button colour over it via tintButton, then draw their content.
 * Button content is one centered group of an optional icon, an optional on/off bar and the text,
 * with the text shrunk when it does not fit. Colours and the translation language are read from
 * the owning MetkiConfigScreen on every call, so theme changes show on the next frame.
 */
package never.metki.metki.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

class ConfigRenderHelper {
    /**
     * Source of theme colours and the working language; it is queried on each draw rather than
     * cached.
     */
    private final MetkiConfigScreen screen;
    /**
     * Vanilla widget sprites in the default namespace, chosen by state; the disabled sprite also
     * gives selected tabs and rows their flat look.
     */
    private static final ResourceLocation BUTTON_SPRITE = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation BUTTON_HIGHLIGHTED_SPRITE = ResourceLocation.withDefaultNamespace("widget/button_highlighted");
    private static final ResourceLocation BUTTON_DISABLED_SPRITE = ResourceLocation.withDefaultNamespace("widget/button_disabled");
    private static final ResourceLocation SLIDER_SPRITE = ResourceLocation.withDefaultNamespace("widget/slider");
    private static final ResourceLocation SLIDER_HIGHLIGHTED_SPRITE = ResourceLocation.withDefaultNamespace("widget/slider_highlighted");
    private static final ResourceLocation SLIDER_HANDLE_SPRITE = ResourceLocation.withDefaultNamespace("widget/slider_handle");
    private static final ResourceLocation SLIDER_HANDLE_HIGHLIGHTED_SPRITE = ResourceLocation.withDefaultNamespace("widget/slider_handle_highlighted");

    ConfigRenderHelper(MetkiConfigScreen screen) {
        this.screen = screen;
    }

    private Font font() {
        return Minecraft.getInstance().font;
    }

    /**
     * Icons default to 12 pixels square.
     */
    void blitIcon(GuiGraphics g, ResourceLocation icon, int x, int y) {
        blitIcon(g, icon, x, y, 12);
    }

    void blitIcon(GuiGraphics g, ResourceLocation icon, int x, int y, int size) {
        // Turns off blur and mipmapping on the texture so small pixel-art icons stay sharp when
        // stretched; this is set again on every blit.
        Minecraft.getInstance().getTextureManager().getTexture(icon).setFilter(false, false);
        // Passing size as the texture size maps the whole image into the square, whatever its real
        // resolution.
        g.blit(icon, x, y, 0.0F, 0.0F, size, size, size, size);
    }

    void drawVanillaButton(GuiGraphics g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled) {
        drawVanillaButton(g, x, y, w, h, text, hovered, enabled, false, null);
    }

    void drawVanillaButton(GuiGraphics g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled, ResourceLocation icon) {
        drawVanillaButton(g, x, y, w, h, text, hovered, enabled, false, icon);
    }

    /**
     * Disabled takes priority over hover and press; a highlighted button gets a lower tint alpha
     * (38 instead of 52), so more of the lighter sprite shows through.
     */
    void drawVanillaButton(GuiGraphics g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled, boolean pressed, ResourceLocation icon) {
        ResourceLocation sprite = !enabled
                ? BUTTON_DISABLED_SPRITE
                : (hovered || pressed ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE);
        g.blitSprite(sprite, x, y, w, h);
        tintButton(g, x, y, w, h, hovered || pressed ? 38 : 52);
        drawVanillaButtonContent(g, x, y, w, h, text, hovered, enabled, pressed, icon);
    }

    /**
     * Example: with w=100 and no icon or bar, availableTextW is 94, so text 188 pixels wide gets
     * scale 0.5, contentW 94 and startX x+3.
     */
    private void drawVanillaButtonContent(GuiGraphics g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled, boolean pressed, ResourceLocation icon) {
        Font font = font();
        // The text is treated as a translation key and resolved in the screen's working language,
        // not necessarily the game's.
        String translatedText = MetkiConfigScreen.translateKey(text, screen.getWorkingLanguage());
        int textColor;
        if (pressed) {
            textColor = screen.themeAccentColor();
        } else {
            textColor = enabled ? (hovered ? screen.themeAccentColor() : 0xFFE0E0E0) : 0xFFA0A0A0;
        }
        
        // Colour codes and the lock glyph are removed only for the on/off test; the drawn string
        // keeps them.
        String cleanText = translatedText.replace("§7", "").replace("§8", "").replace("🔒", "").trim();
        String onText = MetkiConfigScreen.translateKey("metki.config.button.on", screen.getWorkingLanguage());
        String offText = MetkiConfigScreen.translateKey("metki.config.button.off", screen.getWorkingLanguage());
        
        // A label that matches the translated on or off string, or one of several fixed spellings,
        // ignoring case, gets a green or red bar before the text.
        boolean isOn = cleanText.equalsIgnoreCase(onText) || cleanText.equalsIgnoreCase("ВКЛ")
                || cleanText.equalsIgnoreCase("on") || cleanText.equalsIgnoreCase("увімк");
        boolean isOff = cleanText.equalsIgnoreCase(offText) || cleanText.equalsIgnoreCase("ВЫКЛ")
                || cleanText.equalsIgnoreCase("off") || cleanText.equalsIgnoreCase("вимк");
        
        boolean drawDash = isOn || isOff;
        int dashColor = drawDash ? (isOn ? 0xFF55FF55 : 0xFFFF5555) : 0;
        
        int textW = font.width(translatedText);
        // Info icons are 9 pixels wide and other icons 14, each followed by a 4 pixel gap; the bar
        // takes 4 pixels, and 6 more pixels are kept as padding.
        int nonTextW = (drawDash ? 4 : 0) + (icon != null ? (icon.getPath().contains("info") ? 9 : 14) + 4 : 0);
        int availableTextW = w - 6 - nonTextW;
        
        float scale = 1.0f;
        // Text is only ever shrunk, never enlarged; when no width is left at all, it is drawn at
        // full size.
        if (textW > availableTextW && availableTextW > 0) {
            scale = (float) availableTextW / textW;
        }
        
        int contentW = (int) (textW * scale) + (drawDash ? 4 : 0);
        if (icon != null) {
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            contentW += iconSize + 4;
        }
        
        // Integer division puts any odd leftover pixel on the right side of the group.
        int startX = x + (w - contentW) / 2;
        
        if (icon != null) {
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            // Depth testing is turned off so the shadow copy and the main copy overlap in draw
            // order; it is turned back on once both are drawn.
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
            
            // A black tint draws a shadow one pixel to the right; the 1.2 tint then brightens the
            // main copy, which is moved slightly forward in z.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, 1.0F);
            blitIcon(g, icon, startX + 1, y + (h - iconSize) / 2, iconSize);
            
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.2F, 1.2F, 1.2F, 1.0F);
            g.pose().pushPose();
            g.pose().translate(0, 0, 0.1f);
            blitIcon(g, icon, startX, y + (h - iconSize) / 2, iconSize);
            g.pose().popPose();
            
            // Without this reset, every later draw in the frame would stay tinted.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
            
            startX += iconSize + 4;
        }
        
        // Text is treated as 8 pixels tall for vertical centering; a pressed button pushes it one
        // pixel down.
        int textY = y + (h - 8) / 2;
        if (pressed) {
            textY += 1;
        }
        
        if (drawDash) {
            int barX = startX;
            int barY = y + (h - 7) / 2;
            int barW = 2;
            int barH = 7;
            
            // A translucent black fill offset by one pixel acts as the bar's shadow.
            g.fill(barX + 1, barY + 1, barX + barW + 1, barY + barH + 1, 0x44000000);
            
            // Four colour bands, each (7+3)/4 = 2 pixels tall; Math.min clips the last band, so
            // they cover rows 0-1, 2-3, 4-5 and 6 of the 7 pixel bar.
            int stepH = (barH + 3) / 4;
            int[] gradientColors;
            if (isOn) {
                gradientColors = new int[]{0xFF66CC66, 0xFF55BB55, 0xFF44AA44, 0xFF339933};
            } else {
                gradientColors = new int[]{0xFFCC6666, 0xFFBB5555, 0xFFAA4444, 0xFF993333};
            }
            
            for (int step = 0; step < 4; step++) {
                int stepY = barY + (step * stepH);
                int stepEnd = Math.min(barY + barH, stepY + stepH);
                g.fill(barX, stepY, barX + barW, stepEnd, gradientColors[step]);
            }
            // A bar width of 2 plus a 2 pixel gap matches the 4 pixels reserved in nonTextW.
            startX += 4;
        }
        
        if (scale < 1.0f) {
            g.pose().pushPose();
            // Scaling is applied around the translated origin; the (1-scale)*4 offset moves the
            // smaller text down by half the height it lost, so it stays vertically centered.
            g.pose().translate(startX, textY + (1.0f - scale) * 4.0f, 0);
            g.pose().scale(scale, scale, 1.0f);
            g.drawString(font, translatedText, 0, 0, textColor, true);
            g.pose().popPose();
        } else {
            g.drawString(font, translatedText, startX, textY, textColor, true);
        }
    }

    /**
     * Selected tabs ignore hover and use the flat selected look; the others draw as enabled,
     * unpressed buttons.
     */
    void drawTabButton(GuiGraphics g, int x, int y, int w, int h, String text, boolean hovered, boolean selected,
            ResourceLocation icon) {
        if (selected) {
            drawSelectedButton(g, x, y, w, h, text, icon);
        } else {
            drawVanillaButton(g, x, y, w, h, text, hovered, true, false, icon);
        }
    }

    /**
     * Disabled sprite, a stronger tint (70) and content drawn as disabled (grey text) make the
     * current choice look inactive.
     */
    void drawSelectedButton(GuiGraphics g, int x, int y, int w, int h, String text, ResourceLocation icon) {
        g.blitSprite(BUTTON_DISABLED_SPRITE, x, y, w, h);
        tintButton(g, x, y, w, h, 70);
        drawVanillaButtonContent(g, x, y, w, h, text, false, false, false, icon);
    }

    /**
     * 110 pixels at the right are kept for the row's controls; a longer label is cut 8 pixels
     * shorter than the limit and ends in an ellipsis. With w=300 and a child row the limit is 168,
     * so the cut is at 160.
     */
    void drawSelectedOptionRow(GuiGraphics g, int x, int y, int w, int h, String label, boolean isChild) {
        g.blitSprite(BUTTON_DISABLED_SPRITE, x, y, w, h);
        tintButton(g, x, y, w, h, 70);
        Font font = font();
        int textX = x + (isChild ? 22 : 8);
        int maxLabelWidth = w - (isChild ? 22 : 8) - 110;
        String visibleLabel = label;
        if (font.width(visibleLabel) > maxLabelWidth) {
            visibleLabel = font.plainSubstrByWidth(visibleLabel, maxLabelWidth - 8) + "...";
        }
        g.drawString(font, visibleLabel, textX, y + (h - 8) / 2, 0xFFA0A0A0, true);
    }

    /**
     * progress is expected between 0 and 1; the handle's left edge moves across w minus the 8
     * pixel handle, so w=108 and progress 0.5 put it at x+50.
     */
    void drawVanillaSlider(GuiGraphics g, int x, int y, int w, int h, String label, double progress, boolean hovered) {
        g.blitSprite(hovered ? SLIDER_HIGHLIGHTED_SPRITE : SLIDER_SPRITE, x, y, w, h);
        tintButton(g, x, y, w, h, hovered ? 30 : 44);
        int handleW = 8;
        int handleX = x + (int) ((w - handleW) * progress);
        g.blitSprite(hovered ? SLIDER_HANDLE_HIGHLIGHTED_SPRITE : SLIDER_HANDLE_SPRITE, handleX, y, handleW, h);
        int tw = font().width(label);
        g.drawString(font(), label, x + (w - tw) / 2, y + (h - 8) / 2, 0xFFE0E0E0, true);
    }

    // A label starting with two spaces is drawn as an indented child row.
    void drawOptionRow(GuiGraphics g, int rx, int ry, int rw, int rh, String label, boolean rowHovered) {
        boolean isChild = label != null && label.startsWith("  ");
        String cleanLabel = isChild ? label.substring(2) : label;
        drawOptionRow(g, rx, ry, rw, rh, cleanLabel, rowHovered, isChild, null);
    }

    void drawOptionRow(GuiGraphics g, int rx, int ry, int rw, int rh, String label, boolean rowHovered, ResourceLocation icon) {
        boolean isChild = label != null && label.startsWith("  ");
        String cleanLabel = isChild ? label.substring(2) : label;
        drawOptionRow(g, rx, ry, rw, rh, cleanLabel, rowHovered, isChild, icon);
    }

    /**
     * Child rows start 14 pixels further right and their text sits 22 pixels in, against 8 for
     * top-level rows; hovering raises the background and top-border alpha and adds a 2 pixel
     * accent strip on the left.
     */
    void drawOptionRow(GuiGraphics g, int rx, int ry, int rw, int rh, String label,
                       boolean rowHovered, boolean isChild, ResourceLocation icon) {
        Font font = font();
        int bg = MetkiConfigScreen.withAlpha(screen.themePanelColor(), rowHovered ? 164 : 104);
        int rowX = rx + (isChild ? 14 : 0);
        g.fill(rowX, ry, rx + rw, ry + rh, bg);
        g.fill(rowX, ry, rx + rw, ry + 1, MetkiConfigScreen.withAlpha(screen.themeBorderColor(), rowHovered ? 190 : 105));
        // A one-pixel dark line on the bottom edge separates stacked rows.
        g.fill(rowX, ry + rh - 1, rx + rw, ry + rh, 0x66000000);
        if (rowHovered) g.fill(rowX, ry + 2, rowX + 2, ry + rh - 2, screen.themeAccentColor());
        String cleanLabel = label;
        // Uses the same 110 pixel control reserve as drawSelectedOptionRow, reduced further by an
        // icon and its gap. With rw=300 and a top-level row with a 14 pixel icon: 300-8-110-18 =
        // 164.
        int maxLabelWidth = rw - (isChild ? 22 : 8) - 110;
        
        if (icon != null) {
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            maxLabelWidth -= (iconSize + 4);
        }
        
        if (font.width(cleanLabel) > maxLabelWidth) {
            cleanLabel = font.plainSubstrByWidth(cleanLabel, maxLabelWidth - 8) + "...";
        }
        
        int textX = rx + (isChild ? 22 : 8);
        
        if (icon != null) {
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            // Same shadowed, brightened two-pass icon drawing as in the button content.
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
            
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, 1.0F);
            blitIcon(g, icon, textX + 1, ry + (rh - iconSize) / 2, iconSize);
            
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.2F, 1.2F, 1.2F, 1.0F);
            g.pose().pushPose();
            g.pose().translate(0, 0, 0.1f);
            blitIcon(g, icon, textX, ry + (rh - iconSize) / 2, iconSize);
            g.pose().popPose();
            
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
            
            textX += iconSize + 4;
        }
        
        int textColor = rowHovered ? 0xFFFFFFFF : 0xFFE2E2E2;
        g.drawString(font, cleanLabel, textX, ry + (rh - 8) / 2, textColor, true);
    }

    // Draws the vertical + horizontal guide lines connecting a child row to its parent
    void drawHierarchyBranch(GuiGraphics g, int rx, int parentY, int childY, int rowHeight, boolean lastChild) {
        int lineX = rx + 8;
        int childCenterY = childY + rowHeight / 2;
        // The trunk starts 2 pixels above the parent row's bottom; for the last child it stops at
        // the elbow, otherwise it runs the full height of the child row.
        int startY = parentY + rowHeight - 2;
        int endY = lastChild ? childCenterY : childY + rowHeight;
        int branchColor = MetkiConfigScreen.withAlpha(screen.themeBorderColor(), 230);

        // Vertical trunk from parent bottom down to the child row
        g.fill(lineX, startY, lineX + 1, endY, branchColor);
        // Horizontal elbow into child row
        g.fill(lineX, childCenterY, rx + 17, childCenterY + 1, branchColor);
    }

    /**
     * When the theme button colour's RGB is pure white, no tint is drawn and the vanilla sprite
     * shows unchanged; otherwise the fill is inset by one pixel so the sprite's border stays
     * visible.
     */
    private void tintButton(GuiGraphics graphics, int x, int y, int width, int height, int alpha) {
        int color = screen.themeButtonColor();
        if ((color & 0xFFFFFF) == 0xFFFFFF) return;
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, MetkiConfigScreen.withAlpha(color, alpha));
    }
}
