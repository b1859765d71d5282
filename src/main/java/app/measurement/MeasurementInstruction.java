/*
 * Holds the settings of one measurement run: its name, the Measurement to drive, and the enabled,
 * repeat, active and duration flags. The copy constructor copies each field, while the other
 * constructor leaves duration at -1, repeat false and active true.
 */
package app.measurement;

import app.measurement.api.Measurement;

public class MeasurementInstruction {
    public static MeasurementInstruction emptyInstruction;
    public boolean enabled = true;
    public long duration = -1;
    public String name;
    public Measurement measurer;
    public boolean repeat;
    public boolean active = true;

    public MeasurementInstruction(MeasurementInstruction measurementInstruction) {
        name = measurementInstruction.name;
        repeat = measurementInstruction.repeat;
        enabled = measurementInstruction.enabled;
        duration = measurementInstruction.duration;
        measurer = measurementInstruction.measurer;
        active = measurementInstruction.active;
    }

    public MeasurementInstruction(String name, Measurement measurer, boolean enabled) {
        this.name = name;
        this.measurer = measurer;
        this.enabled = enabled;
    }
}
