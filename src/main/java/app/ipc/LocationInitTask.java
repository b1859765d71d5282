/*
 * Chooses where location updates come from and subscribes the given UiMeasurementManager to them.
 * When the remote background config turns on the fused provider, the shared FusedLocationProvider
 * singleton is wired with permissions, settings, the Play services location and settings clients,
 * app prefs and config, and then started. Otherwise the LocationProvider2 singleton is used. Both
 * paths end in the same addListener call, so the updater is registered with whichever source was
 * picked.
 */
package app.ipc;

import android.content.Context;

import app.sdk.RaltaTiaSdk;
import app.device.status.FusedLocationCallback;
import app.device.status.FusedLocationProvider;
import app.device.status.LocationSettings;
import app.device.status.LocationSource;
import app.device.status.LocationProvider2;
import app.monitor.AppPrefs;
import app.permission.PermissionManager;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

public class LocationInitTask implements Runnable {
    public final UiMeasurementManager updater;

    public LocationInitTask(UiMeasurementManager updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        RemoteConfigStore configStore = ConfigManager.getInstance().remoteConfig;

        LocationSource locationSource;
        // The flag defaults to false, so a missing key selects the LocationProvider2 path.
        if (configStore.backgroundConfig.getBoolean("fused_location_provider_enabled", false)) {
            Context context = RaltaTiaSdk.appContext;
            AppPrefs prefs = AppPrefs.DeviceInfoHolder.instance;
            PermissionManager explicitPerms = PermissionManager.Holder.INSTANCE;
            FusedLocationProvider fusedLocationSource = FusedLocationProvider.InstanceHolder.INSTANCE;
            locationSource = fusedLocationSource;

            // the fused source is set up on first use only
            if (fusedLocationSource.fusedLocationClient == null) {
                fusedLocationSource.permissionManager = explicitPerms;
                fusedLocationSource.locationSettings = new LocationSettings();
                fusedLocationSource.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                fusedLocationSource.settingsClient = new SettingsClient(context);
                fusedLocationSource.appPrefs = prefs;
                fusedLocationSource.remoteConfig = configStore;
                // Reads through fusedLocationSource.appPrefs, so appPrefs must be assigned before this
                // line.
                fusedLocationSource.savedLocation = fusedLocationSource.appPrefs.getSavedLocation();
                fusedLocationSource.locationCallback = new FusedLocationCallback(fusedLocationSource);
                // Every field above is set before updates start, and the non-null fusedLocationClient makes
                // later runs skip this block.
                fusedLocationSource.startLocationUpdates();
            }
        } else {
            // This source needs no set-up here; it is only fetched from its holder and subscribed
            // below.
            locationSource = LocationProvider2.LocationHolder.instance;
        }

        // Called on every run of this task, including runs that skip the set-up block.
        locationSource.addListener(updater);
    }
}
