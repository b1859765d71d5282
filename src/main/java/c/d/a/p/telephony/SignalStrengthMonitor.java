/*
 * Watches signal-strength changes and hands each update to a background task for the matching
 * manager's snapshot. The listener fetches that snapshot from SignalStrengthProvider and makes
 * sure it has a live three-thread pool. It then submits a SignalStrengthTask and marks the
 * snapshot as the shared one. When monitoring stops, releaseManager shuts that pool down, and a
 * later event builds a fresh pool.
 */
package c.d.a.p.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.device.status.SignalStrengthProvider;
import app.device.status.SignalStrengthSnapshot;
import app.device.status.SignalStrengthTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SignalStrengthMonitor extends TelephonyMonitorBase {
  @Override
  public PhoneStateListener createListener(final TelephonyManager telephonyManager) {
    return new PhoneStateListener() {
      @Override
      public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        SignalStrengthSnapshot snapshot = SignalStrengthProvider.getSnapshot(telephonyManager);

        ExecutorService executor = snapshot.executor;

        // A pool that was never made, or was shut down by releaseManager, is replaced, so events
        // after a stop and restart are still processed.
        if (executor == null || executor.isShutdown()) {
          snapshot.executor = Executors.newFixedThreadPool(3);
        }
        snapshot.executor.submit(new SignalStrengthTask(snapshot, telephonyManager, signalStrength));
        SignalStrengthProvider.sharedSnapshot = snapshot;
      }
    };
  }

  @Override
  public String getThreadName() {
    return "SignalStrengthMonitor";
  }

  @Override
  public int getListenEvents() {
    return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
  }

  @Override
  public void releaseManager(TelephonyManager telephonyManager) {
    SignalStrengthSnapshot snapshot = SignalStrengthProvider.getSnapshot(telephonyManager);

    // Disable new tasks from being submitted
    if (snapshot.executor != null) {
      // Release can block for up to about ten seconds: five for queued tasks to finish, then five
      // more after shutdownNow interrupts them. An interrupt while waiting skips straight to the
      // forced shutdown.
      snapshot.executor.shutdown();

      try {
        // Wait a while for existing tasks to terminate
        if (!snapshot.executor.awaitTermination(5L, TimeUnit.SECONDS)) {
          snapshot.executor.shutdownNow(); // Cancel currently executing tasks
          // Wait a while for tasks to respond to being cancelled
          if (!snapshot.executor.awaitTermination(5L, TimeUnit.SECONDS)) {
            Object[] logArgs = {"Pool did not terminate"};
          }
        }
      } catch (final InterruptedException ie) {
        // Cancel if current thread was interrupted
        snapshot.executor.shutdownNow();
      }
    }
  }

  /**
   * Holder class creates the shared instance on first access.
   */
  public static final class SignalStrengthMonitorHolder {
    public static final SignalStrengthMonitor instance = new SignalStrengthMonitor();
  }
}
