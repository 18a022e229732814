// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Draws nothing, but keeps every call in {@link #drawn}, at screen positions through the pose. */
public class GuiGraphics {
    /** One draw call: kind is text, fill, outline, blit, sprite, item or tooltip; text is the string or texture id; x1,y1 to x2,y2 the rect. */
    public record Drawn(String kind, String text, int x1, int y1, int x2, int y2, int color) {
    }

    /** What was drawn since the host last cleared it. */
    public final List<Drawn> drawn = new ArrayList<>();

    /** Records a drawn box in screen pixels, through the pose's transform. */
    private void keep(String kind, String text, int x1, int y1, int x2, int y2, int color) {
        var a = pose.apply(x1, y1);
        var b = pose.apply(x2, y2);
        drawn.add(new Drawn(kind, text, Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color));
    }

    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        keep("fill", "", Math.min(minX, maxX), Math.min(minY, maxY), Math.max(minX, maxX), Math.max(minY, maxY), color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        keep("text", text, x, y, x + font.width(text), y + font.lineHeight, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, Font.plain(text), x, y, color);
    }

    public void blit(ResourceLocation atlas, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        keep("blit", atlas.toString(), x, y, x + width, y + height, -1);
    }

    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {
        keep("blit", atlas.toString(), x, y, x + width, y + height, -1);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        keep("sprite", sprite.toString(), x, y, x + width, y + height, -1);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        keep("outline", "", x, y, x + width, y + height, color);
    }

    /**
     * Clips nothing here, so calls outside the rectangle are still kept in drawn; the real method
     * limits drawing to it until disableScissor.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String s = text.getString();
        // Kept at a fixed offset from the mouse; the real tooltip is moved to stay on screen.
        keep("tooltip", s, mouseX + 12, mouseY - 12, mouseX + 12 + font.width(s), mouseY - 12 + font.lineHeight, -1);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        keep("item", String.valueOf(stack), x, y, x + 16, y + 16, -1);
    }

    /**
     * Records nothing, unlike the real method, which draws the stack count and durability bar.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }
}
