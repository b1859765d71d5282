package app.device.status;

import android.annotation.TargetApi;
import android.os.Build;

import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * Wraps a TemperatureSensor and reports API 13 as its minimum.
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
	public int getSampleDelay() {
		return 1000;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public int getRequiredApi() {
		return Build.VERSION_CODES.HONEYCOMB_MR2;
	}

}
