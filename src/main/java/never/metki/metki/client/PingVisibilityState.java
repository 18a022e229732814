package never.metki.metki.client;

import never.metki.metki.MetkiConfig;

/**
 * Pings show while showPings is on and no temporary hide from the visibility key is running. A
 * hide lasts temporaryHideSeconds.
 */
public final class PingVisibilityState {
    private static long hiddenUntil = 0L;

    private PingVisibilityState() {
    }

    public static boolean arePingsVisible() {
        return MetkiConfig.get().showPings && !isTemporarilyHidden();
    }

    public static boolean isTemporarilyHidden() {
        return System.currentTimeMillis() < hiddenUntil;
    }

    /**
     * Starts a temporary hide, or ends the one that is running.
     */
    public static void toggleTemporaryHide() {
        hiddenUntil = isTemporarilyHidden()
                ? 0L
                : System.currentTimeMillis() + MetkiConfig.get().temporaryHideSeconds * 1000L;
    }
}
