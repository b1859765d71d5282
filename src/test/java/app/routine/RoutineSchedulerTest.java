package app.routine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.BatteryManager;
import android.os.PowerManager;

import app.core.helpers.DeviceInfo;
import app.measurement.MeasurementDatabase;
import app.measurement.MeasurementLauncher;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.ConfigUpdater;
import app.schedule.OneShotEventSchedule;
import app.schedule.PeriodicEventSchedule;
import app.schedule.Schedule;
import app.schedule.Scheduler.ScheduleEvent;
import app.sdk.Host;
import app.sdk.PassedKeyCheck;

import com.raltatia.datacollection.schedules.monitors.BootReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoutineSchedulerTest {

    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = (Application) PassedKeyCheck.store(server.url());
        ConfigUpdater.SingletonHolder.instance.fetchConfig(app, ConfigManager.getInstance());
    }

    @After
    public void tearDown() {
        Host.stopAll();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        server.stop();
    }

    @Test
    public void screenOnFiresTheCellsRoutineWhoseCoreSnapshotIsStored() throws Exception {
        // started with the screen off, the cells routine waits for the screen to come on
        shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(false);
        RoutineScheduler.Holder.INSTANCE.startDataCollection(2);
        long stored = snapshots();

        shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.runUntil(() -> snapshots() > stored);
    }

    @Test
    public void aBootReachesTheStoredRoutinesAndSetsTheirAlarmsAgain() throws Exception {
        RoutineScheduler.Holder.INSTANCE.startDataCollection(2);
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // a reboot clears every alarm
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(boot));
        Host.runUntil(() -> alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void oneShotRoutineWaitsForPowerThenRunsItsMeasurement() throws Exception {
        ConfigManager.getInstance().remoteConfig.config.json.put("job_scheduler_enabled", false);
        OneShotEventSchedule schedule = new OneShotEventSchedule(ScheduleEvent.DEVICE_BOOT, 60000L);
        schedule.endEvents.add(ScheduleEvent.POWER_CONNECTED);
        registerCoreRoutine("on_power", schedule);
        RoutineManager.InstanceHolder.INSTANCE.handleEvent(ScheduleEvent.REFRESH_BASE_ROUTINES, null);
        long stored = snapshots();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("on_power", shadowOf(alarm.operation).getSavedIntent().getStringExtra("extras_routine_name"));
        alarms.fireAlarm(alarm);
        // the alarm's routine waits for power, listening for it
        Host.runUntil(() -> PowerConnectedReceiver.getInstance().monitoring.get());
        assertEquals(stored, snapshots());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.runUntil(() -> snapshots() > stored);
    }

    @Test
    public void aPeriodicRoutineWithoutEndEventsRunsOnceOverdue() throws Exception {
        registerCoreRoutine("no_end_events", new PeriodicEventSchedule(ScheduleEvent.DEVICE_BOOT, 60000L, 60000L));
        // its alarm was lost ten minutes ago
        RoutineDatabase.getInstance().setLastRun("no_end_events", System.currentTimeMillis() - 600000L);
        long stored = snapshots();

        RoutineManager.InstanceHolder.INSTANCE.handleEvent(ScheduleEvent.REFRESH_BASE_ROUTINES, null);
        Host.runUntil(() -> snapshots() > stored);
    }

    @Test
    public void aNeverRunRoutineIsOverdueOnceItsDelayHasPassedSinceTheDeviceIdTime() throws Exception {
        PeriodicEventSchedule schedule = new PeriodicEventSchedule(ScheduleEvent.DEVICE_BOOT, 60000L, 60000L);
        schedule.endEvents.add(ScheduleEvent.SCREEN_ON);
        registerCoreRoutine("never_run", schedule);
        // the device id time was made ten minutes ago
        DeviceInfo.InstanceHolder.instance.deviceIdTime = (System.currentTimeMillis() - 600000L) + "_abcdefgh";
        long stored = snapshots();
        try {
            RoutineManager.InstanceHolder.INSTANCE.handleEvent(ScheduleEvent.REFRESH_BASE_ROUTINES, null);
            Host.runUntil(() -> snapshots() > stored);
        } finally {
            DeviceInfo.InstanceHolder.instance.deviceIdTime = null;
        }
    }

    private static void registerCoreRoutine(String name, Schedule schedule) {
        Routine.Builder routine = new Routine.Builder();
        routine.name = name;
        routine.measurement = MeasurementLauncher.MeasurementType.CORE;
        routine.schedule = schedule;
        RoutineManager.InstanceHolder.INSTANCE.registerRoutine(routine.build());
    }

    private static long snapshots() {
        return DatabaseUtils.queryNumEntries(MeasurementDatabase.getInstance().getDatabase(), "composite_measurements");
    }
}
