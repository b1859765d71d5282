/*
 * Turns location freshness into a scheduler event. getEvent picks a location source from remote
 * config, sets up and starts the fused provider singleton on first use, and checks the source's
 * last location against the configured maximum age. The record holds no data, so toContentValues
 * returns the given values unchanged.
 */
package app.device.status;

import android.content.ContentValues;
import android.content.Context;

import app.sdk.RaltaTiaSdk;
import app.measurement.api.DataRecord;
import app.monitor.AppPrefs;
import app.permission.PermissionManager;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;
import app.schedule.Scheduler.ScheduleEvent;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

/**
 * small wrapper to determine if a location has been recorded/updated recently
 */
public class LocationRecency implements DataRecord {
    @Override
    public ScheduleEvent getEvent() {
        RemoteConfigStore config = ConfigManager.getInstance().remoteConfig;
        LocationSource locationSource;
        // The flag defaults to false, so without that remote setting the LocationProvider2
        // singleton is used.
        if (config.backgroundConfig.getBoolean("fused_location_provider_enabled", false)) {
            Context context = RaltaTiaSdk.appContext;
            AppPrefs prefs = AppPrefs.DeviceInfoHolder.instance;
            PermissionManager permissionManager = PermissionManager.Holder.INSTANCE;
            FusedLocationProvider fusedProvider = FusedLocationProvider.InstanceHolder.INSTANCE;
            locationSource = fusedProvider;
            // set up the fused provider on first use
            if (fusedProvider.fusedLocationClient == null) {
                fusedProvider.permissionManager = permissionManager;
                fusedProvider.requestFactory = new LocationRequestFactory();
                fusedProvider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                fusedProvider.settingsClient = new SettingsClient(context);
                fusedProvider.appPrefs = prefs;
                fusedProvider.remoteConfig = config;
                fusedProvider.savedLocation = fusedProvider.appPrefs.getSavedLocation();
                fusedProvider.locationCallback = new FusedLocationCallback(fusedProvider);
                fusedProvider.startLocationUpdates();
            }
        } else {
            locationSource = LocationProvider2.LocationHolder.instance;
        }

        // A fresh location gives HAS_RECENT_LOCATION, anything else LACKS_RECENT_LOCATION. The
        // maximum age is read from the config singleton here, not from the local config variable.
        return LocationRequestFactory.isFresh(locationSource.getLastLocation(),
                ConfigManager.SingletonHolder.instance.remoteConfig.getLocationMaxAgeMs())
                ? ScheduleEvent.HAS_RECENT_LOCATION
                : ScheduleEvent.LACKS_RECENT_LOCATION;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        return contentValues;
    }
}
