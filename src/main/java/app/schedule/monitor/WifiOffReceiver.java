/*
 * Records wifi as disabled and queues a WIFI_OFF routine event each time handleWifiOff is called.
 * Starting and stopping delegate to the same WifiChangeReceiver singleton that the other wifi
 * monitors start and stop.
 */
package app.schedule.monitor;

import app.device.status.WifiState;
import app.schedule.Monitor;
import app.schedule.Schedulable;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.monitors.WifiChangeReceiver;

/**
 * Tracks when wifi is disabled.
 */
public class WifiOffReceiver implements Monitor, Schedulable {

    public static WifiOffReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public WifiOffReceiver() {
    }

    public void handleWifiOff() {
        // store the latest wifi state here as well
        WifiState.getInstance().setEnabled(false);

        // Queued only after WifiState has been set to disabled, so the stored state already reads
        // off when the event goes out.
        RoutineService.handleEvent(Scheduler.ScheduleEvent.WIFI_OFF, null);
    }

    @Override
    public void startMonitoring() {
        WifiChangeReceiver.getInstance().startMonitoring();
    }

    @Override
    public void stopMonitoring() {
        WifiChangeReceiver.getInstance().stopMonitoring();
    }

    public static final class InstanceHolder {
        public static final WifiOffReceiver INSTANCE = new WifiOffReceiver();
    }
}
