/*
 * Runs a significant-motion measurement from API 18 (JELLY_BEAN_MR2) on. It keeps one static
 * SignificantMotionSensor, which start and getInterval both create lazily. Each start clears the
 * shared listener's detected flag before starting the sensor, so getResult shows only motion seen
 * since that start.
 */
package app.device.status;

import android.os.Build;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

public class SignificantMotionCollector extends ListenerRegistry implements CollectorMarker {
    /**
     * Static, so every collector instance shares one sensor and therefore one result holder.
     */
    public static SignificantMotionSensor motionSensor;



    @Override
    public void start(MeasurementInstruction instruction) {
        // Only for versions JELLY_BEAN_MR2 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (motionSensor == null) {
                motionSensor = new SignificantMotionSensor();
            }
            // Each run starts undetected; the sensor's trigger sets it.
            ((SignificantMotionListener) motionSensor.getResultHolder()).detected = false;
            motionSensor.start(instruction);
        }
    }

    /**
     * The sensor's record, null before the first start. Listeners are notified on each call.
     */
    @Override
    public DataRecord getResult() {
        notifyListeners();
        return motionSensor != null ? motionSensor.getResult() : null;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNIFICANT_MOTION;
    }

    @Override
    public int getInterval() {
        // Creates the sensor here too, so it exists even when getInterval is called before start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (motionSensor == null) {
                motionSensor = new SignificantMotionSensor();
            }
            motionSensor.getInterval();
            // 2000 on API 18 and above; older devices get 0.
            return 2000;
        } else {
            return 0;
        }
    }
}
