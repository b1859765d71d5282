package app.ipc;

import android.content.Context;

import app.sdk.RaltaTiaSdk;
import app.measurement.status.FusedLocationCallback;
import app.measurement.status.FusedLocationSource;
import app.device.status.LocationSettings;
import app.measurement.status.LocationSource;
import app.measurement.status.PlatformLocationSource;
import app.monitor.AppPrefs;
import app.permission.PermissionManager;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

/**
 * Picks a location source from remote config and asks it for a location for the given manager.
 */
public class LocationInitTask implements Runnable {
    public final UiMeasurementManager updater;

    public LocationInitTask(UiMeasurementManager updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        RemoteConfigStore configStore = ConfigManager.getInstance().remoteConfig;

        LocationSource locationSource;
        // The fused source is used only when the config key is true; a missing key falls back to
        // the platform source.
        if (configStore.backgroundConfig.getBoolean("fused_location_provider_enabled", false)) {
            Context context = RaltaTiaSdk.appContext;
            AppPrefs prefs = AppPrefs.DeviceInfoHolder.instance;
            PermissionManager explicitPerms = PermissionManager.Holder.INSTANCE;
            FusedLocationSource fusedLocationSource = FusedLocationSource.Holder.INSTANCE;
            locationSource = fusedLocationSource;

            // the fused source is set up on first use only
            if (fusedLocationSource.locClient == null) {
                fusedLocationSource.permissionManager = explicitPerms;
                fusedLocationSource.locSettings = new LocationSettings();
                fusedLocationSource.locClient = LocationServices.getFusedLocationProviderClient(context);
                fusedLocationSource.settingsClient = new SettingsClient(context);
                fusedLocationSource.prefs = prefs;
                fusedLocationSource.remoteConfig = configStore;
                // Reads through fusedLocationSource.prefs, so prefs must be assigned before this
                // line.
                fusedLocationSource.maxAge = fusedLocationSource.prefs.getMaxAgeMs();
                fusedLocationSource.locCallBack = new FusedLocationCallback(fusedLocationSource);
                // Every field above is set before updates start, and the non-null locClient makes
                // later runs skip this block.
                fusedLocationSource.startLocationUpdates();
            }
        } else {
            locationSource = PlatformLocationSource.LocationHolder.instance;
        }

        // Runs for either source, even when the fused setup above was skipped.
        locationSource.requestLocation(updater);
    }
}
