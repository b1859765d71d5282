package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.monitor.Utils;
import app.schedule.OneShotInstruction;
import app.schedule.ScheduleMonitor;
import app.schedule.Scheduler.ScheduleEvent;
import app.sdk.RaltaTiaSdk;
import app.sdk.core.schedule.timebased.AlarmDatabase;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Raises ONE_SHOT with the routine name once, the instruction's delay after it is scheduled.
 */
public class OneShotReceiver extends BroadcastReceiver implements ScheduleMonitor {

    public static final class InstanceHolder {
        public static final OneShotReceiver instance = new OneShotReceiver();
    }

    public static OneShotReceiver getInstance() {
        return InstanceHolder.instance;
    }

    public void schedule(OneShotInstruction instruction) {
        Context context = RaltaTiaSdk.appContext;
        long now = System.currentTimeMillis();
        AlarmDatabase.getInstance().saveAlarm(instruction.name, now);
        PeriodicReceiver.alarmManager(context).set(AlarmManager.RTC_WAKEUP, now + instruction.delay,
                PeriodicReceiver.pendingIntent(context, OneShotReceiver.class, instruction.name));
    }

    public void cancel(OneShotInstruction instruction) {
        Context context = RaltaTiaSdk.appContext;
        PeriodicReceiver.alarmManager(context).cancel(
                PeriodicReceiver.pendingIntent(context, OneShotReceiver.class, instruction.name));
        AlarmDatabase.getInstance().deleteAlarm(instruction.name);
    }

    /**
     * Cancels the pending one-shot alarms; the alarm records are left to their routines.
     */
    public void stop() {
        Context context = RaltaTiaSdk.appContext;
        for (String name : AlarmDatabase.getInstance().getAllAlarmNames()) {
            PeriodicReceiver.alarmManager(context).cancel(
                    PeriodicReceiver.pendingIntent(context, OneShotReceiver.class, name));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.setAppContext(context);
        RoutineService.handleEvent(ScheduleEvent.ONE_SHOT, intent.getStringExtra("extras_routine_name"));
    }

    /**
     * One-shot alarms start per instruction through schedule.
     */
    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
        stop();
    }
}
