package app.threads;

import app.measurement.CompletionCallback;
import app.measurement.ListenerRegistry2;
import app.measurement.api.Measurement;

/**
 * Completion listener that detaches itself from its measurement, so every finished run leaves no
 * listener behind. The job argument is not kept.
 */
public class CallbackTask implements CompletionCallback {
  public final Measurement task;

  /**
   * Instantiate a callback for the submitted task.
   * Once the task finishes and calls {@link #onComplete()} the listener will be removed.
   */
  public CallbackTask(MeasurementTask job, Measurement task) {
    this.task = task;
  }

  @Override public void onComplete() {
    ((ListenerRegistry2) task).removeListener(this);

  }
}
