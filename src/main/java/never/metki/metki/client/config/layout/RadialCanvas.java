package never.metki.metki.client.config.layout;

/** Size factor of the radial menu, which follows the settings canvas when asked to. */
public final class RadialCanvas {
    private RadialCanvas() {
    }

    /** 1 unless useSettingsSize; then the settings canvas scale for this window and setting. */
    public static float scale(int screenWidth, int screenHeight, String settingsUiScale, boolean useSettingsSize) {
        return useSettingsSize ? VirtualCanvas.canvasScale(screenWidth, screenHeight, settingsUiScale) : 1.0F;
    }
}
