/*
 * Collector that produces a TimeData record. start fills in the timestamp, and getResult notifies
 * registry listeners and returns the record, so getResult returns null until start has run.
 */
package app.device.status;

import app.measurement.ListenerRegistry;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;

public class TimeProbe extends ListenerRegistry implements CollectorMarker {
    public TimeData timeData;

    @Override
    public MeasurementType getType() {
        return MeasurementType.TIME;
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public void start(final MeasurementInstruction instruction) {
        timeData = new TimeData();
        // A positive instruction duration becomes the timestamp. Otherwise, including with a null
        // instruction, the current wall-clock milliseconds are used; for example, duration 0 gives
        // now.
        timeData.timestamp = instruction != null && instruction.duration > 0
                ? instruction.duration : System.currentTimeMillis();
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return timeData;
    }

}
