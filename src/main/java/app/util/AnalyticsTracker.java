package app.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.core.helpers.CommonHelpers;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * An analytics tracker class that will be used when event need to be tracked.
 */
public enum AnalyticsTracker {
    /**
     * Enum singleton. Call init first; until then sendEvent and setScreenName only log and drop
     * the call.
     */
    INSTANCE; // This is a Singleton

    // The shared tracker manager.
    public GoogleAnalytics trackerManager;
    // The default tracker.
    public Tracker defaultTracker;

    /**
     * Calling this again replaces both the manager and the tracker.
     */
    public void init(Context context) {
        trackerManager = GoogleAnalytics.getInstance(context);
        defaultTracker = trackerManager.newTracker(R.xml.analytics_tracker);
    }

    /**
     * Sends an event to the default tracker.
     *
     * @param category The category of the event.
     * @param action The action of the event.
     * @param label The further specification of the event, eg keyboard or button
     * @param metricValue The value of the event.
     */
    public void sendEvent(String category, String action, String label, long metricValue) {
        if (defaultTracker == null) {
            CommonHelpers.logMessage("Analytics", "Default analytics tracker == null");
            return;
        }

        // Each argument is stored under its own key. metricValue is sent as a decimal string, e.g.
        // 1500 becomes "1500".
        HitBuilders.HitBuilder<HitBuilders.EventBuilder> eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("&ec", category);
        eventBuilder.set("&ea", action);
        eventBuilder.set("&el", label);
        eventBuilder.set("&ev", Long.toString(metricValue));
        defaultTracker.send(eventBuilder.build());
    }

    /**
     * Sets the screen name on the default tracker and sends a screen view.
     *
     * @param screenName The name of the screen that is shown.
     */
    public void setScreenName(String screenName) {
        // Same guard as sendEvent: if there is no tracker, nothing is set or sent.
        if (defaultTracker == null) {
            CommonHelpers.logMessage("Analytics", "Default analytics tracker == null");
            return;
        }

        defaultTracker.set("&cd", screenName);
        defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
