package never.metki.metki;

/**
 * Kind of a ping. The ordinal goes on the wire, so the order must not change.
 */
public enum PingType {
    ALERT,
    DANGER,
    LOOK,
    ITEM
}
