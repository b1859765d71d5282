package app.util;

import android.content.Context;

import c.c.a.c.b.c_2;
import c.c.a.c.b.d_2;
import c.c.a.c.b.f_2;
import c.c.a.c.b.g_2;
import c.c.a.c.b.i;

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
    public c_2 trackerManager;
    // The default tracker.
    public i defaultTracker;

    /**
     * Calling this again replaces both the manager and the tracker.
     */
    public void init(Context context) {
        trackerManager = c_2.a(context);
        defaultTracker = trackerManager.a(R.xml.analytics_tracker);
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
        f_2<d_2> eventBuilder = new d_2();
        eventBuilder.a("&ec", category);
        eventBuilder.a("&ea", action);
        eventBuilder.a("&el", label);
        eventBuilder.a("&ev", Long.toString(metricValue));
        defaultTracker.a(eventBuilder.a());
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

        defaultTracker.c("&cd", screenName);
        defaultTracker.a(new g_2().a());
    }
}
