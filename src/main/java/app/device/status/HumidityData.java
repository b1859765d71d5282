/*
 * Humidity reading record built on SensorBase. getValue maps the two HumidityField keys onto the
 * inherited primary and accuracy values, and getFields returns both keys so callers can read every
 * value in enum order.
 */
package app.device.status;

import app.monitor.FieldKey;

/**
 * Sensor data for relative humidity
 */

public class HumidityData extends SensorBase {
    @Override
    public Object getValue(FieldKey field) {
        // The cast means only HumidityField keys may be passed; any other FieldKey implementation
        // throws ClassCastException.
        switch ((HumidityField) field) {
            case HUMIDITY:
                return primaryValue;
            case HUMIDITY_ACC:
                return accuracyValue;
            default:
                return null;
        }
    }

    @Override
    public FieldKey[] getFields() {
        return HumidityField.values();
    }

    public enum HumidityField implements FieldKey {
        /**
         * Both constants carry 3000000, which getVersion returns.
         */
        HUMIDITY(3000000, Float.class),
        HUMIDITY_ACC(3000000, Integer.class);

        public final Class valueType;
        public final int versionCode;

        HumidityField(int i, Class valueType) {
            this.valueType = valueType;
            this.versionCode = i;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return this.valueType;
        }

        @Override
        public int getVersion() {
            return this.versionCode;
        }
    }
}
