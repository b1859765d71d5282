/*
 * Ambient temperature probe: SensorProbeBase wraps a TemperatureSensor, and the probe reports type
 * TEMPERATURE, interval 1000 and sensor TYPE_AMBIENT_TEMPERATURE.
 */
package app.device.status;

import android.annotation.TargetApi;
import android.hardware.Sensor;
import android.os.Build;

import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * Wraps a TemperatureSensor, read from the ambient temperature sensor.
 */
public class TemperatureProbe extends SensorProbeBase {
	public TemperatureProbe() {
		super(new TemperatureSensor());
	}

	@Override
	public MeasurementType getType() {
		return MeasurementType.TEMPERATURE;
	}

	@Override
	public int getInterval() {
		return 1000;
	}

	/**
	 * TYPE_AMBIENT_TEMPERATURE exists from API 14, which the TargetApi annotation declares.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public int getSensorType() {
		return Sensor.TYPE_AMBIENT_TEMPERATURE;
	}

}
