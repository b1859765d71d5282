package app.monitor;

/**
 * SQLite column types.
 */
public enum SqlType {
    TEXT,
    INTEGER,
    REAL,
    NUMERIC
}
