package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import app.core.helpers.CommonHelpers;
import app.schedule.Scheduler.ScheduleEvent;
import app.schedule.monitor.MonitorReceiver;
import app.sdk.RaltaTiaSdk;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Raises BATTERY_LOW when the system says the battery is low.
 */
public class BatteryLowReceiver extends MonitorReceiver {

    public static final class InstanceHolder {
        public static final BatteryLowReceiver instance = new BatteryLowReceiver();
    }

    public static BatteryLowReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void register() {
        CommonHelpers.registerReceiver(this, Intent.ACTION_BATTERY_LOW);
    }

    @Override
    public void unregister() {
        RaltaTiaSdk.appContext.unregisterReceiver(this);
    }

    @Override
    public String getReceiverName() {
        return "BatteryLowReceiver";
    }

    @Override
    public void handleIntent(Intent intent) {
        RoutineService.handleEvent(ScheduleEvent.BATTERY_LOW, null);
    }
}
