package app.preferences;

import android.content.SharedPreferences;

import app.map.support.AppPreferences;

/**
 * Stores the first launch state and the first start time in the application preferences.
 */
public class Preferences {

    public AppPreferences settings;

    public Preferences(AppPreferences settings) {
        this.settings = settings;
    }

    public void markNotFirstTime() {
        SharedPreferences prefs = settings.getPreferences();
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        prefs.edit().putBoolean("pref_is_first_time_launch", false).commit();
    }

    public void recordStartTime() {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = settings.getPreferences();
        // Each call overwrites the stored time, so only the latest call's timestamp remains.
        prefs.edit().putLong("pref_first_start_time", now).commit();
    }

    /**
     * Marks the one-time update step of this version as done, so the user no longer counts as
     * upgrading (see AppPreferences.isUpgrade).
     */
    public void applyUpdate() {
        settings.getPreferences().edit().putBoolean("pref_update_hack_done", true).commit();
    }

    /**
     * On the first launch, records the start time and clears the first-launch flag.
     */
    public void checkFirstLaunch() {
        if (settings.isFirstTimeLaunch()) {
            recordStartTime();
            markNotFirstTime();
        }
    }
}
