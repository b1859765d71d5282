package app.device.status;

import app.monitor.FieldKey;

public class LightSensorProbe extends SensorBase {

	/**
	 * Fields come out in declaration order, because getFields returns values().
	 */
	public enum LightField implements FieldKey {
		LIGHT(3000000, Float.class), LIGHT_ACC(3000000, Integer.class);

		public final int version;
		public final Class valueType;

		private LightField(int minVersion, Class type) {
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
		LightField type = (LightField) key;
		switch (type) {
			case LIGHT:
				return primaryValue;
			case LIGHT_ACC:
				return accuracyValue;
			default:
				break;
		}
		// No LightField reaches this line, and any other key type fails at the cast.
		return null;
	}

	@Override
	public FieldKey[] getFields() {
		return LightField.values();
	}
}
