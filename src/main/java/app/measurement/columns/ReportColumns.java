package app.measurement.columns;

import app.monitor.FieldKey;

/**
 * Columns of the network_type aggregate tables: how many samples of each network type and
 * service state fell into the period starting at TIME.
 */
public enum ReportColumns implements FieldKey {
    TIME(3000000, Long.class),
    NETWORK_TYPE(3000000, String.class),
    NETWORK_TYPE_INT(3000000, Integer.class),
    SS_STATE(3000000, Integer.class),
    SS_ROAMING(3000000, Boolean.class),
    SAMPLES(3000000, Integer.class);

    public final int version;
    public final Class valueType;

    ReportColumns(int version, Class valueType) {
        this.version = version;
        this.valueType = valueType;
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
        return version;
    }
}
