// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics-impl is not served by the registry):
// only the members the app calls. It hands out trackers that keep their hits and send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker's configuration resource id is only kept. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    /** The activity being shown; the stand-in reports nothing. */
    public Activity currentActivity;

    public void reportActivityStart(Activity activity) {
        currentActivity = activity;
    }

    public void reportActivityStop(Activity activity) {
        currentActivity = null;
    }
}
