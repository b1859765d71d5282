package app.device.status;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.Measurement;

/**
 * Measures nothing: the daily routine runs it only for its schedule (the daily upload).
 */
public class NullProvider extends ListenerRegistry implements Measurement {

    @Override
    public MeasurementType getType() {
        return MeasurementType.DAILY;
    }

    /**
     * Done at once.
     */
    @Override
    public void start(MeasurementInstruction instruction) {
        notifyListeners();
    }

    @Override
    public int getInterval() {
        return 0;
    }
}
