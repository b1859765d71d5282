package com.raltatia.datacollection.schedules.monitors;

import app.schedule.Monitor;
import app.schedule.Schedulable;
import app.schedule.Scheduler.ScheduleEvent;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Tracks when the device leaves a wifi router, through the shared WifiChangeReceiver.
 */
public class WifiDisconnectedReceiver implements Monitor, Schedulable {

    public static final class InstanceHolder {
        public static final WifiDisconnectedReceiver instance = new WifiDisconnectedReceiver();
    }

    public static WifiDisconnectedReceiver getInstance() {
        return InstanceHolder.instance;
    }

    public void handleWifiDisconnected() {
        RoutineService.handleEvent(ScheduleEvent.WIFI_DISCONNECTED, null);
    }

    @Override
    public void startMonitoring() {
        WifiChangeReceiver.getInstance().startMonitoring();
    }

    @Override
    public void stopMonitoring() {
        WifiChangeReceiver.getInstance().stopMonitoring();
    }
}
