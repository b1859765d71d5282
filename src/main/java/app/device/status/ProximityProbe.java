/*
 * Proximity probe: SensorProbeBase wraps a ProximitySensor, and the probe reports type PROXIMITY,
 * interval 1000 and sensor TYPE_PROXIMITY.
 */
package app.device.status;

import android.hardware.Sensor;

import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * Wraps a ProximitySensor, read from the proximity sensor.
 */
public class ProximityProbe extends SensorProbeBase {
	public ProximityProbe() {
		super(new ProximitySensor());
	}

	@Override
	public MeasurementType getType() {
		return MeasurementType.PROXIMITY;
	}

	@Override
	public int getInterval() {
		return 1000;
	}

	@Override
	public int getSensorType() {
		return Sensor.TYPE_PROXIMITY;
	}

}
