/*
 * Fragment that shows a map of stored speed test results, three filter buttons (all, best, worst)
 * and a stats panel with the test count, distinct places and the cellular and wifi shares.
 * onCreateView builds the views and filter buttons and starts the stats query in the background.
 * onResume adds a SupportMapFragment and a fresh MapManager, and onMapReady styles the map and
 * starts a FilterDataLoader for the saved filter. onPause removes the map fragment and clears
 * mapManager and both flags, so code that reads mapManager checks it for null first. showStats and
 * FilterDataLoader query the database on their own thread and post the view updates to the UI
 * thread.
 */
package app.map.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.RoomSQLiteQuery;

import app.cache.SpeedTestDaoImpl;
import app.core.helpers.CommonHelpers;
import ui.listeners.OnSelectionListener;
import app.map.support.AppPreferences;
import app.map.support.MapManager;
import app.model.FilterButton;
import app.model.SpeedTestResult;
import app.model.repository.AppRepository;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class MapAndStatsFragment extends Fragment implements OnMapReadyCallback {
    public View rootView;
    public FrameLayout mapContainer;
    public TextView allResultsText;
    public TextView bestResultText;
    public TextView worstResultText;
    public SupportMapFragment mapFragment;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. showLastResult uses it for a delayed redraw.
     */
    public Handler uiHandler = new Handler();
    public CardView gpsSwitchedOnCard;
    public CardView noPermissionCard;
    /**
     * True once onMapReady has handled a callback. onPause resets it so that the next map
     * fragment's callback is handled.
     */
    public boolean mapReady;
    /**
     * True while a map fragment and MapManager built by onResume are in place. It keeps repeated
     * onResume calls from adding more of them.
     */
    public boolean mapInitialized = false;
    /**
     * Read from preferences when the fragment is constructed. applyFilter keeps it in step with
     * the saved preference.
     */
    public AppPreferences.MapFilter selectedFilter = AppPreferences.getInstance().getMapFilter();
    /**
     * Null until onResume runs and again after onPause. Delayed runnables and code on other
     * threads read it afresh and check it for null.
     */
    public MapManager mapManager;

    /**
     * Stores the argument in the fragment's arguments bundle under the key "object" before
     * returning the new fragment.
     */
    public static MapAndStatsFragment newInstance(int i2) {
        Bundle bundle = new Bundle();
        bundle.putInt("object", i2);
        MapAndStatsFragment mapsAndStatsFragment = new MapAndStatsFragment();
        mapsAndStatsFragment.setArguments(bundle);
        return mapsAndStatsFragment;
    }

    @Override
    public void onPause() {
        // Clearing these fields makes onResume() build a new MapManager and map fragment next time, and
        // lets onMapReady handle a ready callback again.
        if (mapFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(mapFragment);
            try {
                // commit can throw IllegalStateException once the host has saved its state. The
                // error is logged, and the flags below are still reset.
                transaction.commit();
            } catch (Exception e) {
                CommonHelpers.logError("MapAndStatsFragment", e);
            }

            mapReady = false;
            mapInitialized = false;
            mapManager = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards against building a second MapManager and map fragment on repeated calls; only
        // onPause() clears it.
        if (!mapInitialized) {
            mapManager = new MapManager(getContext());
            this.mapFragment = new SupportMapFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // mapContainer comes from onCreateView, which the lifecycle runs before onResume.
            transaction.add(mapContainer.getId(), mapFragment);
            try {
                transaction.commit();
            } catch (Exception e) {
                CommonHelpers.logError("MapAndStatsFragment", e);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // A margin of 1.8 dp is converted to pixels and truncated by the cast. For example, if
            // the conversion gives 3.6, the margin is 3 px.
            int margin = (int) AppUtils.dpToPixels(getContext(), 1.8f);
            params.setMargins(margin, margin, margin, margin);

            // Start and end margins exist only from API 17 on. They mirror the left and right
            // margins for right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginEnd(margin);
                params.setMarginStart(margin);
            }
            // commit only schedules the transaction, so the map fragment's view may not exist yet.
            // The layout params are applied only when it does.
            if (mapFragment.getView() != null) {
                mapFragment.getView().setLayoutParams(params);
            }

            // Add a listener to get notified when the map is ready to use
            if (mapFragment != null) {
                // The map is delivered to onMapReady on this fragment once it is available.
                mapFragment.getMapAsync(this);
            }
            // Set even when the commit above threw, so it is not retried until onPause() runs.
            mapInitialized = true;
        }

        boolean locationFinePermissionGranted = ContextCompat.checkSelfPermission(Application.instance(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean locationCoarsePermissionGranted = ContextCompat.checkSelfPermission(Application.instance(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Either permission is enough. With neither, the card asking for permission shows, and its
        // button opens the app settings.
        boolean locationPermissionGranted = locationCoarsePermissionGranted || locationFinePermissionGranted;

        if (!locationPermissionGranted) {
            View allowBtn = rootView.findViewById(R.id.btSettingsPermissionMapFragment);
            allowBtn.setOnClickListener(new LocationPermissionClickListener(this));
            noPermissionCard.setVisibility(View.VISIBLE);
        } else {
            noPermissionCard.setVisibility(View.GONE);

            // With permission granted, the location card shows only while device location services
            // are off.
            if (AppUtils.isLocationEnabled(getContext())) {
                gpsSwitchedOnCard.setVisibility(View.GONE);
            } else {
                gpsSwitchedOnCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Queries the database on the calling thread. After 300 ms it redraws the map with only the
     * last result through ShowResultRunnable, which rechecks mapManager when it runs.
     */
    public void showLastResult() {
        SpeedTestResult lastResult = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(getContext()).speedTestDao()).getLastResult();

        uiHandler.postDelayed(new ShowResultRunnable(this, lastResult), 300);
    }

    public void resetZoom() {
        if (mapManager == null) {
            return;
        }
        if (mapManager.map == null) return;
        // Zoom level 0 centred on MapManager.LONDON gives the widest view of the map.
        mapManager.map.animateCamera(CameraUpdateFactory.newLatLngZoom(MapManager.LONDON, 0.0f));
    }

    /**
     * Share of stored tests that are mobile, taken from two count queries run on the calling
     * thread.
     */
    public final float getCellularRatio() {
        long mobileTestCount = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(getContext()).speedTestDao()).getMobileTestCount();
        long allTestCount = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(getContext()).speedTestDao()).getTestCount();
        // Multiplying by 1.0f makes the division floating point, so 3 mobile tests out of 12 give
        // 0.25, not 0. With no tests it returns 0 instead of dividing by zero.
        return allTestCount > 0 ? mobileTestCount * 1.0f / allTestCount : 0;
    }

    /**
     * Loads results for the filter saved in preferences, which applyFilter keeps equal to
     * selectedFilter.
     */
    public void reloadResults() {
        if (mapManager == null) {
            return;
        }
        AppPreferences.MapFilter filter = AppPreferences.getInstance().getMapFilter();
        // AsyncTask.execute runs the loader on AsyncTask's serial background executor, so loads
        // run one after another.
        if (mapManager != null)
            AsyncTask.execute(new FilterDataLoader(this, filter));
    }

    /**
     * Styles the button as selected and reloads the map for selectedFilter, not for button.filter,
     * so callers pass only the button that matches selectedFilter. During onCreateView, onResume
     * has not yet built mapManager, so no load starts there and the first load comes from
     * onMapReady.
     */
    public final void highlightFilterButton(FilterButton button) {
        button.textView.setBackgroundResource(R.drawable.button_white_toggle_selected);
        button.textView.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
        AppPreferences.MapFilter filter = this.selectedFilter;
        if (mapManager != null)
            AsyncTask.execute(new FilterDataLoader(this, filter));
    }

    /**
     * Shows overall stats.
     */
    public final void showStats(final View view) {
        // Runs both queries on the calling thread. onCreateView calls it from a background task,
        // and the text updates are posted to the UI thread.
        SpeedTestDaoImpl dao = (SpeedTestDaoImpl) SpeedTestDatabase.getInstance(getContext()).speedTestDao();
        final long testCount = dao.getTestCount();
        // places are counted on a grid of 1/50 degree
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)",
                0);
        // Example: latitudes 51.507 and 51.515 times 50 give 2575.35 and 2575.75, and both cast to
        // 2575. If their longitudes also fall in the same cell, the two tests count as one place.
        Cursor cursor = dao.database.query(query);
        long placeCount;
        try {
            // An empty cursor leaves the place count at 0.
            placeCount = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            // Closing and releasing in finally frees the cursor and the pooled query even if
            // reading fails.
            cursor.close();
            query.release();
        }
        final long places = placeCount;
        Activity activity = getActivity();
        // A detached fragment has no activity, and the stats are then not shown.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTextById(view, R.id.tvTopStatsTestsValue, "" + testCount);
                    setTextById(view, R.id.tvTopStatsPlacesValue, "" + places);

                    // The cellular percentage is rounded and wifi takes the rest, so the two add up
                    // to 100. The ratio is read from the database once on the UI thread.
                    int mobilePercentageValue = Math.round(getCellularRatio() * 100.0f);
                    // Example: a ratio of 0.333 rounds to 33, so wifi shows 67. With no tests,
                    // cellular shows 0% and wifi 100%.
                    int wifiPercentageValue = 100 - mobilePercentageValue;
                    setTextById(view, R.id.tvTopStatsPercenteCellValue, "" + mobilePercentageValue + "%");
                    setTextById(view, R.id.tvTopStatsPercenteWifiValue, "" + wifiPercentageValue + "%");
                }
            });
        }
    }

    /**
     * Builds the views, wires the filter and centre buttons and starts the stats task. The context
     * must implement OnSelectionListener, which is told about this fragment before the view is
     * returned; otherwise the cast throws ClassCastException.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_map, container, false);

        mapContainer = (FrameLayout) rootView.findViewById(R.id.mapContainer);

        allResultsText = (TextView) rootView.findViewById(R.id.tvAllResults);
        bestResultText = (TextView) rootView.findViewById(R.id.tvBestResult);
        worstResultText = (TextView) rootView.findViewById(R.id.tvWorstResult);

        // The list order gives each button its index: 0 for all, 1 for best and 2 for worst.
        // FilterClickListener passes that index back to applyFilter.
        List<FilterButton> filterButtons = new ArrayList<>(3);
        filterButtons.add(new FilterButton(allResultsText, AppPreferences.MapFilter.ALL));
        filterButtons.add(new FilterButton(bestResultText, AppPreferences.MapFilter.BEST));
        filterButtons.add(new FilterButton(worstResultText, AppPreferences.MapFilter.WORST));
        int i = 0;
        for (final FilterButton button : filterButtons) {
            button.textView.setClickable(true);
            button.textView.setOnClickListener(new FilterClickListener(this, filterButtons, i));
            if (selectedFilter == button.filter) { // selected filter
                highlightFilterButton(button);
            }
            i++;
        }

        gpsSwitchedOnCard = (CardView) rootView.findViewById(R.id.layoutGpsSwitchedOn);
        noPermissionCard = (CardView) rootView.findViewById(R.id.layoutNoPermission);

        // Centres the map on the host's last known location. It needs a map manager, a
        // MainActivity host and a known location, and does nothing without them.
        FloatingActionButton btCentre = rootView.findViewById(R.id.fabLocation);
        btCentre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapManager != null) {
                    FragmentActivity activity = MapAndStatsFragment.this.getActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        Location lastLocation = ((MainActivity) activity).getLastLocation();
                        if (lastLocation != null) {
                            MapManager manager = mapManager;
                            LatLng centre = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            GoogleMap map = manager.map;
                            // The map moves only when map.getMaxZoomLevel() is 12 or more; below
                            // that the tap does nothing.
                            if (map != null && !(12.0f > map.getMaxZoomLevel())) {
                                // Animates to zoom level 12 around the last location.
                                manager.map.animateCamera(CameraUpdateFactory.newLatLngZoom(centre, 12.0f));
                            }
                        }
                    }
                }
            }
        });


        // showStats queries the database, so it runs off the UI thread and posts its own text
        // updates back.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                showStats(rootView);
            }
        });

        // notify listeners
        ((OnSelectionListener) getContext()).onSelected(this);

        return rootView;
    }

    /**
     * Handles a tap on the filter button at index i of filterButtons. Tapping the filter that is
     * already selected changes nothing.
     */
    public final void applyFilter(List<FilterButton> filterButtons, int i) {
        final FilterButton selected = filterButtons.get(i);
        if (selectedFilter != selected.filter) {
            selectedFilter = selected.filter;
            // save selected filter
            AppPreferences.getInstance().getPreferences().edit().putInt("pref_map_filter", selectedFilter.getValue()).commit();
            // Every button is reset to the normal style, then the one matching the new filter is
            // highlighted. That also starts its data load and sends an analytics event naming the
            // filter. For example, tapping best while all is selected leaves index 1 as the only
            // highlighted button.
            for (int j = 0; j < filterButtons.size(); j++) {
                FilterButton button = filterButtons.get(j);
                button.textView.setBackgroundResource(R.drawable.button_white_toggle_normal);
                button.textView.setTextColor(Color.WHITE);
                if (selectedFilter == button.filter) { // selected filter
                    highlightFilterButton(button);
                    AnalyticsTracker.INSTANCE.sendEvent("MapFragment", "Filter map", selectedFilter.name(), 0);
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        CommonHelpers.logMessage("MapAndStatsFragment", "[map] onMapReady");

        // Only the first callback is handled until onPause() clears mapReady. The flag is set before
        // the manager check, so a call that arrives with no manager still counts as handled.
        if (mapReady) {
            return;
        }
        mapReady = true;
        if (mapManager == null) {
            return;
        }
        // Hands the map to the manager before styling it and loading results.
        mapManager.setMap(googleMap);

        // The style comes from the raw resource map_style_json. If applying it fails, the error is
        // logged and the results still load.
        MapStyleOptions mapStyle = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style_json);
        try {
            if (mapManager.map != null)
                mapManager.map.setMapStyle(mapStyle);
        } catch (Exception e) {
            CommonHelpers.logError("GoogleMapManager", e);
        }

        // Results load only while a map fragment exists.
        if (mapFragment == null) {
            return;
        }

        reloadResults();
    }

    /**
     * Precondition: view contains a TextView with this id; otherwise the lookup gives null or the
     * cast throws.
     */
    public final void setTextById(View view, int id, String value) {
        ((TextView) view.findViewById(id)).setText(value);
    }

    /**
     * Adds a marker only when the result is non-null and AppRepository.find returns a non-null
     * value for it. Without a map manager it does nothing.
     */
    public void showResult(final SpeedTestResult speedTestResult) {
        if (mapManager == null) {
            return;
        }
        if (speedTestResult != null) {
            if (AppRepository.find(getContext(), speedTestResult) != null) {
                mapManager.addMarker(speedTestResult);
            }
        }
    }

    /**
     * Adds each result through showResult, so each one passes the same checks.
     */
    public final void showResults(List<SpeedTestResult> list) {
        for (SpeedTestResult result : list) {
            showResult(result);
        }
    }

    /**
     * Location permission was refused: the card asking for it shows.
     */
    public void onLocationDenied() {
        // Only shows the card; onResume recomputes its visibility from the permission checks on
        // the next resume.
        noPermissionCard.setVisibility(View.VISIBLE);
    }
}
