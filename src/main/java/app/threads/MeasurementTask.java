package app.threads;

import app.measurement.ListenerRegistry2;
import app.measurement.MeasurementInstruction;
import app.measurement.api.Measurement;

/**
 * Runs the measurement of a single MeasurementInstruction.
 */
public class MeasurementTask implements Runnable {

  public final MeasurementInstruction task;

  //Executes a new Measurement given the MeasurementInstruction provided
  public MeasurementTask(MeasurementInstruction task) {
    this.task = task;
  }

  /**
   * Requires measurer to be a ListenerRegistry2, or the cast throws before the measurement
   * starts.
   */
  @Override public void run() {
    MeasurementInstruction instruction = this.task;
    String name = instruction.name;
    instruction.measurer.getType();
    long timeout = instruction.duration;
    Measurement m = instruction.measurer;
    ((ListenerRegistry2) m).addListener(new CallbackTask(this, m));

    // The listener is in place before start, however soon the measurement completes.
    m.start(instruction);
  }
}
