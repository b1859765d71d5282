/*
 * Exposes the pressure readings held by SensorBase as two fields: PRESSURE maps to primaryValue
 * and PRESSURE_ACC to accuracyValue. getFields returns both constants so callers can iterate them
 * and read each one through getValue.
 */
package app.device.status;

import app.monitor.FieldKey;

public class PressureProbe extends SensorBase {

	public enum PressureType implements FieldKey {
		PRESSURE(3000000, Float.class), PRESSURE_ACC(3000000, Integer.class);

		public final int version;
		public final Class valueType;

		private PressureType(int minVersion, Class type) {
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
		// The key must be a PressureType; any other FieldKey throws ClassCastException here.
		PressureType type = (PressureType) key;
		switch (type) {
			case PRESSURE:
				return primaryValue;
			case PRESSURE_ACC:
				return accuracyValue;
			default:
				break;
		}
		return null;
	}

	@Override
	public FieldKey[] getFields() {
		return PressureType.values();
	}
}
