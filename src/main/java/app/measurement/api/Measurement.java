package app.measurement.api;

import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * A measurement the launcher, scheduler and routines run: start it with an instruction, and its
 * data is ready getInterval() milliseconds later.
 */
public interface Measurement {
    MeasurementType getType();

    void start(MeasurementInstruction instruction);

    int getInterval();
}
