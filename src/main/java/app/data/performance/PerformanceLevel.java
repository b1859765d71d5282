package app.data.performance;

/**
 * Rating of a speed test result, best first. ThemeColors and the test details screen map the
 * levels by ordinal, and stored app ratings hold the names, so the order and names must stay.
 */
public enum PerformanceLevel {
    AWESOME, VERY_GOOD, OK, POOR
}
