package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void eventsAndScreenViewsReachTheTrackerTheApplicationMade() {
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

        tracker.sendEvent("MapFragment", "Filter map", "BEST", 1500);
        tracker.setScreenName("Settings");

        Map<String, String> event = tracker.defaultTracker.hits.get(tracker.defaultTracker.hits.size() - 2);
        assertEquals("event", event.get("&t"));
        assertEquals("MapFragment", event.get("&ec"));
        assertEquals("Filter map", event.get("&ea"));
        assertEquals("BEST", event.get("&el"));
        assertEquals("1500", event.get("&ev"));
        Map<String, String> screen = tracker.defaultTracker.hits.get(tracker.defaultTracker.hits.size() - 1);
        assertEquals("screenview", screen.get("&t"));
        assertEquals("Settings", screen.get("&cd"));
    }
}
