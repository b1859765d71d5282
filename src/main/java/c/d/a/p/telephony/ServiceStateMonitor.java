/*
 * A single shared monitor whose listener records each service-state change in a
 * ServiceStateSnapshot. There is one snapshot per TelephonyManager, kept in
 * ServiceStateMeasurement's shared map. The first change for a manager creates and stores its
 * snapshot, and later changes update that same object. The manager that reported most recently
 * supplies ServiceStateMeasurement.sharedSnapshot. There is nothing to free per manager, so
 * releaseManager does nothing.
 */
package c.d.a.p.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import app.device.status.ServiceStateMeasurement;
import app.device.status.ServiceStateSnapshot;

public class ServiceStateMonitor extends TelephonyMonitorBase {
  /**
   * Holder class creates the instance on first access, which also starts its handler thread
   * through the base constructor.
   */
  public static final class ServiceStateMonitorHolder {
    public static final ServiceStateMonitor instance = new ServiceStateMonitor();
  }

  @Override
  public PhoneStateListener createListener(final TelephonyManager telephonyManager) {
    return new PhoneStateListener() {
      @Override
      public void onServiceStateChanged(ServiceState serviceState) {
        ServiceStateSnapshot snapshot;
        if (ServiceStateMeasurement.snapshots.containsKey(telephonyManager)) {
          snapshot = (ServiceStateSnapshot) ServiceStateMeasurement.snapshots.get(telephonyManager);
          snapshot.setServiceState(serviceState);
        } else {
          snapshot = new ServiceStateSnapshot();
          snapshot.setServiceState(serviceState);
          ServiceStateMeasurement.snapshots.put(telephonyManager, snapshot);
        }
        ServiceStateMeasurement.sharedSnapshot = snapshot;
      }
    };
  }

  @Override
  public String getThreadName() {
    return "ServiceStateMonitor";
  }

  @Override
  public int getListenEvents() {
    return PhoneStateListener.LISTEN_SERVICE_STATE;
  }

  @Override
  public void releaseManager(TelephonyManager telephonyManager) {
  }
}
