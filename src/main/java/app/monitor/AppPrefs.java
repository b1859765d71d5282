package app.monitor;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.status.TimeFixedLocation;
import app.sdk.RaltaTiaSdk;

/**
 * The SDK's one SharedPreferences file, opened from RaltaTiaSdk.appContext on first use.
 */
public class AppPrefs {

    public static final class DeviceInfoHolder {
        public static final AppPrefs instance = new AppPrefs();
    }

    public SharedPreferences preferences;

    public synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = RaltaTiaSdk.appContext.getSharedPreferences("ndc_prefs", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Drops the opened file, so the next read opens it again from the current app context.
     */
    public synchronized void reset() {
        preferences = null;
    }

    /**
     * Removes every SDK value, the stored client key included.
     */
    public void clearAll() {
        getPreferences().edit().clear().commit();
    }

    /**
     * Time of the last config download or 304, 0 before the first one.
     */
    public long getConfigDownloadTime() {
        return getPreferences().getLong("config_download_time", 0L);
    }

    /**
     * Reads a double stored as its long bits.
     */
    public double getDouble(String key) {
        return Double.longBitsToDouble(getPreferences().getLong(key, 0L));
    }

    public void setSendingPreference(int preference) {
        getPreferences().edit().putInt("sending_preference", preference).commit();
    }

    /**
     * The location kept by report, or null when none was kept.
     */
    public TimeFixedLocation getSavedLocation() {
        SharedPreferences prefs = getPreferences();
        if (!prefs.contains("pref_saved_location_lat")) {
            return null;
        }
        TimeFixedLocation location = new TimeFixedLocation(prefs.getString("pref_saved_location_provider", null));
        location.latitude = getDouble("pref_saved_location_lat");
        location.longitude = getDouble("pref_saved_location_lng");
        location.accuracy = prefs.getFloat("pref_saved_location_accuracy", 0F);
        location.elapsedRealtimeMillis = prefs.getLong("pref_saved_location_time", 0L);
        return location;
    }

    /**
     * Keeps the location as the last one known.
     */
    public void report(TimeFixedLocation location) {
        getPreferences().edit()
                .putString("pref_saved_location_provider", location.provider)
                .putLong("pref_saved_location_lat", Double.doubleToLongBits(location.latitude))
                .putLong("pref_saved_location_lng", Double.doubleToLongBits(location.longitude))
                .putFloat("pref_saved_location_accuracy", location.accuracy)
                .putLong("pref_saved_location_time", location.elapsedRealtimeMillis)
                .apply();
    }
}
