/*
 * Background task that loads stored speed test results for one map filter and redraws the map with
 * them. It queries the database on the thread it runs on. It then posts a runnable to the
 * fragment's activity that clears the existing markers and the map, adds the loaded results and
 * moves the camera to the single chosen result. The fragment's mapManager is read only inside that
 * UI runnable, because it can change between the query and the redraw.
 */
package app.map.ui;

import android.app.Activity;

import app.cache.CacheStore;
import app.cache.SpeedTestDaoImpl;
import app.map.support.AppPreferences;
import app.map.support.MapManager;
import app.model.SpeedTestResult;
import app.util.TimePeriod;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class FilterDataLoader implements Runnable {
    public final MapAndStatsFragment fragment;
    public final AppPreferences.MapFilter filter;

    public FilterDataLoader(MapAndStatsFragment fragment, AppPreferences.MapFilter filter) {
        this.fragment   = fragment;
        this.filter     = filter;
    }

    @Override
    public void run() {
        // Lower bound for the all-results query: the current time minus the span of
        // TimePeriod.ALL_TIME.
        long minDate = System.currentTimeMillis() - TimePeriod.ALL_TIME.millis;
        final CacheStore store          = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
        List<SpeedTestResult> allResults = new ArrayList<>();
        SpeedTestResult lastResult      = null;

        // Only ALL fills the result list. BEST and WORST load a single result, so the map then
        // shows just that one marker.
        switch (filter) {
            case ALL:
                lastResult = ((SpeedTestDaoImpl)store).getLastResult();
                allResults = ((SpeedTestDaoImpl)store).getResultsSince(minDate);
                break;
            case BEST:
                lastResult = ((SpeedTestDaoImpl)store).getBestResult();
                break;
            case WORST:
                lastResult = ((SpeedTestDaoImpl)store).getWorstResult();
                break;
            default:
                break;
        }

        // getActivity() is null once the fragment is detached. The loaded data is then dropped and
        // the map is left as it was.
        Activity activity = fragment.getActivity();

        if (activity != null) {
            // These are final copies so that the anonymous runnable can capture them.
            final List resultsList                              = allResults;
            final SpeedTestResult lastResultForRunnable         = lastResult;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read again on the UI thread, because onPause() may have cleared the manager
                    // since the query ran.
                    MapManager mapManager    = fragment.mapManager;

                    if (mapManager != null) {

                        Map<Integer, Marker> tempMarkers = mapManager.markers;
                        if (tempMarkers != null) {
                            tempMarkers.clear();
                        }
                        GoogleMap map = mapManager.map;
                        if (map != null) {
                            map.clear();
                        }
                        if (!resultsList.isEmpty()) {
                            fragment.showResults(resultsList);
                        }
                        // The single result is added after the list, and the camera animates to
                        // it.
                        if (lastResultForRunnable != null) {
                            final SpeedTestResult lastResult = lastResultForRunnable;
                            fragment.showResult(lastResultForRunnable);
                            fragment.mapManager.animateTo(lastResult);
                        }
                    }
                }
            });
        }
    }
}
