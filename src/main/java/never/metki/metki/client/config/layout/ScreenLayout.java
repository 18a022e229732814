package never.metki.metki.client.config.layout;

import never.metki.metki.MetkiConfig;

/**
 * Geometry of the settings screen in canvas units. The left panel holds the tab rail and the settings
 * column (rows rx..rx+rw, controls wx..wx+ww); the context panel pr* sits right of it unless compact.
 */
public record ScreenLayout(
        int height, boolean compact, int panelX, int leftPanelW,
        int rx, int rw, int rh, int wx, int ww, int wh, int gap,
        int searchBoxY, int searchBoxH, int contentStartY,
        int scissorX1, int scissorX2, int scissorY1, int scissorY2,
        int mouseViewportX1, int mouseViewportX2, int mouseViewportY1, int mouseViewportY2,
        int prX, int prY, int prW, int prH,
        int btnH, int bottomOffset, int btnResetX, int btnResetW, int btnDoneX, int btnDoneW) {

    /** Below this canvas width the context panel is dropped. */
    public static final int COMPACT_WIDTH = 600;

    /** The config is not used by the geometry. */
    public static ScreenLayout compute(int canvasWidth, int canvasHeight, MetkiConfig cfg) {
        boolean compact = canvasWidth < COMPACT_WIDTH;
        int panelX = 4;
        // The context panel takes about a third of the width, 200 to 340.
        int prW = compact ? 0 : Math.max(200, Math.min(340, canvasWidth * 32 / 100));
        int leftPanelW = compact ? canvasWidth : canvasWidth - prW - 8;
        // The settings column starts right of the 108-wide tab rail at panelX + 4.
        int rx = panelX + 4 + 108 + 8;
        int rw = leftPanelW - rx - 8;
        int rh = 22, wh = 18, ww = 92;
        // Controls end 4 px inside the row, so the info icon at wx - 14 starts 110 px from its right.
        int wx = rx + rw - ww - 4;
        int searchBoxY = 8, searchBoxH = 20;
        int contentStartY = searchBoxY + searchBoxH + 6;
        int btnH = 20, bottomOffset = 40;
        // The viewport ends 6 px above the buttons; the feedback line sits below them at height - 15.
        int viewportBottom = canvasHeight - bottomOffset - 6;
        int btnResetW = (rw - 6) / 2;
        int prX = leftPanelW + 6, prY = 8;
        return new ScreenLayout(canvasHeight, compact, panelX, leftPanelW,
                rx, rw, rh, wx, ww, wh, 4,
                searchBoxY, searchBoxH, contentStartY,
                rx - 1, rx + rw + 1, contentStartY, viewportBottom,
                rx - 1, rx + rw + 1, contentStartY, viewportBottom,
                prX, prY, prW - 8, canvasHeight - prY - 8,
                btnH, bottomOffset, rx, btnResetW, rx + btnResetW + 6, rw - btnResetW - 6);
    }
}
