/*
 * Body of the monitor thread: it reports the first reading, then polls every 300 ms and reports
 * each reading that differs from the last one reported.
 */
package app.monitor;

public class MonitorLoop implements Runnable {
  public final ContinuousMonitor monitor;

  public MonitorLoop(ContinuousMonitor monitor) {
    this.monitor = monitor;
  }

  @Override public void run() {
    NetworkState lastRecordedState = monitor.source.getNetworkState();
    monitor.notifyInitial(lastRecordedState);

    while (!Thread.currentThread().isInterrupted()) {
      NetworkState candidateState = monitor.source.getNetworkState();
      if (monitor.hasChanged(lastRecordedState, candidateState)) {
        monitor.notifyChanged(candidateState);
        // Only reported states become the reference, so each change is announced once.
        lastRecordedState = candidateState;
      }
      Utils.sleepQuietly(300L);
    }
  }
}
