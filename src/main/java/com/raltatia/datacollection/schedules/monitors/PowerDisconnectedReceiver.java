package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import app.core.helpers.CommonHelpers;
import app.schedule.Scheduler.ScheduleEvent;
import app.schedule.monitor.MonitorReceiver;
import app.sdk.RaltaTiaSdk;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Raises POWER_DISCONNECTED when external power is removed.
 */
public class PowerDisconnectedReceiver extends MonitorReceiver {

    public static final class InstanceHolder {
        public static final PowerDisconnectedReceiver instance = new PowerDisconnectedReceiver();
    }

    public static PowerDisconnectedReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void register() {
        CommonHelpers.registerReceiver(this, Intent.ACTION_POWER_DISCONNECTED);
    }

    @Override
    public void unregister() {
        RaltaTiaSdk.appContext.unregisterReceiver(this);
    }

    @Override
    public String getReceiverName() {
        return "PowerDisconnectedReceiver";
    }

    @Override
    public void handleIntent(Intent intent) {
        RoutineService.handleEvent(ScheduleEvent.POWER_DISCONNECTED, null);
    }
}
