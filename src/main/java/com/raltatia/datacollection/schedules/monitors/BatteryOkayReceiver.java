package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import app.core.helpers.CommonHelpers;
import app.schedule.Scheduler.ScheduleEvent;
import app.schedule.monitor.MonitorReceiver;
import app.sdk.RaltaTiaSdk;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Raises BATTERY_OKAY when the battery is no longer low.
 */
public class BatteryOkayReceiver extends MonitorReceiver {

    public static final class InstanceHolder {
        public static final BatteryOkayReceiver instance = new BatteryOkayReceiver();
    }

    public static BatteryOkayReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void register() {
        CommonHelpers.registerReceiver(this, Intent.ACTION_BATTERY_OKAY);
    }

    @Override
    public void unregister() {
        RaltaTiaSdk.appContext.unregisterReceiver(this);
    }

    @Override
    public String getReceiverName() {
        return "BatteryOkayReceiver";
    }

    @Override
    public void handleIntent(Intent intent) {
        RoutineService.handleEvent(ScheduleEvent.BATTERY_OKAY, null);
    }
}
