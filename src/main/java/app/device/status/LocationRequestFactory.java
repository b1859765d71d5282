package app.device.status;

import android.os.HandlerThread;

import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.CopyOnWriteArrayList;

import app.monitor.AppPrefs;
import app.remoteconfig.RemoteConfigApi;

/**
 * Builds the location requests and keeps the state a location source shares with its
 * listeners: the last location, the settings state and the callback thread.
 */
public class LocationRequestFactory {
    public final CopyOnWriteArrayList<LocationListener> listeners = new CopyOnWriteArrayList<>();
    public final LocationSettings settingsState = new LocationSettings();
    public HandlerThread handlerThread;
    public TimeFixedLocation lastLocation;
    /**
     * Wall-clock time of the last location saved to the prefs.
     */
    public long lastTime;
    public AppPrefs provider;
    public RemoteConfigApi config;

    public LocationRequestFactory() {
    }

    public LocationRequestFactory(RemoteConfigApi config, AppPrefs provider) {
        this.config = config;
        this.provider = provider;
    }

    /**
     * @param priority one of LocationRequest's PRIORITY_* values
     */
    public LocationRequest createRequest(int priority) {
        return LocationRequest.create().setPriority(priority);
    }

    public LocationRequest getHighAccuracyRequest() {
        return createRequest(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public LocationRequest getDefaultRequest() {
        return createRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * True when the location is known and not older than maxAgeMs.
     */
    public static boolean isFresh(TimeFixedLocation location, long maxAgeMs) {
        return location != null && location.getAgeMillis() <= maxAgeMs;
    }

    public void notifyListeners() {
        for (LocationListener listener : listeners) {
            listener.onLocationChanged(lastLocation);
        }
    }
}
