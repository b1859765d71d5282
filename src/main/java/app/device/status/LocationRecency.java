package app.device.status;

import android.content.ContentValues;
import android.content.Context;

import app.sdk.RaltaTiaSdk;
import com.metrics.sdk.measurement.MeasurementContracts.DataRecord;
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
    /**
     * The remote flag "fused_location_provider_enabled" (default false) chooses between the fused
     * provider and LocationProvider2.
     */
    @Override
    public ScheduleEvent getScheduleEvent() {
        RemoteConfigStore config = ConfigManager.getInstance().remoteConfig;
        LocationSource locationSource;
        if (config.backgroundConfig.getBoolean("fused_location_provider_enabled", false)) {
            Context context = RaltaTiaSdk.appContext;
            AppPrefs prefs = AppPrefs.DeviceInfoHolder.instance;
            PermissionManager permissionManager = PermissionManager.Holder.INSTANCE;
            FusedLocationProvider fusedProvider = FusedLocationProvider.FusedHolder.INSTANCE;
            locationSource = fusedProvider;
            // set up the fused provider on first use
            if (fusedProvider.fusedClient == null) {
                fusedProvider.permissionManager = permissionManager;
                fusedProvider.requestFactory = new LocationRequestFactory();
                fusedProvider.fusedClient = LocationServices.getFusedLocationProviderClient(context);
                fusedProvider.settingsClient = new SettingsClient(context);
                fusedProvider.prefs = prefs;
                fusedProvider.config = config;
                fusedProvider.savedLocation = fusedProvider.prefs.getSavedLocation();
                fusedProvider.callback = new FusedLocationCallback(fusedProvider);
                fusedProvider.start();
            }
        } else {
            locationSource = LocationProvider2.LocationHolder.INSTANCE;
        }

        // HAS_RECENT_LOCATION is returned only when this check on the last location and the
        // configured maximum age returns true. Any other result gives LACKS_RECENT_LOCATION.
        return b.s.y.a(locationSource.getLastLocation(),
                ConfigManager.SingletonHolder.INSTANCE.remoteConfig.getLocationMaxAgeMs())
                ? ScheduleEvent.HAS_RECENT_LOCATION
                : ScheduleEvent.LACKS_RECENT_LOCATION;
    }

    /**
     * This record has no columns, so the values come back unchanged.
     */
    @Override
    public ContentValues fill(ContentValues contentValues) {
        return contentValues;
    }
}
