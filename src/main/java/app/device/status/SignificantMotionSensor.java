/*
 * Configures the significant-motion monitor for Sensor.TYPE_SIGNIFICANT_MOTION with a 2000
 * interval, and supplies the shared SignificantMotionListener as the object that receives results.
 */
package app.device.status;

import android.hardware.Sensor;

import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * Significant motion sensor measurement
 *
 */

public class SignificantMotionSensor extends SignificantMotionMonitor {
    @Override
    public int getInterval() {return 2000;}

    @Override
    public int getSensorType() {
        return Sensor.TYPE_SIGNIFICANT_MOTION;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNIFICANT_MOTION;
    }

    /**
     * Creates the shared listener on first use. Every call resets durationMs to 2000 but leaves
     * detected alone, and then returns that same instance.
     */
    @Override
    public DurationListener getResultHolder() {
        if (SignificantMotionListener.INSTANCE == null) {
            SignificantMotionListener.INSTANCE = new SignificantMotionListener();
        }

        SignificantMotionListener listener = SignificantMotionListener.INSTANCE;
        listener.durationMs = 2000L;

        if (listener == null) {
            SignificantMotionListener.INSTANCE = new SignificantMotionListener();
        }

        return SignificantMotionListener.INSTANCE;
    }
}
