package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import app.core.helpers.CommonHelpers;
import app.schedule.Scheduler.ScheduleEvent;
import app.schedule.monitor.MonitorReceiver;
import app.sdk.RaltaTiaSdk;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Raises POWER_CONNECTED when external power is connected.
 */
public class PowerConnectedReceiver extends MonitorReceiver {

    public static final class InstanceHolder {
        public static final PowerConnectedReceiver instance = new PowerConnectedReceiver();
    }

    public static PowerConnectedReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void register() {
        CommonHelpers.registerReceiver(this, Intent.ACTION_POWER_CONNECTED);
    }

    @Override
    public void unregister() {
        RaltaTiaSdk.appContext.unregisterReceiver(this);
    }

    @Override
    public String getReceiverName() {
        return "PowerConnectedReceiver";
    }

    @Override
    public void handleIntent(Intent intent) {
        RoutineService.handleEvent(ScheduleEvent.POWER_CONNECTED, null);
    }
}
