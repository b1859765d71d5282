/*
 * Base class for telephony monitors. Subclasses supply the listener, the event mask, a thread name
 * and per-manager cleanup. Construction starts a HandlerThread named by the subclass.
 * startListening registers one listener per manager and records it in listeners. stop acts only
 * while running is true: it quits the thread, unregisters every listener with LISTEN_NONE, lets
 * the subclass release each manager and empties the map.
 */
package c.d.a.p.telephony;

import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TelephonyMonitorBase implements TelephonyMonitor {
  public List<TelephonyManager> managers = new ArrayList<>();
  public HandlerThread handlerThread;
  public final Map<TelephonyManager, PhoneStateListener> listeners = new HashMap<>();
  public final AtomicBoolean running = new AtomicBoolean(false);

  public TelephonyMonitorBase() {
    // getThreadName runs here, before any subclass fields are initialised, so implementations must
    // not depend on their own instance state.
    handlerThread = new HandlerThread(getThreadName());
    handlerThread.start();
  }

  public void startListening(List<TelephonyManager> telephonyManagers) {
    for (TelephonyManager manager : telephonyManagers) {
      PhoneStateListener listener = createListener(manager);
      // A null listener from the subclass means that manager is neither registered nor remembered,
      // so stop will not release it.
      if (listener != null) {
        manager.listen(listener, getListenEvents());
        listeners.put(manager, listener);
      }
    }
  }

  public abstract PhoneStateListener createListener(TelephonyManager telephonyManager);

  public abstract String getThreadName();

  public abstract int getListenEvents();

  public abstract void releaseManager(TelephonyManager telephonyManager);

  /**
   * Replaces the handler thread, which is needed once stop has quit the previous one.
   */
  public final void restartThread() {
    handlerThread =
        new HandlerThread(getThreadName());
    handlerThread.start();
  }

  public void onAlreadyRunning() {
    // Only logs; the log output is stripped.
    getThreadName();
  }

  public void stop() {
    // compareAndSet lets only one caller perform the teardown; a repeat call, or a call while not
    // running, takes the else branch and changes nothing.
    if (running.compareAndSet(true, false)) {
      HandlerThread handlerThread = this.handlerThread;
      if (handlerThread != null) {
        handlerThread.quit();
      }

      for (Map.Entry<TelephonyManager, PhoneStateListener> e : listeners.entrySet()) {
        TelephonyManager tpm = e.getKey();
        PhoneStateListener listener = e.getValue();
        if ((tpm != null) && (listener != null)) {
          tpm.listen(listener,
                  // Checkstyle: allow next line
                  android.telephony.PhoneStateListener.LISTEN_NONE);
        }
        if (tpm != null) {
          releaseManager(tpm);
        }
      }
      listeners.clear();
    } else {
      getThreadName();
      Object[] logArgs = {"Stop() called but NOT Running"};
    }
  }
}
