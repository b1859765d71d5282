/*
 * Delayed UI task posted by MapAndStatsFragment.showLastResult. It replaces everything on the map
 * with one result's marker and moves the camera to it.
 */
package app.map.ui;

import app.map.support.MapManager;
import app.model.SpeedTestResult;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

public class ShowResultRunnable implements Runnable {
    public final MapAndStatsFragment fragment;
    public final SpeedTestResult result;

    public ShowResultRunnable(MapAndStatsFragment fragment, SpeedTestResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        // Read when the task runs, since onPause may have cleared it during the delay.
        MapManager mapManager = fragment.mapManager;
        if (mapManager == null) {
            return;
        }
        // A null result leaves the map unchanged.
        if (result != null) {

            Map<Integer, Marker> tempMarkers = mapManager.markers;
            if (tempMarkers != null) {
                tempMarkers.clear();
            }
            GoogleMap map = mapManager.map;
            if (map != null) {
                map.clear();
            }

            fragment.mapManager.addMarker(result);
            fragment.mapManager.animateTo(result);
        }
    }
}
