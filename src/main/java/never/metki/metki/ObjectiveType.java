package never.metki.metki;

/**
 * Optional objective semantics for placed pings.
 */
public enum ObjectiveType {
    /**
     * A ping without an objective holds null rather than one of these constants.
     */
    REACH,
    INTERACT,
    DANGER
}
