package app.device.status;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CopyOnWriteArrayList;

import app.monitor.AppPrefs;
import app.permission.PermissionManager;
import app.remoteconfig.RemoteConfigStore;
import app.schedule.monitor.LocationCheckMonitor;
import app.schedule.monitor.SignificantChangeMonitor;

/**
 * Location source on the fused location client, used when the remote flag
 * fused_location_provider_enabled is on. Callers set its fields once, then call
 * startLocationUpdates.
 */
public class FusedLocationProvider implements LocationSource {
    public PermissionManager permissionManager;
    public LocationRequestFactory requestFactory = new LocationRequestFactory();
    public LocationSettings locationSettings = new LocationSettings();
    public FusedLocationProviderClient fusedLocationClient;
    public SettingsClient settingsClient;
    public AppPrefs appPrefs;
    public RemoteConfigStore remoteConfig;
    /**
     * The last location known, first the one saved in the prefs.
     */
    public TimeFixedLocation savedLocation;
    public FusedLocationCallback locationCallback;
    public final CopyOnWriteArrayList<LocationListener> listeners = new CopyOnWriteArrayList<>();

    public static final class InstanceHolder {
        public static final FusedLocationProvider INSTANCE = new FusedLocationProvider();
    }

    /**
     * Checks the location settings, then asks for updates: high accuracy when the settings
     * allow it, else the default request. Without location permission nothing starts.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        if (!permissionManager.hasLocation()) {
            return;
        }
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                onLocationUpdate(location);
            }
        });
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(requestFactory.getDefaultRequest())
                .addLocationRequest(requestFactory.getHighAccuracyRequest())
                .build();
        settingsClient.checkLocationSettings(request).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                locationSettings.mLocationEnabled.set(task.isSuccessful());
                LocationRequest updates = locationSettings.isEnabled(permissionManager)
                        ? requestFactory.getHighAccuracyRequest() : requestFactory.getDefaultRequest();
                if (permissionManager.hasLocation()) {
                    fusedLocationClient.requestLocationUpdates(updates, locationCallback, Looper.getMainLooper());
                }
            }
        });
    }

    /**
     * Null locations are ignored. A new location is saved to the prefs and sent to every
     * listener.
     */
    public void onLocationUpdate(Location location) {
        if (location == null) {
            return;
        }
        savedLocation = new TimeFixedLocation(location);
        appPrefs.report(savedLocation);
        for (LocationListener listener : listeners) {
            listener.onLocationChanged(savedLocation);
        }
        LocationCheckMonitor.SingletonHolder.instance.checkLocation();
        SignificantChangeMonitor.getInstance().checkSignificantChange();
    }

    @Override
    public TimeFixedLocation getLastLocation() {
        return savedLocation;
    }

    @Override
    public void addListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isLocationEnabled() {
        return locationSettings.mLocationEnabled.get();
    }
}
