/*
 * Records wifi as enabled and queues a WIFI_ON routine event each time handleWifiOn is called.
 * Starting and stopping delegate to the same WifiChangeReceiver singleton used by the other wifi
 * monitors.
 */
package app.schedule.monitor;

import app.device.status.WifiState;
import app.schedule.Monitor;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.monitors.WifiChangeReceiver;

/**
 * Tracks when the wifi state changes from disabled to enabled.
 */
public class WifiOnReceiver implements Monitor {


    public static WifiOnReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public WifiOnReceiver() {
    }

    public void handleWifiOn() {
        // store the latest wifi state here as well
        WifiState.getInstance().setEnabled(true);

        // Queued only after WifiState has been set to enabled, so the stored state already reads
        // on when the event goes out.
        RoutineService.handleEvent(Scheduler.ScheduleEvent.WIFI_ON, null);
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

        public static final WifiOnReceiver INSTANCE = new WifiOnReceiver();

    }
}
