package app.device.status;

import android.os.Build;

import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * Wraps a ProximitySensor and requires API 8 or later.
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
	public int getSampleDelay() {
		return 1000;
	}

	@Override
	public int getRequiredApi() {
		return Build.VERSION_CODES.FROYO;
	}

}
