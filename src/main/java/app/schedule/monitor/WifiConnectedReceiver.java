/*
 * Turns intents delivered through MonitorReceiver into WIFI_CONNECTED routine events. register and
 * unregister do not touch the platform directly; they start and stop the shared WifiChangeReceiver
 * singleton, which the wifi on and off monitors also drive.
 */
package app.schedule.monitor;

import android.content.Intent;

import app.schedule.Monitor;
import app.schedule.Schedulable;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.monitors.WifiChangeReceiver;

/**
 * Tracks when the device is connected to a wifi router.
 */
public class WifiConnectedReceiver extends MonitorReceiver implements Monitor, Schedulable {

    public static WifiConnectedReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public WifiConnectedReceiver() {
    }

    @Override
    public void handleIntent(Intent intent) {
        // The intent is not inspected: every delivered intent queues the event with no extra
        // argument.
        RoutineService.handleEvent(Scheduler.ScheduleEvent.WIFI_CONNECTED, null);
    }

    @Override
    public void register() {
        WifiChangeReceiver.getInstance().startMonitoring();
    }

    @Override
    public void unregister() {
        WifiChangeReceiver.getInstance().stopMonitoring();
    }

    @Override
    public String getReceiverName() {
        // Fixed name returned for this receiver.
        return "WifiConnectedReceiver";
    }

    public static final class InstanceHolder {

        public static final WifiConnectedReceiver INSTANCE = new WifiConnectedReceiver();
    }
}
