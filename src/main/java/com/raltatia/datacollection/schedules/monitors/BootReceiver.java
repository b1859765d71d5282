package com.raltatia.datacollection.schedules.monitors;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.schedule.Scheduler.ScheduleEvent;
import app.schedule.monitor.MonitorReceiver;
import app.sdk.RaltaTiaSdk;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Raises DEVICE_BOOT after the device has started. A boot can only reach a receiver declared in
 * the manifest, so monitoring enables and disables that component.
 */
public class BootReceiver extends MonitorReceiver {

    public static final class InstanceHolder {
        public static final BootReceiver instance = new BootReceiver();
    }

    public static BootReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void register() {
        setComponentEnabled(true);
    }

    @Override
    public void unregister() {
        setComponentEnabled(false);
    }

    public void setComponentEnabled(boolean enabled) {
        RaltaTiaSdk.appContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(RaltaTiaSdk.appContext, BootReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public String getReceiverName() {
        return "BootReceiver";
    }

    @Override
    public void handleIntent(Intent intent) {
        RoutineService.handleEvent(ScheduleEvent.DEVICE_BOOT, null);
    }
}
