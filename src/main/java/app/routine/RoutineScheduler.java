/*
 * Turns a collection method and the remote background configuration into routines registered with
 * the shared RoutineManager. startDataCollection records first use, picks the "cells" delay and
 * period from config keys with built-in fallbacks, and calls startRoutines, or calls stopRoutines
 * for method 0. startRoutines drops old routines, then for each feature flag either builds and
 * registers a routine or removes it and cancels its alarm. When the device check passes, it ends
 * with the "daily" routine and a REFRESH_BASE_ROUTINES event. Every config read goes through
 * getConfig and is cast to RemoteConfigStore, so another config type fails with a
 * ClassCastException.
 */
package app.routine;

import app.sdk.RaltaTiaSdk;
import app.event.EventPair;
import app.measurement.MeasurementScheduler;
import app.measurement.SpeedTask;
import app.device.status.LocationProvider;
import app.device.status.NullProvider;
import app.core.helpers.DeviceInfo;
import app.measurement.udp.UdpCoreMeasurement;
import app.monitor.AppPrefs;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigApi;
import app.remoteconfig.RemoteConfigStore;
import app.schedule.OneShotEventSchedule;
import app.schedule.PeriodicEventSchedule;
import app.sdk.core.schedule.timebased.AlarmDatabase;
import app.schedule.Scheduler.ScheduleEvent;
import app.sending.SendScheduler;

import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import org.json.JSONObject;

public class RoutineScheduler {

    /**
     * Taken once at construction from RoutineManager's holder, so every method here works on that
     * single manager.
     */
    public final RoutineManager routineManager = RoutineManager.InstanceHolder.INSTANCE;
    /**
     * Overwritten at the start of each startDataCollection call; getConfig only fills it while it
     * is still null.
     */
    public RemoteConfigApi config;

    /**
     * Reinitialise all data collection routine schedules for the given collection method.
     * Method 0 stops data collection, methods 1 to 4 start the routines with timings from the
     * slowest to the fastest. The resulting state is stored in "pref_data_collection_enabled".
     * @param method the data collection method, from 0 to 4
     */
    public void startDataCollection(int method) {
        // Refreshed from ConfigManager on every call, so a newer remote config is used from this
        // point on; if that value is null, getConfig looks it up again.
        this.config = ConfigManager.getInstance().remoteConfig;
        AppPrefs appPrefs = AppPrefs.DeviceInfoHolder.instance;
        // The flag defaults to true, so the first call writes is_sdk_initialised true and
        // ndc_first_use false; later calls skip this block. commit writes each change
        // synchronously.
        boolean auxIsNdcEnabledPref = appPrefs.getPreferences().getBoolean("ndc_first_use", true);
        if (Boolean.valueOf(auxIsNdcEnabledPref)) {
            appPrefs = AppPrefs.DeviceInfoHolder.instance;
            appPrefs.getPreferences().edit()
                    .putBoolean("is_sdk_initialised", true)
                    .commit();
            appPrefs.getPreferences().edit()
                    .putBoolean("ndc_first_use", false)
                    .commit();
        }
        boolean auxIsDataCollectionEnabled;
        // Methods 1 to 4 each set the stored run speed and read delay and period from keys ending
        // in slower, standard, faster or fastest. Example: method 3 with neither key present
        // starts "cells" after 1000 ms and repeats it every 7500 ms.
        switch (method) {
            case 0: {
                auxIsDataCollectionEnabled = false;
                stopRoutines();
                break;
            }
            case 1: {
                auxIsDataCollectionEnabled = true;
                DeviceInfo.InstanceHolder.instance.setRunSpeed(1);
                RoutineManager routineManager = this.routineManager;
                // Only method 1 stops every routine here; methods 2 to 4 go straight to
                // startRoutines.
                routineManager.stopAll();
                JSONObject auxDelayConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
                int delay = 2000;
                try {
                    // getInt throws when the key is missing or not numeric, and the catch keeps
                    // the built-in default.
                    delay = auxDelayConfig.getInt("core_delay_slower");
                } catch (Exception e) {
                }
                JSONObject auxPeriodConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
                int period = 40000;
                try {
                    period = auxPeriodConfig.getInt("core_period_slower");
                } catch (Exception e) {
                }
                startRoutines(delay, period);
                break;
            }
            case 2: {
                auxIsDataCollectionEnabled = true;
                // This outer catch covers the whole of method 2, so an exception from setRunSpeed,
                // the config cast or startRoutines is swallowed and collection is still stored as
                // enabled.
                try {
                    DeviceInfo.InstanceHolder.instance.setRunSpeed(2);
                    JSONObject auxDelayConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
                    int delay = 1000;
                    try {
                        delay = auxDelayConfig.getInt("core_delay_standard");
                    } catch (Exception e) {
                    }
                    JSONObject auxPeriodConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
                    int period = 15000;
                    try {
                        period = auxPeriodConfig.getInt("core_period_standard");
                    } catch (Exception e) {
                    }
                    startRoutines(delay, period);
                } catch (Exception e) {
                }
                break;
            }
            case 3: {
                auxIsDataCollectionEnabled = true;
                DeviceInfo.InstanceHolder.instance.setRunSpeed(3);
                JSONObject auxDelayConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
                int delay = 1000;
                try {
                    delay = auxDelayConfig.getInt("core_delay_faster");
                } catch (Exception e) {
                }
                JSONObject auxPeriodConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
                int period = 7500;
                try {
                    period = auxPeriodConfig.getInt("core_period_faster");
                } catch (Exception e) {
                }
                startRoutines(delay, period);
                break;
            }
            case 4: {
                auxIsDataCollectionEnabled = true;
                DeviceInfo.InstanceHolder.instance.setRunSpeed(4);
                JSONObject auxDelayConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
                int delay = 1000;
                try {
                    delay = auxDelayConfig.getInt("core_delay_fastest");
                } catch (Exception e) {
                }
                JSONObject auxPeriodConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
                int period = 3000;
                try {
                    period = auxPeriodConfig.getInt("core_period_fastest");
                } catch (Exception e) {
                }
                startRoutines(delay, period);
                break;
            }
            // An unknown method starts or stops no routines but still stores data collection as
            // enabled.
            default: {
                auxIsDataCollectionEnabled = true;
                StringBuilder auxStringBuilder = new StringBuilder();
                auxStringBuilder.append("Unhandled Collection Routine method: ");
                auxStringBuilder.append(method);
                String errorMessage = auxStringBuilder.toString();
            }
        }
        // Written on every path; method 0 stores false and all other values store true.
        AppPrefs appPrefs2 = AppPrefs.DeviceInfoHolder.instance;
        appPrefs2.getPreferences().edit().putBoolean("pref_data_collection_enabled", auxIsDataCollectionEnabled).commit();
    }

    /**
     * Full set up all of the routines we want data collection to run on and for how long/often.
     * @param delay top level delay in milliseconds, used by the "cells" routine.
     * @param period how often to re-run the "cells" routine in milliseconds.
     */
    public void startRoutines(int delay, int period) {
        // These five names are dropped on every call before any check; "cells" stays until the
        // core check below decides its fate.
        this.routineManager.removeRoutine("screen_session");
        this.routineManager.removeRoutine("calls");
        this.routineManager.removeRoutine("power_session");
        this.routineManager.removeRoutine("wifi");
        this.routineManager.removeRoutine("in_call");
        // When the device check fails, stopRoutines cancels everything and clears preferences, and
        // no routine is registered, not even "daily".
        boolean auxShouldRunNdc = DeviceInfo.InstanceHolder.instance.shouldRunNdc(RaltaTiaSdk.appContext);
        if (!auxShouldRunNdc) {
            stopRoutines();
            return;
        }
        boolean auxHasNdc = hasCoreEnabled();
        if (auxHasNdc) {
            MeasurementScheduler auxMeasurementScheduler = new MeasurementScheduler();
            // "cells" starts on SCREEN_ON after the given delay, repeats every period, and has
            // SCREEN_OFF as its interrupter.
            PeriodicEventSchedule auxPeriodicEventSchedule = new PeriodicEventSchedule(ScheduleEvent.SCREEN_ON, delay, period);
            // A missing key allows running on low battery; only an explicit false adds
            // BATTERY_OKAY as an end event.
            boolean auxIsCoreRunOkayOnLowBattery = ((RemoteConfigStore) getConfig()).backgroundConfig.getBoolean("run_core_on_low_battery", true);
            if (!auxIsCoreRunOkayOnLowBattery) {
                auxPeriodicEventSchedule.endEvents.add(ScheduleEvent.BATTERY_OKAY);
            }
            Routine.Builder auxNewRoutine = new Routine.Builder();
            auxNewRoutine.name = "cells";
            auxNewRoutine.measurement = auxMeasurementScheduler;
            auxNewRoutine.schedule = auxPeriodicEventSchedule;
            auxNewRoutine.interrupters.add(EventPair.fromEvent(ScheduleEvent.SCREEN_OFF));
            Routine auxRoutine = auxNewRoutine.build();
            this.routineManager.registerRoutine(auxRoutine);
        } else {
            // With core off, "cells" is removed as well; the other four names repeat the removals
            // done at the top of the method.
            this.routineManager.removeRoutine("screen_session");
            this.routineManager.removeRoutine("calls");
            this.routineManager.removeRoutine("power_session");
            this.routineManager.removeRoutine("cells");
            this.routineManager.removeRoutine("wifi");
        }
        // When enabled, the cell speed test defaults to a first run 86400000 ms (24 h) after boot
        // and then every 432000000 ms (5 days).
        boolean auxIsSpeedCellManditoryEnabled = ((RemoteConfigStore) getConfig()).backgroundConfig.getBoolean("speed_cell_enabled", false);
        if (auxIsSpeedCellManditoryEnabled) {
            JSONObject auxDelayConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
            int auxDelay = 86400000;
            try {
                auxDelay = auxDelayConfig.getInt("speed_cell_delay");
            } catch (Exception e) {
            }
            JSONObject auxPeriodConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
            int auxPeriod = 432000000;
            try {
                auxPeriod = auxPeriodConfig.getInt("speed_cell_period");
            } catch (Exception e) {
            }
            SpeedTask speedTask = new SpeedTask();
            PeriodicEventSchedule auxNewSchedule = new PeriodicEventSchedule(ScheduleEvent.DEVICE_BOOT, auxDelay, auxPeriod);
            auxNewSchedule.endEvents.add(ScheduleEvent.SCREEN_ON);
            auxNewSchedule.endEvents.add(ScheduleEvent.CALL_ENDED);
            auxNewSchedule.endEvents.add(ScheduleEvent.WIFI_DISCONNECTED);
            auxNewSchedule.endEvents.add(ScheduleEvent.HAS_RECENT_LOCATION);
            auxNewSchedule.endEvents.add(ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF);
            Routine.Builder auxNewRoutine;
            // A separate "location" routine with the same delay and period runs alongside the
            // speed test only while core is off; with core on, any earlier "location" routine and
            // its alarm are dropped.
            if (!hasCoreEnabled()) {
                scheduleLocationRoutine("location", auxDelay, auxPeriod);
            } else {
                this.routineManager.removeRoutine("location");
                PeriodicReceiver.getInstance().cancelRoutine("location");
            }
            auxNewRoutine = new Routine.Builder();
            auxNewRoutine.name = "speeds";
            auxNewRoutine.measurement = speedTask;
            auxNewRoutine.schedule = auxNewSchedule;
            Routine auxRoutine = auxNewRoutine.build();
            this.routineManager.registerRoutine(auxRoutine);
        } else {
            // Turning the flag off removes both "speeds" and its companion "location" routine and
            // cancels their periodic alarms.
            this.routineManager.removeRoutine("speeds");
            PeriodicReceiver.getInstance().cancelRoutine("speeds");
            this.routineManager.removeRoutine("location");
            PeriodicReceiver.InstanceHolder.instance.cancelRoutine("location");
        }
        boolean auxIsSpeedOneshotEnabled = ((RemoteConfigStore) getConfig()).backgroundConfig.getBoolean("speed_oneshot_enabled", false);
        if (auxIsSpeedOneshotEnabled) {
            JSONObject auxDelayConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
            // Default first run is 20000 ms after boot.
            int auxDelayMs = 20000;
            try {
                auxDelayMs = auxDelayConfig.getInt("speed_oneshot_delay_ms");
            } catch (Exception e) {
            }
            long auxSpeedDelay = auxDelayMs;
            boolean auxPositive = auxSpeedDelay > 0L;
            boolean auxNeedsRescheduling = auxPositive;
            // Only a positive delay registers the one-shot routine; zero or a negative value
            // registers nothing, and any existing "speeds_oneshot" is kept because removal happens
            // only when the flag is off.
            if (auxNeedsRescheduling) {
                OneShotEventSchedule auxNewSchedule = new OneShotEventSchedule(ScheduleEvent.DEVICE_BOOT, auxSpeedDelay);
                auxNewSchedule.endEvents.add(ScheduleEvent.SCREEN_ON);
                auxNewSchedule.endEvents.add(ScheduleEvent.CALL_ENDED);
                auxNewSchedule.endEvents.add(ScheduleEvent.WIFI_DISCONNECTED);
                auxNewSchedule.endEvents.add(ScheduleEvent.HAS_RECENT_LOCATION);
                auxNewSchedule.endEvents.add(ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF);
                SpeedTask speedTask = new SpeedTask();
                Routine.Builder auxNewRoutine = new Routine.Builder();
                auxNewRoutine.name = "speeds_oneshot";
                auxNewRoutine.measurement = speedTask;
                auxNewRoutine.schedule = auxNewSchedule;
                Routine auxRoutine = auxNewRoutine.build();
                this.routineManager.registerRoutine(auxRoutine);
            }
        } else {
            this.routineManager.removeRoutine("speeds_oneshot");
            // Stops every one-shot alarm rather than a cancel by name.
            OneShotReceiver.getInstance().stop();
        }
        // The Wi-Fi speed test ends on WIFI_CONNECTED instead of the cell events and has no
        // location companion; delay and period both default to 432000000 ms (5 days).
        boolean auxIsSpeedWifiEnabled = ((RemoteConfigStore) getConfig()).backgroundConfig.getBoolean("speed_wifi_enabled", false);
        if (auxIsSpeedWifiEnabled) {
            JSONObject auxDelayConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
            int auxDelay = 432000000;
            try {
                auxDelay = auxDelayConfig.getInt("speed_wifi_delay");
            } catch (Exception e) {
            }
            JSONObject auxPeriodConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
            int auxPeriod = 432000000;
            try {
                auxPeriod = auxPeriodConfig.getInt("speed_wifi_period");
            } catch (Exception e) {
            }
            PeriodicEventSchedule auxNewSchedule = new PeriodicEventSchedule(ScheduleEvent.DEVICE_BOOT, auxDelay, auxPeriod);
            auxNewSchedule.endEvents.add(ScheduleEvent.SCREEN_ON);
            auxNewSchedule.endEvents.add(ScheduleEvent.WIFI_CONNECTED);
            auxNewSchedule.endEvents.add(ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF);
            SpeedTask speedTask = new SpeedTask();
            Routine.Builder auxNewRoutine = new Routine.Builder();
            auxNewRoutine.name = "speeds_wifi";
            auxNewRoutine.measurement = speedTask;
            auxNewRoutine.schedule = auxNewSchedule;
            Routine auxRoutine = auxNewRoutine.build();
            this.routineManager.registerRoutine(auxRoutine);
        } else {
            this.routineManager.removeRoutine("speeds_wifi");
            PeriodicReceiver.getInstance().cancelRoutine("speeds_wifi");
        }
        // When enabled, the cell UDP test defaults to a first run 600000 ms (10 min) after boot
        // and then every 10800000 ms (3 h), with a "location_udp" companion while core is off.
        boolean auxIsUdpCellEnabled = ((RemoteConfigStore) getConfig()).backgroundConfig.getBoolean("udp_cell_enabled", false);
        if (auxIsUdpCellEnabled) {
            UdpCoreMeasurement auxUdpMeasurement = new UdpCoreMeasurement();
            JSONObject auxDelayConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
            int auxDelay = 600000;
            try {
                auxDelay = auxDelayConfig.getInt("udp_cell_delay");
            } catch (Exception e) {
            }
            JSONObject auxPeriodConfig = ((RemoteConfigStore) getConfig()).backgroundConfig.json;
            int auxPeriod = 10800000;
            try {
                auxPeriod = auxPeriodConfig.getInt("udp_cell_period");
            } catch (Exception e) {
            }
            PeriodicEventSchedule auxNewSchedule = new PeriodicEventSchedule(ScheduleEvent.DEVICE_BOOT, auxDelay, auxPeriod);
            auxNewSchedule.endEvents.add(ScheduleEvent.SCREEN_ON);
            auxNewSchedule.endEvents.add(ScheduleEvent.CALL_ENDED);
            auxNewSchedule.endEvents.add(ScheduleEvent.WIFI_DISCONNECTED);
            auxNewSchedule.endEvents.add(ScheduleEvent.HAS_RECENT_LOCATION);
            auxNewSchedule.endEvents.add(ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF);
            Routine.Builder auxNewRoutine;
            if (!hasCoreEnabled()) {
                scheduleLocationRoutine("location_udp", auxDelay, auxPeriod);
            }else {
                this.routineManager.removeRoutine("location_udp");
                PeriodicReceiver.getInstance().cancelRoutine("location_udp");
            }
            auxNewRoutine = new Routine.Builder();
            auxNewRoutine.name = "udp";
            auxNewRoutine.measurement = auxUdpMeasurement;
            auxNewRoutine.schedule = auxNewSchedule;
            Routine auxRoutine = auxNewRoutine.build();
            this.routineManager.registerRoutine(auxRoutine);
        } else {
            this.routineManager.removeRoutine("udp");
            PeriodicReceiver.getInstance().cancelRoutine("udp");
            this.routineManager.removeRoutine("location_udp");
            PeriodicReceiver.InstanceHolder.instance.cancelRoutine("location_udp");
        }
        // The Wi-Fi UDP test casts the config once and reuses it; the defaults are 1200000 ms (20
        // min) delay and 43200000 ms (12 h) period.
        boolean auxIsUdpWifiEnabled = ((RemoteConfigStore) getConfig()).backgroundConfig.getBoolean("udp_wifi_enabled", false);
        if (auxIsUdpWifiEnabled) {
            RemoteConfigStore auxConfigStore = (RemoteConfigStore) getConfig();
            JSONObject auxDelayConfig = auxConfigStore.backgroundConfig.json;
            int auxDelay = 1200000;
            try {
                auxDelay = auxDelayConfig.getInt("udp_wifi_delay");
            } catch (Exception e) {
            }
            JSONObject auxPeriodConfig = auxConfigStore.backgroundConfig.json;
            int auxPeriod = 43200000;
            try {
                auxPeriod = auxPeriodConfig.getInt("udp_wifi_period");
            } catch (Exception e) {
            }
            PeriodicEventSchedule auxNewSchedule = new PeriodicEventSchedule(ScheduleEvent.DEVICE_BOOT, auxDelay, auxPeriod);
            auxNewSchedule.endEvents.add(ScheduleEvent.SCREEN_ON);
            auxNewSchedule.endEvents.add(ScheduleEvent.WIFI_CONNECTED);
            auxNewSchedule.endEvents.add(ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF);
            UdpCoreMeasurement auxUdpMeasurement = new UdpCoreMeasurement();
            Routine.Builder auxNewRoutine = new Routine.Builder();
            auxNewRoutine.name = "udp_wifi";
            auxNewRoutine.measurement = auxUdpMeasurement;
            auxNewRoutine.schedule = auxNewSchedule;
            Routine auxRoutine = auxNewRoutine.build();
            this.routineManager.registerRoutine(auxRoutine);
        } else {
            this.routineManager.removeRoutine("udp_wifi");
            PeriodicReceiver.getInstance().cancelRoutine("udp_wifi");
        }
        // The first "daily" run is delayed by SendScheduler's time until the next send, counted
        // from now; it then repeats every 86400000 ms (24 h) with a NullProvider measurement.
        long auxHasBatteryLevelOkay = SendScheduler.millisUntilSend(System.currentTimeMillis());
        NullProvider auxNullProvider = new NullProvider();
        Routine.Builder auxNewRoutine = new Routine.Builder();
        auxNewRoutine.name = "daily";
        auxNewRoutine.schedule = new PeriodicEventSchedule(ScheduleEvent.DEVICE_BOOT, auxHasBatteryLevelOkay, 86400000L);
        auxNewRoutine.measurement = auxNullProvider;
        Routine auxRoutine = auxNewRoutine.build();
        this.routineManager.registerRoutine(auxRoutine);
        // Sent once, after every routine above has been registered or removed.
        this.routineManager.handleEvent(ScheduleEvent.REFRESH_BASE_ROUTINES, null);
    }

    /**
     * Check that we're ok to run NDC tests now
     */
    public final boolean hasCoreEnabled() {
        return isCoreEnabled();
    }

    /**
     * Check if NDC (data collection) is enabled or not according to the remote configuration.
     */
    public boolean isCoreEnabled() {
        // A missing flag counts as disabled.
        boolean auxResult = ((RemoteConfigStore) getConfig()).backgroundConfig.getBoolean("core_enabled", false);
        return auxResult;
    }

    /**
     * Public method to stop routine scheduling
     */
    public void stopRoutines() {
        // Steps run in order: run speed 0, cancel jobs, stop receivers, stop routines, delete
        // stored alarms, clear preferences. An exception aborts the remaining steps without being
        // reported.
        try {
            DeviceInfo.InstanceHolder.instance.setRunSpeed(0);
            this.routineManager.cancelAllJobs();
            this.routineManager.stopReceivers();
            this.routineManager.stopAll();
            AlarmDatabase.getInstance().deleteAllAlarms();
            AppPrefs.DeviceInfoHolder.instance.clearAll();
        } catch (Exception e) {
        }
    }

    /**
     * Adds a periodic location routine with the given name, delay and period.
     * The routine is interrupted when the screen turns off and is not saved.
     */
    public final void scheduleLocationRoutine(String name, int delay, int period) {
        LocationProvider locationCoreMeasurement = new LocationProvider();
        // Uses the same end events as the cell speed and UDP schedules except HAS_RECENT_LOCATION.
        PeriodicEventSchedule periodicSchedule = new PeriodicEventSchedule(ScheduleEvent.DEVICE_BOOT, delay, period);
        periodicSchedule.endEvents.add(ScheduleEvent.SCREEN_ON);
        periodicSchedule.endEvents.add(ScheduleEvent.CALL_ENDED);
        periodicSchedule.endEvents.add(ScheduleEvent.WIFI_DISCONNECTED);
        periodicSchedule.endEvents.add(ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF);
        Routine.Builder routine = new Routine.Builder();
        routine.name = name;
        routine.measurement = locationCoreMeasurement;
        routine.schedule = periodicSchedule;
        routine.interrupters.add(EventPair.fromEvent(ScheduleEvent.SCREEN_OFF));
        routine.save = false;
        Routine auxRoutine = routine.build();
        this.routineManager.registerRoutine(auxRoutine);
    }

    /**
     * Returns the remote configuration, loading it first if it is not set yet.
     */
    public final RemoteConfigApi getConfig() {
        // Fetched only while config is null; startDataCollection replaces it on every call.
        if (config == null) {
            config = ConfigManager.getInstance().remoteConfig;
        }
        return config;
    }

    /**
     * INSTANCE is created when Holder is first used and, because it is not final, can be
     * reassigned.
     */
    public static final class Holder {
        public static RoutineScheduler INSTANCE = new RoutineScheduler();
    }
}
