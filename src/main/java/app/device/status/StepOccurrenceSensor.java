/*
 * Drives a lazily created static StepCounter on API 19 and later and reports the shared
 * StepStats.instance record.
 */
package app.device.status;

import android.os.Build;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

public class StepOccurrenceSensor extends ListenerRegistry implements CollectorMarker {

    /**
     * Static, so all sensor instances share one counter; start and getInterval each create it when
     * whichever runs first finds it null.
     */
    public static StepCounter stepCounter;

    @Override
    public void start(MeasurementInstruction instruction) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (stepCounter == null)
                stepCounter = new StepCounter();

            stepCounter.onInstruction(instruction);
        }
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        // The counter's shared record, null before the first start.
        return StepStats.instance;
    }

    @Override
    public MeasurementLauncher.MeasurementType getType() {
        return MeasurementLauncher.MeasurementType.STEP_OCCURRED;
    }

    @Override
    public int getInterval( ) {
        // Besides reporting the interval, this call prepares the counter. On API 18 and below it
        // returns 0 and nothing is created.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (stepCounter == null)
                stepCounter = new StepCounter();

            stepCounter.prepare();
            return 2000;
        }
        else
            return 0;

    }
}
