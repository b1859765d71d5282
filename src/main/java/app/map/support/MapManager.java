/*
 * Places speed test results on a Google Map as custom-icon markers and moves the camera to them.
 * setMap must be given a non-null map first; until then, adding markers and moving the camera
 * return without effect. Each added marker is tracked in markers under the result's id, so later
 * update and remove calls can find it. Icons are drawn by the MarkerRenderer built in the
 * constructor, using the result's name and the performance level that AppRepository looks up for
 * it. Results whose latitude and longitude are both zero count as having no location and are
 * skipped.
 */
package app.map.support;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.model.SpeedTestResult;
import app.model.repository.AppRepository;
import app.data.performance.PerformanceLevel;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class MapManager {

    public static final LatLng LONDON = new LatLng(51.5074, 0.1278);
    public GoogleMap map;
    public MarkerRenderer markerRenderer;
    /**
     * Keyed by SpeedTestResult id and holding only markers created by addMarker.
     */
    public Map<Integer, Marker> markers = new HashMap<>();
    public Context context = null;

    public MapManager(Context c) {
        context = c;
        markerRenderer = new MarkerRenderer(c);
    }

    public void setMap(GoogleMap m) {
        // A null map is ignored, leaving any previously set map in place.
        if (m != null) {
            map = m;
            map.getUiSettings().setRotateGesturesEnabled(false);
            // Returning true consumes the click, so the map's default handling, centring the
            // camera and opening an info window, does not run.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
        }
    }

    public void animateTo(SpeedTestResult test) {
        if (test == null) { return; }
        // Coordinates of exactly 0,0 are treated as an unset location.
        if (test.latitude == 0 && test.longitude == 0) { return; }

        if (map == null) {
            return;
        }

        // Aims the camera 0.0012 degrees of latitude north of the result, so the point itself sits
        // a little below the screen centre; for example, latitude 51.5 becomes 51.5012.
        LatLng sydney = new LatLng(test.latitude + 0.0012, test.longitude);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(sydney, 12.0F); // Location and zoom
        // moveCamera jumps straight to the view without animation, unlike animateToZoom.
        map.moveCamera(update);
    }

    public void animateToZoom(SpeedTestResult test, int ms) {
        if (test == null) { return; }
        if (test.latitude == 0 && test.longitude == 0) { return; }

        if (map == null) {
            return;
        }

        LatLng sydney = new LatLng(test.latitude + 0.0012, test.longitude);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(sydney, 12.0F); // Location and zoom

        // A positive ms sets the animation length in milliseconds; zero or a negative value uses
        // the map's default duration.
        if (ms > 0) {
            map.animateCamera(update, ms, null);
        } else {
            map.animateCamera(update);
        }
    }

    public void removeMarker(SpeedTestResult test) {
        if (test == null) { return; }

        // Only markers tracked in markers can be removed; an unknown id does nothing.
        Marker mark = markers.get(test.id);
        if (mark != null) {
            mark.remove();
            markers.remove(test.id);
        }
    }

    public void updateMarker(SpeedTestResult test) {
        if (test == null) { return; }

        String label = test.name;
        // The level is looked up again on every update, so the redrawn icon shows the repository's
        // current level for this result.
        PerformanceLevel performance = AppRepository.find(context, test);

        Marker mark = markers.get(test.id);
        // A result with no tracked marker is ignored rather than added.
        if (mark != null) {
            mark.setTag(test); // keep the test result on the marker
            BitmapDescriptor renderedMarker = markerRenderer.createMarkerIcon(label, performance);
            mark.setIcon(renderedMarker);
        }
    }

    public Marker addMarker(SpeedTestResult test) {
        Marker mark = null;
        if (test == null) { return null; }

        if (test.latitude == 0 && test.longitude == 0) { return null; }
        if (map == null) {
            return null;
        }

        String label = test.name;
        PerformanceLevel performance = AppRepository.find(context, test);

        BitmapDescriptor renderedMarker = markerRenderer.createMarkerIcon(label, performance);
        // Small random offset around the test location
        double randomRad = 0.00007;
        // Each offset is uniform in [-0.00007, 0.00007) degrees. For example, nextDouble 0.75
        // gives 0.75 * 0.00014 - 0.00007 = 0.000035, so results at the same spot do not land
        // exactly on top of each other.
        double randA = AppUtils.random.nextDouble() * (2 * randomRad) - randomRad;
        double randB = AppUtils.random.nextDouble() * (2 * randomRad) - randomRad;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(test.latitude + randA, test.longitude + randB));
        markerOptions.icon(renderedMarker);
        mark = map.addMarker(markerOptions);
        mark.setTag(test);
        // Stored under the result's id so that updateMarker and removeMarker can find it.
        markers.put(test.id, mark);

        return mark;
    }
}
