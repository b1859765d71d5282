/*
 * Exposes the ambient temperature readings held by SensorBase as two fields: TEMPERATURE, a Float
 * from primaryValue, and TEMPERATURE_ACC, an Integer from accuracyValue, both with minimum version
 * 3000000. getFields lists both constants for getValue.
 */
package app.device.status;

import app.monitor.FieldKey;

public class TemperatureSensor extends SensorBase {

	public enum TemperatureType implements FieldKey {
		TEMPERATURE(3000000, Float.class), TEMPERATURE_ACC(3000000, Integer.class);

		public final int version;
		public final Class valueType;

		private TemperatureType(int minVersion, Class type) {
			this.valueType = type;
			this.version = minVersion;
		}

		@Override
		public String getName() {
			return this.name();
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

	@Override
	public Object getValue(FieldKey key) {
		// The key must be a TemperatureType; any other FieldKey throws ClassCastException here.
		TemperatureType type = (TemperatureType) key;
		switch (type) {
			case TEMPERATURE:
				return primaryValue;
			case TEMPERATURE_ACC:
				return accuracyValue;
			default:
				break;
		}
		return null;
	}

	@Override
	public FieldKey[] getFields() {
		return TemperatureType.values();
	}
}
