package app.measurement;

import app.monitor.FieldKey;

/**
 * The column name is name(), so renaming a constant renames its field. Both keys return 3000000
 * from getVersion.
 */
public enum SessionKey implements FieldKey {
    NAME(3000000, String.class),
    SESSION_INTERRUPTED(3000000, Boolean.class);

    public final Class valueType;

    public final int priority;

    SessionKey(int priority, Class valueType) {
        this.valueType = valueType;
        this.priority = priority;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class getType() {
        return valueType;
    }

    @Override
    public int getVersion() {
        return priority;
    }
}
