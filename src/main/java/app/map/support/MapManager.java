package app.map.support;

import android.content.Context;
import android.os.RemoteException;

import b.s.y;

import c.c.a.c.h.f.i;
import maps.api.b_2;
import c.c.a.c.j.i.c_2;
import c.c.a.c.j.i.d_2;
import c.c.a.c.j.i.e_2;

import com.google.android.gms.maps.model.LatLng;

import app.model.SpeedTestResult;
import app.model.repository.AppRepository;
import app.data.performance.PerformanceLevel;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one marker per test id in markers, so removeMarker and updateMarker find markers by
 * SpeedTestResult.id.
 */
public class MapManager {

    public static final LatLng LONDON = new LatLng(51.5074, 0.1278);
    public b_2 map;
    public MarkerRenderer markerRenderer;
    public Map<Integer, c_2> markers = new HashMap<>();
    public Context context = null;

    public MapManager(Context c) {
        context = c;
        markerRenderer = new MarkerRenderer(c);
    }

    /**
     * A null argument is ignored and leaves any earlier value of map in place.
     */
    public void setMap(b_2 m) {
        if (m != null) {
            map = m;
            map.c().c(false);
            // The callback always returns true, whatever marker it is given.
            map.a(new b_2.b_3() {
                @Override
                public boolean a(c_2 marker) {
                    return true;
                }
            });
        }
    }

    /**
     * A test at exactly 0,0 latitude and longitude counts as having no location; nothing happens
     * either until map is set.
     */
    public void animateTo(SpeedTestResult test) {
        if (test == null) { return; }
        if (test.latitude == 0 && test.longitude == 0) { return; }

        if (map == null) {
            return;
        }

        // The target sits 0.0012 degrees of latitude north of the test, about 133 m, shown at zoom
        // 12.
        LatLng sydney = new LatLng(test.latitude + 0.0012, test.longitude);
        c.c.a.c.j.a_2 update = y.a(sydney, 12.0F); // Location and zoom
        map.b(update);
    }

    public void animateToZoom(SpeedTestResult test, int ms) {
        if (test == null) { return; }
        if (test.latitude == 0 && test.longitude == 0) { return; }

        if (map == null) {
            return;
        }

        LatLng sydney = new LatLng(test.latitude + 0.0012, test.longitude);
        c.c.a.c.j.a_2 update = y.a(sydney, 12.0F); // Location and zoom

        // A duration of zero or less uses the call without a duration.
        if (ms > 0) {
            map.a(update, ms, null);
        } else {
            map.a(update);
        }
    }

    public void removeMarker(SpeedTestResult test) {
        if (test == null) { return; }

        c_2 mark = markers.get(test.id);
        if (mark != null) {
            // Remove the marker through its remote delegate
            try {
                c.c.a.c.h.f.a_2 delegate = (i) mark.a;
                delegate.b(1, delegate.c());
            } catch (RemoteException e) {
                throw new e_2(e);
            }
            // The entry is dropped only after the delegate call returns; a RemoteException is
            // rethrown unchecked and leaves the entry in place.
            markers.remove(test.id);
        }
    }

    /**
     * Only a marker already tracked for test.id changes, and an unknown id is ignored. The test is
     * stored on the marker before the icon is rendered.
     */
    public void updateMarker(SpeedTestResult test) {
        if (test == null) { return; }

        String label = test.name;
        PerformanceLevel performance = AppRepository.find(context, test);

        c_2 mark = markers.get(test.id);
        if (mark != null) {
            mark.a(test); // keep the test result on the marker
            c.c.a.c.j.i.a_2 renderedMarker = markerRenderer.createMarkerIcon(label, performance);
            // Set the new icon through the marker's remote delegate
            try {
                c.c.a.c.f.b_2 icon = renderedMarker.a();
                i delegate = (i) mark.a;
                delegate.a(icon);
            } catch (RemoteException e) {
                throw new e_2(e);
            }
        }
    }

    /**
     * Returns null and adds nothing for a null test, a test at 0,0, or no map.
     */
    public c_2 addMarker(SpeedTestResult test) {
        c_2 mark = null;
        if (test == null) { return null; }

        if (test.latitude == 0 && test.longitude == 0) { return null; }
        if (map == null) {
            return null;
        }

        String label = test.name;
        PerformanceLevel performance = AppRepository.find(context, test);

        c.c.a.c.j.i.a_2 renderedMarker = markerRenderer.createMarkerIcon(label, performance);
        // Small random offset around the test location
        double randomRad = 0.00007;
        // Each coordinate moves by a uniform amount in [-0.00007, 0.00007) degrees, about 8 m of
        // latitude either way, so tests from one spot do not sit exactly on top of each other.
        double randA = AppUtils.random.nextDouble() * (2 * randomRad) - randomRad;
        double randB = AppUtils.random.nextDouble() * (2 * randomRad) - randomRad;

        d_2 markerOptions = new d_2();
        markerOptions.b_4 = new LatLng(test.latitude + randA, test.longitude + randB);
        markerOptions.e = renderedMarker;
        mark = map.a(markerOptions);
        mark.a(test);
        // put replaces an earlier entry for the same id, so only the newest marker stays reachable
        // from removeMarker and updateMarker.
        markers.put(test.id, mark);

        return mark;
    }
}
