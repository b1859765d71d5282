package app.device.status;

import app.monitor.FieldKey;

/**
 * Columns of the cell_scan table besides the session ones.
 */
public class CellScanColumns {
    public enum Column implements FieldKey {
        TIME(3000000, Long.class),
        NETWORK_ID(3000000, String.class),
        CELL_INFO(3000000, String.class);

        public final int version;
        public final Class valueType;

        Column(int version, Class valueType) {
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
}
