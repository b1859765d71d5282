package app.monitor;

/**
 * Network group a network type maps to. RemoteConfigStore switches on the ordinal: keep the order.
 */
public enum NetworkGroup {
    UNKNOWN,
    TWO_G,
    TWO_G_P,
    THREE_G,
    THREE_G_P,
    FOUR_G
}
