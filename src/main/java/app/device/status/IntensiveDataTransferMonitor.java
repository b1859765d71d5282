/*
 * Collector whose start only creates a fresh IntensiveDataTransferSnapshot. That snapshot reads
 * the receiver's state when its event is requested, not when start runs. getResult notifies
 * listeners and returns it, or returns null if start was never called.
 */
package app.device.status;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

public class IntensiveDataTransferMonitor extends ListenerRegistry implements CollectorMarker {

    public IntensiveDataTransferSnapshot snapshot;

    @Override
    public void start(MeasurementInstruction instruction) {
        snapshot = new IntensiveDataTransferSnapshot();
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return snapshot;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER;
    }

    @Override
    public int getInterval() {
        return 0;
    }
}
