package app.measurement.api;

import app.measurement.MeasurementInstruction;

/**
 * A task started with an instruction that runs for getInterval() milliseconds.
 */
public interface TaskSchedule {
    void start(MeasurementInstruction instruction);

    int getInterval();
}
