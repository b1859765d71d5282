package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.monitor.Utils;
import app.schedule.DelayedInstruction;
import app.schedule.PeriodicInstruction;
import app.schedule.ScheduleMonitor;
import app.schedule.Scheduler.ScheduleEvent;
import app.sdk.RaltaTiaSdk;
import app.sdk.core.schedule.timebased.AlarmDatabase;
import app.sdk.core.schedule.timebased.PeriodicReceiverTask;

import com.raltatia.datacollection.routines.RoutineService;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Raises PERIODIC with the routine name at each run of a routine's periodic instruction. Periods
 * of a minute or more use a repeating alarm; shorter ones run through PeriodicJobService, or a
 * Timer when the job scheduler is off. A routine keeps the phase of its first scheduling until it
 * is cancelled.
 */
public class PeriodicReceiver extends BroadcastReceiver implements ScheduleMonitor {

    public static final class InstanceHolder {
        public static final PeriodicReceiver instance = new PeriodicReceiver();
    }

    public static PeriodicReceiver getInstance() {
        return InstanceHolder.instance;
    }

    /** Timers of the short periods run without the job scheduler, by routine name. */
    public final Map<String, Timer> timers = new HashMap<>();

    public synchronized void schedule(DelayedInstruction instruction) {
        PeriodicInstruction periodic = (PeriodicInstruction) instruction;
        Context context = RaltaTiaSdk.appContext;
        AlarmDatabase alarms = AlarmDatabase.getInstance();
        long now = System.currentTimeMillis();
        long created = alarms.getLastCreateTime(periodic.name);
        if (created == 0L) {
            created = now;
            alarms.saveAlarm(periodic.name, now);
        }
        long first = created + periodic.delay;
        if (first < now) {
            first += ((now - first) / periodic.period + 1) * periodic.period;
        }
        if (periodic.period >= 60000L) {
            alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, first, periodic.period,
                    pendingIntent(context, PeriodicReceiver.class, periodic.name));
        } else if (Utils.isJobSchedulerEnabled()) {
            PeriodicJobService.schedule(context, periodic.name, first - now, periodic.period);
        } else {
            cancelTimer(periodic.name);
            Timer timer = new Timer(periodic.name, true);
            timers.put(periodic.name, timer);
            timer.scheduleAtFixedRate(new PeriodicReceiverTask(this, intent(context, PeriodicReceiver.class, periodic.name)),
                    first - now, periodic.period);
        }
    }

    public void cancel(PeriodicInstruction instruction) {
        cancelRoutine(instruction.name);
    }

    public synchronized void cancelRoutine(String name) {
        Context context = RaltaTiaSdk.appContext;
        alarmManager(context).cancel(pendingIntent(context, PeriodicReceiver.class, name));
        cancelTimer(name);
        if (Utils.isJobSchedulerEnabled()) {
            PeriodicJobService.cancel(context, name);
        }
        AlarmDatabase.getInstance().deleteAlarm(name);
    }

    /**
     * Cancels every routine's periodic runs.
     */
    public synchronized void stop() {
        for (String name : AlarmDatabase.getInstance().getAllAlarmNames()) {
            cancelRoutine(name);
        }
        for (String name : timers.keySet().toArray(new String[0])) {
            cancelTimer(name);
        }
    }

    public void cancelTimer(String name) {
        Timer timer = timers.remove(name);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.setAppContext(context);
        RoutineService.handleEvent(ScheduleEvent.PERIODIC, intent.getStringExtra("extras_routine_name"));
    }

    /**
     * Periodic runs start per instruction through schedule.
     */
    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
        stop();
    }

    public static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The broadcast for a routine's runs; the routine name is the data, so each routine has its
     * own alarm.
     */
    public static Intent intent(Context context, Class<?> receiver, String name) {
        return new Intent(context, receiver).setData(Uri.fromParts("routine", name, null))
                .putExtra("extras_routine_name", name);
    }

    public static PendingIntent pendingIntent(Context context, Class<?> receiver, String name) {
        return PendingIntent.getBroadcast(context, 0, intent(context, receiver, name),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
