/*
 * Runnable that registers the monitor's listeners on every telephony manager in its managers list.
 */
package c.d.a.p.telephony;

public class ListenRunnable implements Runnable {
  public final TelephonyMonitorBase monitor;

  public ListenRunnable(final TelephonyMonitorBase telephonyMonitorBase) {
    monitor = telephonyMonitorBase;
  }

  @Override
  public void run() {
    TelephonyMonitorBase monitor = this.monitor;
    monitor.startListening(monitor.managers);
  }
}
