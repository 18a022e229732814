package never.metki.metki.client.render;

/**
 * Timing curves for a ping's appear and exit animations; all times are wall-clock ms.
 */
public final class PingAnimation {

    private PingAnimation() {
    }

    /**
     * Exit progress eased out: exactly 0 up to expiry, then rising to 1 over durationMs.
     */
    public static double easeOutCubic(long now, long expirationTime, double durationMs) {
        double t = clamp01((now - expirationTime) / durationMs);
        double rest = 1.0 - t;
        return 1.0 - rest * rest * rest;
    }

    /**
     * Alpha factor for the exit: 1 until expiry, falling to 0 at expiry + durationMs.
     */
    public static float fadeMultiplier(long now, long expirationTime, double durationMs) {
        return (float) (1.0 - easeOutCubic(now, expirationTime, durationMs));
    }

    /**
     * Linear appear progress from creation, reaching exactly 1 after durationMs.
     */
    public static float appearProgress(long now, long creationTime, double durationMs) {
        return (float) clamp01((now - creationTime) / durationMs);
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
