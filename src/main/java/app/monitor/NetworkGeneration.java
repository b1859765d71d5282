package app.monitor;

/**
 * Network generation shown for a network type or service state.
 */
public enum NetworkGeneration {
    FOUR_G,
    THREE_POINT5_G,
    THREE_G,
    TWO_G,
    IWLAN,
    UNKNOWN,
    OUT_OF_SERVICE,
    CELL_RADIO_OFF,
    EMERGENCY_CALLS_ONLY
}
