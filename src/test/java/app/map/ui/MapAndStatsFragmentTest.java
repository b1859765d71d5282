package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.map.support.AppPreferences;
import app.model.SpeedTestResult;
import com.google.android.gms.maps.GoogleMap;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

@RunWith(RobolectricTestRunner.class)
public class MapAndStatsFragmentTest {

    /** MainActivity with the last location the fused provider would give (Robolectric has no Play services). */
    public static class LocatedMainActivity extends MainActivity {
        @Override
        public Location getLastLocation() {
            Location location = new Location("fused");
            location.setLatitude(45.5);
            location.setLongitude(9.2);
            return location;
        }
    }

    /** The database singleton outlives Robolectric's per-test app data: each test starts without it. */
    @Before
    public void forgetDatabase() {
        SpeedTestDatabase.instance = null;
    }

    @Test
    public void marksStoredTestsFiltersThemAndCountsStats() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Older than History's default month, which this test leaves alone.
        store(300, 50.000, 14.000, 1, 50000);
        store(100, 50.001, 14.001, 1, 20000);
        store(200, 48.000, 16.000, 0, 1000);
        MapAndStatsFragment tab = start(LocatedMainActivity.class).get().mapFragment;
        GoogleMap map = tab.mapManager.map;
        assertEquals(3, tab.mapManager.markers.size());
        assertEquals(50.0022, map.camera.target.latitude, 1e-9);
        assertEquals("3 2 33% 67%", text(tab, R.id.tvTopStatsTestsValue) + " " + text(tab, R.id.tvTopStatsPlacesValue)
                + " " + text(tab, R.id.tvTopStatsPercenteCellValue) + " " + text(tab, R.id.tvTopStatsPercenteWifiValue));

        tab.rootView.findViewById(R.id.tvBestResult).performClick();
        settle();
        assertEquals(1, map.markers.size());
        assertEquals(50.0012, map.camera.target.latitude, 1e-9);
        tab.rootView.findViewById(R.id.tvWorstResult).performClick();
        settle();
        assertEquals(48.0012, map.camera.target.latitude, 1e-9);
        assertEquals(AppPreferences.MapFilter.WORST, AppPreferences.getInstance().getMapFilter());

        tab.rootView.findViewById(R.id.fabLocation).performClick();
        assertEquals(45.5, map.camera.target.latitude, 1e-9);
        assertEquals(12.0f, map.camera.zoom, 0);
    }

    @Test
    public void showsPermissionCardThenGpsCard() throws Exception {
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MapAndStatsFragment tab = controller.get().mapFragment;
        assertEquals(View.VISIBLE, tab.noPermissionCard.getVisibility());
        tab.rootView.findViewById(R.id.btSettingsPermissionMapFragment).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(controller.get().getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        controller.pause().resume();
        assertEquals(View.GONE, tab.noPermissionCard.getVisibility());
        assertEquals(View.VISIBLE, tab.gpsSwitchedOnCard.getVisibility());
    }

    public static <T extends MainActivity> ActivityController<T> start(Class<T> cls) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        settle();
        return controller;
    }

    /** Lets the AsyncTask queue (serial) and the main looper run dry, twice for the map's ready callback. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.execute(done::countDown);
            done.await();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(MapAndStatsFragment tab, int id) {
        return ((TextView) tab.rootView.findViewById(id)).getText().toString();
    }

    public static void store(int daysAgo, double lat, double lon, int connectionType, long download) {
        SpeedTestResult r = new SpeedTestResult();
        r.time = System.currentTimeMillis() - daysAgo * 86400000L;
        r.latitude = lat;
        r.longitude = lon;
        r.connectionType = connectionType;
        r.downloadSpeed = download;
        HistoryFragmentTest.dao().insertionAdapter.insert(r);
    }
}
