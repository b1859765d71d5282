/*
 * Polls a network-state source on its own background thread and reports the first reading and each
 * later change to a listener. startThread wraps this object in a MonitorLoop. The loop reads
 * source, compares readings with hasChanged and calls notifyInitial, then notifyChanged.
 * stopThread interrupts that thread to end the loop. Calls to the listener are synchronized on the
 * listener object.
 */
package app.monitor;

public class ContinuousMonitor {
  public MonitorListener listener;
  public HttpClient source;
  public Thread thread;

  public ContinuousMonitor(HttpClient source, MonitorListener listener) {
    this.source = source;
    this.listener = listener;
  }

  public final boolean hasChanged(NetworkState referenceState, NetworkState candidateState) {
    // a change of either the type or the subtype counts as a network change
    if ((referenceState.subType != candidateState.subType) || (referenceState.type
        != candidateState.type)) {
      return true;
    }
    return false;
  }

  public void notifyChanged(NetworkState newState) {
    synchronized (listener) {
      listener.notifyChanged(newState);
    }
  }

  public void notifyInitial(NetworkState initState) {
    synchronized (listener) {
      listener.notifyInitial(initState);
    }
  }

  /**
   * @return true if a network detector was started
   */
  public boolean startThread() {
    boolean networkThreadExists = true;
    // A missing, finished or interrupted thread counts as absent and a new one is started, so a
    // call made while a live detector runs returns false and starts nothing.
    if (null == thread || !thread.isAlive() || thread.isInterrupted()) {
      networkThreadExists = false;
    }
    if (!networkThreadExists) {
      thread = new Thread(new MonitorLoop(this));
      thread.setName("CONTINUOUS_NETWORK_DETECTOR_THREAD");
      thread.start();
      return true;
    }
    return false;
  }

  public boolean stopThread() {
    if ((null != thread) && thread.isAlive()) {
      thread.interrupt();
      return true;
    }
    return false;
  }
}
