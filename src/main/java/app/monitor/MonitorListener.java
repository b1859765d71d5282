package app.monitor;

/**
 * Told the network state when a ContinuousMonitor starts and whenever it changes.
 */
public interface MonitorListener {
  void notifyInitial(NetworkState state);

  void notifyChanged(NetworkState state);
}
