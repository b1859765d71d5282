package app.device.status;

import android.hardware.Sensor;

import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * Wraps a PressureProbe, read from the pressure sensor.
 */
public class PressureMeasurement extends SensorProbeBase {
	public PressureMeasurement() {
		super(new PressureProbe());
	}

	@Override
	public MeasurementType getType() {
		return MeasurementType.PRESSURE;
	}

	@Override
	public int getInterval() {
		return 1000;
	}

	@Override
	public int getSensorType() {
		return Sensor.TYPE_PRESSURE;
	}
}
