package app.monitor;

/**
 * A column of a stored record: its name, value type and the database version that added it.
 */
public interface FieldKey {
    String getName();

    Class getType();

    int getVersion();
}
