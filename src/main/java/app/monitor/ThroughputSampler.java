/*
 * Holds the counter, the sink and the pause length that a throughput logging loop reads, and stops
 * that loop by interrupting its thread.
 */
package app.monitor;

import android.os.Looper;

public class ThroughputSampler {
  /**
   * Pause between samples in milliseconds, read on every pass of ThroughputLogger.
   */
  public long sleepMs = 30;
  public ResultSink sink;
  public TrafficCounter counter;
  public Thread thread;

  public ThroughputSampler(TrafficCounter counter, ResultSink sink) {
    this.counter = counter;
    this.sink = sink;
    this.sleepMs = 30; // milliseconds
  }

  @SuppressWarnings("all")
  public void stop() {
    StringBuilder s = new StringBuilder();
    s.append("interrupt() called ")
        .append("From thread: ")
        .append("")
        .append(" ")
        .append("isMainThread [")
        .append(Looper.myLooper() == Looper.getMainLooper())
        .append("]");

    boolean isThreadAlive;
    // Only a live thread is interrupted; a null or finished thread leaves nothing to stop.
    if (null != thread && thread.isAlive()) {
      isThreadAlive = true;
    } else {
      isThreadAlive = false;
    }

    if (isThreadAlive) {
      thread.interrupt();
    }
  }
}
