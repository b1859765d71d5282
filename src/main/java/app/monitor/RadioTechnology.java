package app.monitor;

/**
 * Radio technology a network type maps to. Callers switch on the ordinal: keep the order.
 */
public enum RadioTechnology {
    UNKNOWN,
    EVDO,
    GSM,
    CDMA,
    WCDMA,
    LTE
}
