package app.device.status;

import java.util.Timer;
import java.util.TimerTask;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.monitor.TrafficCounter;

/**
 * Reads this app's byte totals at start and again delay milliseconds later on a timer thread.
 */
public class AppDataUsageMeasurement extends ListenerRegistry implements CollectorMarker {
    public int delay;
    public AppDataUsageSnapshot snapshot;
    public final TrafficCounter counter = new TrafficCounter();

    public AppDataUsageMeasurement() {
    }

    public AppDataUsageMeasurement(int delay) {
        this.delay = delay;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.APP_DATA_USAGE;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        final AppDataUsageSnapshot current = new AppDataUsageSnapshot();
        current.start = counter.getSnapshot();
        snapshot = current;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                current.end = counter.getSnapshot();
                timer.cancel();
            }
        }, delay);
    }

    /**
     * Leaves 100 ms after the end reading is due, like DataUsageMonitor.
     */
    @Override
    public int getInterval() {
        return delay + 100;
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return snapshot;
    }
}
