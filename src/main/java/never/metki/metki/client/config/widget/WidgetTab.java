/*
 * A tab of settings widgets that holds standalone widgets and conditional groups (a parent plus
 * children) in the order they were added. Each frame it animates their visibility, flattens the
 * visible ones into one list, and stacks them top to bottom by their animated heights. render runs
 * updateAnimations before flatten, so click, drag, keyPressed, charTyped and totalHeight work from
 * the visibility state the last render left. Search pins matching widgets as fully shown through
 * forceVisible, and resetForceVisible clears that flag. When advanced settings are off and some
 * options are hidden by that, a hint row is added at the end.
 */
package never.metki.metki.client.config.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.ConfigLang;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class WidgetTab {
    private final MetkiConfigScreen screen;
    /**
     * Holds only ConfigWidget or ConditionalGroup instances, because the two add overloads are the
     * only way in, so every loop dispatches with instanceof on just these two types.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Cleared at the start of each render, then set to the widget whose info icon is under the
     * pointer.
     */
    public ConfigWidget hoveredWidget = null;

    /**
     * After render, true if the pointer is in the 4-pixel gap at the bottom of any drawn row.
     */
    public boolean pointerInContentGap = false;

    public WidgetTab(MetkiConfigScreen screen) {
        this.screen = screen;
    }

    public void add(ConfigWidget w) {
        items.add(w);
    }

    public void add(ConditionalGroup g) {
        items.add(g);
    }

    /**
     * Moves each animProgress toward 1 if the widget should render, otherwise toward 0, at 5 per
     * unit of dt: at 0.5 with dt 0.05 it goes to 0.75. A negative animProgress marks a widget not
     * yet set up, which snaps straight to 0 or 1 with no fade. A dt of zero or less updates
     * nothing, not even targetVisible.
     */
    public void updateAnimations(MetkiConfig cfg, float dt) {
        if (dt <= 0.0f) return;
        float speed = 5.0f;
        for (Object item : items) {
            if (item instanceof ConfigWidget w) {
                w.hiddenAdvancedChildren = 0;
                boolean target = w.shouldRender(cfg);
                w.targetVisible = target;

                if (w.animProgress < 0f) {
                    w.animProgress = target ? 1.0f : 0.0f;
                } else {
                    if (target) {
                        w.animProgress = Math.min(1.0f, w.animProgress + dt * speed);
                    } else {
                        w.animProgress = Math.max(0.0f, w.animProgress - dt * speed);
                    }
                }
            } else if (item instanceof ConditionalGroup g) {
                // The parent takes its group's hidden-advanced count, while standalone widgets and
                // children are reset to 0 each frame.
                g.parent.hiddenAdvancedChildren = g.countHiddenAdvancedChildren(cfg);
                boolean parentTarget = g.parent.shouldRender(cfg);
                g.parent.targetVisible = parentTarget;
                if (g.parent.animProgress < 0f) g.parent.animProgress = parentTarget ? 1.0f : 0.0f;
                else if (parentTarget) g.parent.animProgress = Math.min(1.0f, g.parent.animProgress + dt * speed);
                else g.parent.animProgress = Math.max(0.0f, g.parent.animProgress - dt * speed);

                // Children can be visible only while the parent is and the group condition holds,
                // so hiding the parent fades its children too.
                boolean childrenTarget = parentTarget && g.isConditionMet(cfg);
                for (ConfigWidget c : g.children) {
                    c.hiddenAdvancedChildren = 0;
                    boolean cTarget = childrenTarget && c.shouldRender(cfg);
                    c.targetVisible = cTarget;
                    if (c.animProgress < 0f) c.animProgress = cTarget ? 1.0f : 0.0f;
                    else if (cTarget) c.animProgress = Math.min(1.0f, c.animProgress + dt * speed);
                    else c.animProgress = Math.max(0.0f, c.animProgress - dt * speed);
                }
            }
        }
    }

    private List<ConfigWidget> flatten(MetkiConfig cfg) {
        List<ConfigWidget> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof ConfigWidget w) {
                // A widget stays in the list while it is meant to be visible or still fading out;
                // groups build their own part of the list.
                if (!w.targetVisible && !(w.animProgress > 0.0f)) continue;
                w.isChild = false;
                result.add(w);
            } else if (item instanceof ConditionalGroup g) {
                result.addAll(g.flatten(cfg));
            }
        }
        return result;
    }

    public int render(GuiGraphics g, ScreenLayout layout, MetkiConfig cfg,
                      int startY, int scrollOffset,
                      int mouseX, int mouseY, boolean vpHov,
                      int dragSliderId, float dt) {
        hoveredWidget = null;
        pointerInContentGap = false;
        updateAnimations(cfg, dt);
        List<ConfigWidget> flat = flatten(cfg);
        int cy = startY;
        // Top of the last non-child row, so child rows can draw a branch back to it; -1 until such
        // a row is seen.
        int parentY = -1;
        for (int i = 0; i < flat.size(); i++) {
            ConfigWidget w = flat.get(i);
            // If dt was zero or less, updateAnimations returned early and a widget may still be
            // unset, so it is snapped here.
            if (w.animProgress < 0f) {
                w.targetVisible = w.shouldRender(cfg);
                w.animProgress = w.targetVisible ? 1.0f : 0.0f;
            }
            int wx = layout.rx(), ww = layout.rw();
            // A 24-pixel widget at progress 0.5 takes 12 pixels; rows truncated to 0 are skipped
            // and do not move cy.
            int h = (int)(w.height() * w.animProgress);
            if (h <= 0) continue;
            // Row y is in content space, so the mouse y is shifted by scrollOffset, and the bottom
            // 4 pixels of the row count as the content gap instead.
            boolean onRow = vpHov && mouseX >= wx && mouseX <= wx + ww
                    && (mouseY + scrollOffset) >= cy && (mouseY + scrollOffset) <= cy + h - 4;
            String ttKey = w.labelKey == null ? null : w.labelKey + ".tooltip";
            String ttText = ttKey == null ? "" : MetkiConfigScreen.translateKey(ttKey, screen.getWorkingLanguage());
            // The info icon is shown only when the translated tooltip differs from its key string,
            // and never for headers or text widgets.
            boolean hasTt = w.tooltipEnabled && ttKey != null && !ttText.equals(ttKey)
                    && !(w instanceof HeaderWidget) && !(w instanceof TextWidget);
            // A 10x10 icon 14 pixels left of layout.wx(), centred in the row height: with rh 20,
            // iY is cy + 5.
            int iX = layout.wx() - 14, iY = cy + (layout.rh() - 10) / 2;
            boolean iHov = hasTt && vpHov && mouseX >= iX && mouseX <= iX + 10
                    && (mouseY + scrollOffset) >= iY && (mouseY + scrollOffset) <= iY + 10;
            
            if (iHov) hoveredWidget = w;
            boolean inContentGap = vpHov && mouseX >= wx && mouseX <= wx + ww
                    && (mouseY + scrollOffset) > cy + h - 4
                    && (mouseY + scrollOffset) <= cy + h;
            if (inContentGap) pointerInContentGap = true;
            
            // A negative dragSliderId means no slider is being dragged.
            boolean isDragged = dragSliderId >= 0 && (dragSliderId == w.sliderId);

            if (!w.isChild) {
                parentY = cy;
            } else {
                w.parentY = parentY;
                // A child is last when the list ends or the next entry is not a child.
                boolean isLast = (i + 1 >= flat.size()) || !flat.get(i + 1).isChild;
                w.lastChild = isLast;
                screen.drawHierarchyBranch(g, wx, parentY, cy, layout.rh(), isLast);
            }

            // A fading row is drawn with alpha equal to its progress, and the shader colour is
            // reset afterwards so later rows and the hint stay opaque.
            if (w.animProgress < 1.0f) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShaderColor(1f, 1f, 1f, w.animProgress);
            }
            w.render(g, layout, cfg, cy, scrollOffset, mouseX, mouseY, onRow, isDragged);
            if (hasTt) screen.drawInfoIcon(g, iX, iY, iHov);
            if (w.animProgress < 1.0f) {
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            }
            cy += h;
        }
        int hidden = countHiddenAdvancedOptions(cfg);
        if (!cfg.showAdvancedSettings && hidden > 0) {
            cy += renderAdvancedHiddenHint(g, layout, cy, hidden);
        }
        return cy;
    }

    /**
     * Draws a 20-pixel box centred on the translated template with {0} replaced by the count, and
     * returns 24 so callers advance past the box plus 4 pixels of spacing.
     */
    private int renderAdvancedHiddenHint(GuiGraphics g, ScreenLayout layout, int y, int hidden) {
        String tmpl = MetkiConfigScreen.translateKey("metki.config.advanced.hidden_count", screen.getWorkingLanguage());
        String text = tmpl.replace("{0}", String.valueOf(hidden));
        int wx = layout.rx(), ww = layout.rw(), h = 20;
        
        g.fill(wx, y + 2, wx + ww, y + h - 2, 0x442A2A2A);
        g.renderOutline(wx, y + 2, ww, h - 4, 0x66777777);
        
        Minecraft mc = Minecraft.getInstance();
        int textX = wx + (ww - mc.font.width(text)) / 2;
        g.drawString(mc.font, text, textX, y + 7, 0xFFB8B8B8, false);
        return h + 4;
    }

    /**
     * Repeats render's stacking from startY without updating the animations, so row positions
     * match the last frame drawn. The first widget that takes the click stops the search and plays
     * the click sound.
     */
    public boolean click(int mx, int my, int scrollOffset, int startY, MetkiConfig cfg) {
        List<ConfigWidget> flat = flatten(cfg);
        int cy = startY;
        for (ConfigWidget w : flat) {
            int wy = cy;
            // Leaves out the bottom 4-pixel gap, matching render's onRow test.
            int wh = (int)(w.height() * w.animProgress) - 4;
            if (wh > 0 && my + scrollOffset >= wy && my + scrollOffset <= wy + wh) {
                if (w.click(mx, my, wy, scrollOffset, cfg)) {
                    screen.playClick();
                    return true;
                }
            }
            cy += (int)(w.height() * w.animProgress);
        }
        return false;
    }

    /**
     * Only visible widgets are searched, and the first one with this sliderId gets the drag.
     */
    public void drag(double mx, MetkiConfig cfg, int id) {
        for (ConfigWidget w : flatten(cfg)) {
            if (w.sliderId == id) {
                w.drag(mx, cfg);
                break;
            }
        }
    }
    /**
     * Unlike drag, this checks every widget, hidden ones included.
     */
    public boolean containsSlider(int id) {
        for (Object item : items) {
            if (item instanceof ConfigWidget w) {
                if (w.sliderId == id) return true;
            } else if (item instanceof ConditionalGroup g) {
                if (g.parent.sliderId == id) return true;
                for (ConfigWidget c : g.children) {
                    if (c.sliderId == id) return true;
                }
            }
        }
        return false;
    }

    /**
     * Widgets are tried in list order, and the first one that handles the key stops the search.
     */
    public boolean keyPressed(int k, int s, int m, MetkiConfig cfg) {
        for (ConfigWidget w : flatten(cfg)) {
            if (w.keyPressed(k, s, m, cfg)) {
                return true;
            }
        }
        return false;
    }

    public boolean charTyped(char c, int m, MetkiConfig cfg) {
        for (ConfigWidget w : flatten(cfg)) {
            if (w.charTyped(c, m, cfg)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Resets every widget, visible or not, including all group parents and children.
     */
    public void reset(MetkiConfig cfg) {
        for (Object i : items) {
            if (i instanceof ConfigWidget w) w.reset(cfg);
            else if (i instanceof ConditionalGroup g) {
                g.parent.reset(cfg);
                for (ConfigWidget c : g.children) c.reset(cfg);
            }
        }
    }
    /**
     * Mirrors render's height sum without drawing, and adds 24 to match what
     * renderAdvancedHiddenHint returns.
     */
    public int totalHeight(MetkiConfig cfg, int startY) {
        int h = startY;
        for (ConfigWidget w : flatten(cfg)) {
            if (w.animProgress < 0f) {
                w.targetVisible = w.shouldRender(cfg);
                w.animProgress = w.targetVisible ? 1.0f : 0.0f;
            }
            h += (int)(w.height() * w.animProgress);
        }
        if (!cfg.showAdvancedSettings && countHiddenAdvancedOptions(cfg) > 0) {
            h += 24;
        }
        return h;
    }
    /**
     * A group's children count only while its condition holds, and each counts if it is hidden
     * itself or its parent is: a hidden parent with three children and the condition met counts 4.
     */
    public int countHiddenAdvancedOptions(MetkiConfig cfg) {
        int count = 0;
        for (Object i : items) {
            if (i instanceof ConfigWidget w) {
                if (w.isHiddenByAdvanced(cfg)) count++;
            } else if (i instanceof ConditionalGroup g) {
                boolean parentHidden = g.parent.isHiddenByAdvanced(cfg);
                if (parentHidden) count++;
                if (g.isConditionMet(cfg)) {
                    for (ConfigWidget ch : g.children) {
                        if (ch.isHiddenByAdvanced(cfg) || parentHidden) count++;
                    }
                }
            }
        }
        return count;
    }
    /**
     * Matching children come back as top-level rows whatever their parent does, and each match is
     * set to full visibility at once so it shows with no fade-in.
     */
    public List<ConfigWidget> searchWidgets(MetkiConfig cfg, String q, String lang) {
        List<ConfigWidget> result = new ArrayList<>();
        String low = q.toLowerCase();
        for (Object i : items) {
            if (i instanceof ConfigWidget w) {
                if (matchesSearch(w, low, lang)) {
                    w.isChild = false; w.targetVisible = true; w.animProgress = 1.0f; w.forceVisible = true;
                    result.add(w);
                }
            } else if (i instanceof ConditionalGroup g) {
                if (matchesSearch(g.parent, low, lang)) {
                    g.parent.isChild = false; g.parent.targetVisible = true; g.parent.animProgress = 1.0f; g.parent.forceVisible = true;
                    result.add(g.parent);
                }
                for (ConfigWidget c : g.children) {
                    if (matchesSearch(c, low, lang)) {
                        c.isChild = false; c.targetVisible = true; c.animProgress = 1.0f; c.forceVisible = true;
                        result.add(c);
                    }
                }
            }
        }
        return result;
    }
    public void resetForceVisible() {
        for (Object i : items) {
            if (i instanceof ConfigWidget w) w.forceVisible = false;
            else if (i instanceof ConditionalGroup g) {
                g.parent.forceVisible = false;
                for (ConfigWidget c : g.children) c.forceVisible = false;
            }
        }
    }
    /**
     * Headers, text widgets and widgets without a label never match; otherwise the match is a
     * case-insensitive substring test on the translated label, with q lowercased once by the
     * caller.
     */
    private static boolean matchesSearch(ConfigWidget w, String low, String lang) {
        if (w instanceof HeaderWidget || w instanceof TextWidget) return false;
        if (w.labelKey == null) return false;
        String translated = ConfigLang.translate(w.labelKey, lang);
        return translated.toLowerCase().contains(low);
    }
}
