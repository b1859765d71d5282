/*
 * Exposes the proximity readings held by SensorBase as two fields, both typed Float with minimum
 * version 3025000: PROXIMITY maps to primaryValue and PROXIMITY_ACC to accuracyValue. getFields
 * returns both constants for iteration with getValue.
 */
package app.device.status;

import app.monitor.FieldKey;

public class ProximitySensor extends SensorBase {

	public enum ProximityType implements FieldKey {
		PROXIMITY(3025000, Float.class), PROXIMITY_ACC(3025000, Float.class);

		public final int version;
		public final Class valueType;

		private ProximityType(int minVersion, Class type) {
			this.version = minVersion;
			this.valueType = type;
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
		// The key must be a ProximityType; any other FieldKey throws ClassCastException here.
		ProximityType type = (ProximityType) key;
		switch (type) {
			case PROXIMITY:
				return primaryValue;
			case PROXIMITY_ACC:
				return accuracyValue;
			default:
				break;
		}
		return null;
	}

	@Override
	public FieldKey[] getFields() {
		return ProximityType.values();
	}

}
