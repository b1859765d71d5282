/*
 * Measures traffic over a time window. start creates a snapshot and takes its start reading, then
 * a one-shot Timer takes the end reading after delay milliseconds and cancels itself. getResult
 * notifies listeners and returns that same snapshot object. getInterval adds 100 ms of slack to
 * the delay, so with delay 5000 it returns 5100.
 */
package app.device.status;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

import java.util.Timer;
import java.util.TimerTask;

public class DataUsageMonitor extends ListenerRegistry implements CollectorMarker {

    /**
     * Window length in milliseconds; it stays 0 with the no-argument constructor, so the end
     * snapshot is scheduled right away.
     */
    public int delay;
    public DataUsageSnapshot snapshot;

    public DataUsageMonitor() {
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        snapshot = new DataUsageSnapshot();
        snapshot.takeStartSnapshot();

        // Take the end snapshot once the delay has passed
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                snapshot.takeEndSnapshot();
                timer.cancel();
            }
        }, delay);
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return snapshot;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.DATA_USAGE;
    }

    public DataUsageMonitor(int delay) {
        super();
        this.delay = delay;
    }

    @Override
    public int getInterval() {
        return delay + 100;
    }
}
