/*
 * Decides whether the device has moved far enough, and long enough after the last recorded change,
 * to queue a SIGNIFICANT_LOCATION_AND_TIME_CHANGE routine event. checkSignificantChange does
 * nothing unless startMonitoring has set the shared started flag. When the flag is set, it picks a
 * location source from remote config, reads that source's last fix, and measures the distance to
 * the coordinates saved in AppPrefs. It also compares the clock with the saved time. When both
 * thresholds pass, it saves the new coordinates and time before queuing the event, so the next
 * check measures from this fix.
 */
package app.schedule.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import app.sdk.RaltaTiaSdk;
import app.device.status.FusedLocationCallback;
import app.device.status.FusedLocationProvider;
import app.device.status.LocationProvider2;
import app.device.status.LocationSettings;
import app.device.status.LocationSource;
import app.device.status.TimeFixedLocation;
import app.monitor.AppPrefs;
import app.permission.PermissionManager;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.JsonConfig;
import app.remoteconfig.RemoteConfigStore;
import app.schedule.Monitor;
import app.schedule.Scheduler;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.raltatia.datacollection.routines.RoutineService;

import java.util.concurrent.atomic.AtomicBoolean;

public class SignificantChangeMonitor implements Monitor {
    /**
     * Preference keys for the location of the last significant change event.
     */
    private static final String PREF_LATITUDE = "pref_significant_change_last_lat";
    private static final String PREF_LONGITUDE = "pref_significant_change_last_lng";

    /**
     * Holds the wall-clock millis of the last queued change, read through
     * getLastSignificantChangeTime.
     */
    private static final String PREF_TIME = "pref_significant_change_last_time";

    // 25 min
    private static final long MINIMUM_TIME_DIFF_MILLIS = 25 * 60 * 1000;

    /**
     * Static and shared by all instances. Start and stop only flip this flag, so
     * checkSignificantChange does nothing until startMonitoring has run.
     */
    public static AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Returns the holder's single instance, which is built when InstanceHolder is first
     * initialized.
     */
    public static SignificantChangeMonitor getInstance() {
        return SignificantChangeMonitor.InstanceHolder.INSTANCE;
    }

    /**
     * Public, so further instances can exist; they all share the static started flag and the same
     * preference keys.
     */
    public SignificantChangeMonitor() {
    }

    @Override
    public void startMonitoring() {
        started.set(true);
    }

    @Override
    public void stopMonitoring() {
        started.set(false);
    }

    public void checkSignificantChange() {
        if (started.get()) {
            LocationSource locationSource;
            ConfigManager cm = ConfigManager.getInstance();
            RemoteConfigStore remoteConfig = cm.remoteConfig;
            JsonConfig backgroundConfig = remoteConfig.backgroundConfig;

            // A missing remote flag defaults to false, which selects LocationProvider2 in the else
            // branch.
            boolean fusedProviderEnabled = backgroundConfig
                    .getBoolean("fused_location_provider_enabled", false);

            if (fusedProviderEnabled) {
                Context context = RaltaTiaSdk.appContext;
                AppPrefs appPrefs = AppPrefs.DeviceInfoHolder.instance;
                PermissionManager permissionManager = PermissionManager.Holder.INSTANCE;
                FusedLocationProvider fusedProvider = FusedLocationProvider.InstanceHolder.INSTANCE;
                locationSource = fusedProvider;
                // set up the fused provider on first use
                if (fusedProvider.fusedLocationClient == null) {
                    // The fused provider is set up once, on the first check where its client is
                    // still null. startLocationUpdates is called only after every field above has been
                    // assigned.
                    fusedProvider.permissionManager = permissionManager;
                    fusedProvider.locationSettings = new LocationSettings();
                    fusedProvider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                    fusedProvider.settingsClient = new SettingsClient(context);
                    fusedProvider.appPrefs = appPrefs;
                    fusedProvider.remoteConfig = remoteConfig;
                    fusedProvider.savedLocation = fusedProvider.appPrefs.getSavedLocation();
                    fusedProvider.locationCallback = new FusedLocationCallback(fusedProvider);
                    fusedProvider.startLocationUpdates();
                }
            } else {
                locationSource = LocationProvider2.LocationHolder.instance;
            }

            // Either source answers from its last known fix; with no fix the check ends without
            // writing anything.
            TimeFixedLocation currentLocation = locationSource.getLastLocation();

            if (currentLocation == null) {
                (new Object[1])[0] = "onReceive: No Location known, will abort";
            } else {
                long currentTime = System.currentTimeMillis();

                double currentLatitude;
                double currentLongitude;
                if (currentLocation == null) {
                    currentLatitude = 0.0;
                    currentLongitude = 0.0;
                } else {
                    currentLatitude = currentLocation.latitude;
                    currentLongitude = currentLocation.longitude;
                }

                // These are the coordinates written by the last significant change.
                double previousLatitude =
                        AppPrefs.DeviceInfoHolder.instance.getDouble(PREF_LATITUDE);
                double previousLongitude =
                        AppPrefs.DeviceInfoHolder.instance.getDouble(PREF_LONGITUDE);

                // Location.distanceBetween writes the distance in metres into results[0]; one
                // element is enough because the bearings are not requested.
                float[] results = new float[1];
                Location.distanceBetween(currentLatitude, currentLongitude,
                        previousLatitude, previousLongitude, results);

                // movements of 30 m or less are treated as noise
                float distanceMeters = results[0];
                // The saved time is read twice and both tests must pass. A clock earlier than the
                // saved time fails the first test, and the gap must be at least 1,500,000 ms.
                // Example: saved at 10:00 and now 10:20 gives 1,200,000 ms and no event, while
                // exactly 10:25 meets the minimum. With no saved time the value is 0, so the first
                // check passes the time test.
                boolean hasPassedMinimumTime = currentTime >= getLastSignificantChangeTime()
                        && currentTime - getLastSignificantChangeTime() >= MINIMUM_TIME_DIFF_MILLIS;

                if (distanceMeters > 30.0F
                        && hasPassedMinimumTime) {
                    // store this as our last location
                    SharedPreferences.Editor significantChangeEditor =
                            AppPrefs.DeviceInfoHolder.instance.getPreferences().edit();

                    // Each coordinate is stored as the raw long bits of its double, keeping full
                    // precision in a long preference.
                    significantChangeEditor.putLong(PREF_LATITUDE, Double.doubleToLongBits(currentLatitude))
                            .putLong(PREF_LONGITUDE, Double.doubleToLongBits(currentLongitude));
                    // commit writes synchronously, so the coordinates are stored before the time
                    // is updated and the event is queued.
                    significantChangeEditor.commit();

                    // set the last time
                    AppPrefs.DeviceInfoHolder.instance.getPreferences().edit()
                            .putLong(PREF_TIME, currentTime).commit();

                    // queue new schedule event
                    RoutineService.handleEvent(
                            Scheduler.ScheduleEvent.SIGNIFICANT_LOCATION_AND_TIME_CHANGE, null);
                }
            }

        }
    }

    /**
     * Returns 0 when no change has ever been recorded, because 0L is the default for a missing
     * key.
     */
    public static long getLastSignificantChangeTime() {
        return
                AppPrefs.DeviceInfoHolder.instance.getPreferences().getLong(PREF_TIME, 0L);
    }

    /**
     * INSTANCE is created when this holder class is first initialized, which the JVM does once and
     * thread-safely.
     */
    public static final class InstanceHolder {

        public static final SignificantChangeMonitor INSTANCE = new SignificantChangeMonitor();
    }
}
