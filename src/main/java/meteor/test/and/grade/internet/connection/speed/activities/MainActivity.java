/*
 * Hosts the main screen: three pager pages (speed test, map and stats, history) behind tabs, plus
 * a navigation drawer. The activity is also the hub that the fragments and the floating monster
 * helper call back into through the listener interfaces it implements. Fragments are linked
 * through onSelected. Result callbacks such as onItemSelected and onItemChanged then update
 * history, the map and the start button, and write to the speed test database through the Room
 * DAO. The lifecycle order matters: onCreate builds the views and the location client, onStart
 * connects it, and onResume attaches the monster overlay and registers the connectivity receiver
 * that onPause unregisters. onStop disconnects and clears monsterInitialized, so the overlay is
 * set up again on the next resume.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import speedtest.ui.adapter.HistoryAdapter;
import speedtest.ui.adapter.MainPagerAdapter;
import app.cache.SpeedTestDaoImpl;
import app.map.support.AppPreferences;
import app.map.ui.HistoryFragment;
import app.map.ui.MapAndStatsFragment;
import app.map.ui.ServiceClickListener;
import app.map.ui.SpeedtestFragment;
import ui.listeners.GroupListener;
import ui.listeners.ItemListener;
import ui.listeners.ItemSelectionListener;
import ui.listeners.OnDoneListener;
import ui.listeners.OnHiddenListener;
import ui.listeners.OnProgressListener;
import ui.listeners.OnRefreshListener;
import ui.listeners.OnRetryListener;
import ui.listeners.OnSelectionListener;
import ui.listeners.OnToggleListener;
import app.model.HistoryItem;
import app.model.SpeedTestResult;
import app.monster.MonsterRateView;
import app.monster.MonsterView;
import app.monster.SimpleMonsterDialog;
import app.ui.listeners.DashboardDialog;
import app.ui.listeners.DashboardRefreshTask;
import app.ui.listeners.HistoryDialog;
import app.ui.listeners.MonsterOverlayActivity;
import app.ui.listeners.NavigationListener;
import app.ui.listeners.ProDialog;
import app.receiver.ConnectivityReceiver;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ThemeColors;
import app.util.TimePeriod;
import app.core.helpers.CommonHelpers;
import app.speedtest.result.Pipeline;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class MainActivity extends MonsterOverlayActivity implements OnRefreshListener, OnRetryListener, OnHiddenListener, ItemSelectionListener, OnSelectionListener, ItemListener, GroupListener, OnProgressListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnToggleListener {
    /**
     * Static, so every instance of the activity shares it for the life of the process. It stays
     * PERMISSION_UNKNOWN until onResume or onRequestPermissionsResult settles it. onResume only
     * asks for location permission while the value is still unknown.
     */
    public static PermissionState permissionState = PermissionState.PERMISSION_UNKNOWN;
    /**
     * True between onResume and onPause. delayedStartRunnable checks it, so a delayed start-state
     * refresh does nothing while the activity is paused.
     */
    public static boolean isForeground = false;

    /**
     * Below Android M there are no runtime permissions, so it returns true. From M on it checks
     * fine location at runtime and returns false for a null activity.
     */
    public static boolean hasLocationPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (activity != null && activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public CustomViewPager viewPager;
    public ActionBarDrawerToggle drawerToggle;
    public TabLayout tabLayout;
    public NavigationView navigationView;
    public MainPagerAdapter pagerAdapter;
    /**
     * Index of the selected tab, set by the tab listener: 0 speed test, 1 map, 2 history. Several
     * callbacks touch the speed test fragment only while this is 0.
     */
    public int currentTab = 0;
    /**
     * While false, the toolbar icon click does not open the drawer. updateDrawerIcon flips it and
     * swaps the icon drawable.
     */
    public boolean drawerIndicatorEnabled = true;
    /**
     * The three fragment references stay null until onSelected receives each fragment. Callers
     * check for null before use, and delayedStartRunnable is only posted once speedTestFragment is
     * set.
     */
    public HistoryFragment historyFragment;
    public MapAndStatsFragment mapFragment;
    public SpeedtestFragment speedTestFragment;
    public MonsterView monsterHelper;
    public MonsterRateView rateHelper;
    public SimpleMonsterDialog tipDialog;
    public ViewGroup rootView;
    /**
     * Set by setupMonster and cleared in onStop. onResume calls ensureMonster only while it is
     * false.
     */
    public boolean monsterInitialized;
    /**
     * Created when the activity is constructed on the main thread, so the dialog delays,
     * delayedStartRunnable and DashboardRefreshTask all run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Tracks whether the rate button of the current rate dialog is enabled. showRateDialog resets
     * it to false and the first onProgress call sets it true.
     */
    public boolean rateEnabled = false;

    /**
     * onHidden sets STARTED and onItemSelected sets FINISHED. The delayed monster expansions fire
     * only while it is still READY.
     */
    public TestState testState = TestState.READY;
    /**
     * Starts as UNKNOWN, so isConnectionChangeNeeded accepts the first onToggle whatever its
     * value.
     */
    public ConnectionState connectionState = ConnectionState.UNKNOWN;

    public Location lastLocation;
    public GoogleApiClient googleApiClient;
    public ConnectivityReceiver connectivityReceiver;

    public enum TestState {
        READY,
        STARTED,
        FINISHED,
        RUNNING_PING,
        RUNNING_DOWNLOAD,
        RUNNING_UPLOAD
    }

    public enum ConnectionState {
        UNKNOWN,
        CONNECTED,
        DISCONNECTED
    }

    public enum PermissionState {
        PERMISSION_UNKNOWN, // default value
        PERMISSION_GRANTED,
        PERMISSION_DENIED
    }

    /**
     * Queries the fused provider again before returning, so the result is the latest last-known
     * location rather than the one fetched in onConnected. It can be null when the provider has
     * none.
     */
    public Location getLastLocation() {
        fetchLocation();
        return lastLocation;
    }

    /**
     * Only page selection matters here: it reports the visible page's screen name to analytics.
     * The scroll callbacks are left empty.
     */
    public ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the pager order used by the tabs. Any position outside 0 to 2
                // reports nothing.
                switch (position) {
                    case 0:
                        AnalyticsTracker.INSTANCE.setScreenName("SpeedtestFragment");
                        break;
                    case 1:
                        AnalyticsTracker.INSTANCE.setScreenName("MapFragment");
                        break;
                    case 2:
                        AnalyticsTracker.INSTANCE.setScreenName("HistoryFragment");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * Runs again after every onStop, because onStop clears monsterInitialized. Each run replaces
     * readyListener on the shared MonsterView instance.
     */
    public void setupMonster() {
        // Setting the flag here, not in onResume, means a call through ensureMonster from
        // elsewhere also counts as initialized until the next onStop.
        monsterInitialized = true;
        monsterHelper = MonsterView.getInstance();
        // Attaches the shared overlay to this activity's root view. ensureMonster only calls this
        // method when rootView is non-null.
        monsterHelper.attachTo(rootView);
        MonsterView monster = monsterHelper;
        // The monster reports back through this activity's onRefresh.
        monster.refreshListener = this;
        // The ready listener picks one of three paths. It shows the one-time welcome dialog, or
        // refreshes the start button after a finished test while tips are on, or expands the
        // monster after a delay when tips are off and the run-speedtest dialog was never marked.
        monster.readyListener = new OnDoneListener() {
            @Override
            public void onDone() {
                // Never stacks a second dialog over one that is already visible.
                if(SimpleMonsterDialog.getInstance().isVisible()) {
                    return;
                }
                if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false)) { //Monster is initialized and first dialog was not shown yet
                    // The dialog is a shared singleton, so both buttons are set again here,
                    // replacing whatever another flow left on it.
                    tipDialog = SimpleMonsterDialog.getInstance();
                    // Both buttons mark pref_monster_dialog_welcome true, so later ready events
                    // skip this branch.
                    tipDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //User clicked got it
                            AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_welcome");
                            // Refreshes the start button only when the speed test tab is the one
                            // showing.
                            if (speedTestFragment != null && currentTab == 0) {
                                speedTestFragment.checkStartState();
                            }
                        }
                    });
                    tipDialog.setSecondaryButton(getString(R.string.skip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //User clicked skip monster auto tips
                            AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_welcome");
                            AppPreferences.getInstance().setMonsterTipsEnabled(false);
                            AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Monster auto tips turned off", "Welcome dialog", -1);
                            tipDialog.hide();
                            // The expansion is skipped if a test has started during the 500 ms
                            // wait.
                            handler.postDelayed(new Runnable() {//Small delay before showing the monster hint
                                @Override
                                public void run() {
                                    if (testState == TestState.READY) {
                                        MonsterView.getInstance().expandMonster();
                                    }
                                }
                            }, 500);
                        }
                    });
                    // The welcome dialog appears 2000 ms after the ready event, once the buttons
                    // above are in place.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipDialog.show(getString(R.string.monster_dialog_title_presentation), getString(R.string.monster_dialog_message_presentation));
                        }
                    }, 2000);
                }
                else if (AppPreferences.getInstance().isMonsterAndTipsEnabled()) {
                    // Restores the start button only after a finished test on the speed test tab.
                    if(speedTestFragment != null && currentTab == 0 && testState == TestState.FINISHED) {
                        speedTestFragment.checkStartState();
                    }
                }
                else if (!AppPreferences.getInstance().isMonsterAndTipsEnabled() && !AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false)) {
                    // The same 500 ms delayed expansion as the skip button, also limited to the
                    // READY state.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (testState == TestState.READY) {
                                MonsterView.getInstance().expandMonster();
                            }
                        }
                    }, 500);
                }
            }
        };
        // When the overlay is already attached, the new listener is run right away instead of
        // waiting for a later ready event.
        if (monster.attached) {
            OnDoneListener doneListener = monster.readyListener;
            if (doneListener != null) {
                doneListener.onDone();
            }
        }
    }

    public void ensureMonster() {
        // Keeps setupMonster from running before onResume has looked up rootView.
        if (rootView != null) {
            setupMonster();
        }
    }

    /**
     * Stores the fused provider's last known location in lastLocation. onConnected calls it once
     * the client connects, and getLastLocation calls it on demand.
     */
    public final void fetchLocation() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        else {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
    }

    /**
     * A single shared instance, so onHidden can cancel it with removeCallbacks. onItemSelected
     * posts it 4000 ms after a result arrives.
     */
    public Runnable delayedStartRunnable = new Runnable() {
        @Override
        public void run() {
//If activity is resumed and Speedtest tab is selected, update start button data
            if (isForeground && currentTab == 0) {
                speedTestFragment.checkStartState();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        CommonHelpers.logMessage("MainActivity", "[onCreate]");
        setContentView(R.layout.activity_main);
        ThemeColors.INSTANCE.loadColors(this);
        // The fragments this adapter creates are not stored here. The fragment fields are filled
        // only when onSelected receives them.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit of 2 with three pages keeps every page alive, so the fragment
        // references held here stay valid while tabs change.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(createPageChangeListener());
        AnalyticsTracker.INSTANCE.trackerManager.reportActivityStart(this);
        // Set by hand because ViewPager does not call onPageSelected for the first page shown.
        AnalyticsTracker.INSTANCE.setScreenName("SpeedtestFragment");

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Links tabs and pages, so selecting a tab moves the pager and swiping a page selects the
        // tab.
        tabLayout.setupWithViewPager(viewPager);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setItemIconTintList(null); //Tint is removed in order to show drawable without grayscale tint
        navigationView.setNavigationItemSelectedListener(new NavigationListener(this));

//This will provide indicator for toolbar
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // After the drawer closes, the lock mode goes back to the swipe-menu preference,
                // undoing the unlock done by the toolbar click.
                setDrawerUnlocked(AppPreferences.getInstance().isSwipeMenuEnabled());
            }

            @Override
            public void onDrawerStateChanged(int drawerState) {
//If monster dialog is not in progress, monster hint gets it's place back
                if (!SimpleMonsterDialog.getInstance().isVisible() && monsterHelper != null) {
                    monsterHelper.returnToPosition();
                }
            }
        };
        // The initial lock mode follows the swipe-menu preference. LOCKED_CLOSED blocks edge
        // swipes, but the toolbar click below still opens the drawer and unlocks it.
        drawerLayout.addDrawerListener(drawerToggle);
        setDrawerUnlocked(AppPreferences.getInstance().isSwipeMenuEnabled());

//Custom white drawer indicator instead of the default one
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);
//Open the drawer from the toolbar icon while the indicator is enabled
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While drawerIndicatorEnabled is false, the icon click does nothing.
                if (drawerIndicatorEnabled) {
                    drawerLayout.openDrawer(Gravity.START);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab change hides the badge and records currentTab before any action for
                // that tab.
                MonsterView.getInstance().hideBadge();
                currentTab = tab.getPosition();
                switch (currentTab) {
                    case 0:
                        if (speedTestFragment != null) {
                            speedTestFragment.checkStartState();
                        }
                        break;
                    case 1:
                        // The map tab expands the monster until pref_monster_dialog_dashboard is
                        // set. The history tab does the same with pref_monster_dialog_history.
                        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_dashboard", false)) {
                            MonsterView.getInstance().expandMonster();
                        }
                        break;
                    case 2:
                        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_history", false)) {
                            MonsterView.getInstance().expandMonster();
                        }
                        break;
                    default:
                        break;
                }
                // Apart from the tab, the monster is expanded once all monster dialogs have been
                // seen and the pro dialog has not.
                if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_pro", false) && AppPreferences.getInstance().hasSeenAllMonsterDialogs()) {
                    MonsterView.getInstance().expandMonster();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // Built once per activity instance. onStart connects it and onStop disconnects it.
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            googleApiClient = builder.build();
        }
        // Created here but registered only in onResume and unregistered in onPause.
        connectivityReceiver = new ConnectivityReceiver(this);
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
//Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
//Pass any configuration change to the drawer toggle
        ActionBarDrawerToggle toggle = drawerToggle;
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home click itself. Every other item goes to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonHelpers.logMessage("MainActivity", "[onStart]");
        // The connection result arrives in onConnected, which fetches the location.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        CommonHelpers.logMessage("MainActivity", "[onStop]");
        googleApiClient.disconnect();
        // Pairs with reportActivityStart, which is called in onCreate.
        AnalyticsTracker.INSTANCE.trackerManager.reportActivityStop(this);
//Monster is set up again on the next resume
        monsterInitialized = false;
        super.onStop();
    }

    /**
     * Handles returns from the two screens this activity starts for a result. Both branches run
     * whatever resultCode is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 is the settings request from selectDrawerItem. Pager swipe and drawer lock are
        // applied again from the swipe preferences.
        if(requestCode == 3000) {
            setPagerSwipeEnabled(AppPreferences.getInstance().isSwipeTabsEnabled());
            setDrawerUnlocked(AppPreferences.getInstance().isSwipeMenuEnabled());
        }
        // 4000 is the details request from onGroupChanged. History and map results are reloaded on
        // return.
        if(requestCode == 4000) {
            if (historyFragment != null) {
                historyFragment.loadHistory();
            }
            if(mapFragment != null) {
                mapFragment.reloadResults();
                mapFragment.showStats(mapFragment.rootView);
            }
        }
    }

    /**
     * Sets up the shared dialog for rating. The rate view is added as an extension, and the rate
     * button starts disabled until onProgress enables it. The time of asking is stored so that
     * onItemSelected waits 7 days before asking again.
     */
    public final void showRateDialog() {
        rateHelper = new MonsterRateView(this);
        tipDialog = SimpleMonsterDialog.getInstance();
        tipDialog.setSecondaryButton(getResources().getString(R.string.not_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.INSTANCE.sendEvent("MainActivity", "Monster dialog rate skipped", "Rate skipped", -1);
                tipDialog.hide();
            }
        });
        tipDialog.setPrimaryButton(getResources().getString(R.string.rate), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.INSTANCE.sendEvent("MainActivity", "Monster dialog rate", "Rate", -1);
                if (rateHelper != null) {
                    rateHelper.submitRating();
                }
            }
        });
//Rate button stays disabled until a rating is chosen
        rateEnabled = false;
        SimpleMonsterDialog dialog = tipDialog;
        // Guarded for null here, and onProgress makes the same check before it enables the button.
        Button rateButton = dialog.primaryButton;
        if (rateButton != null) {
            rateButton.setBackgroundResource(R.drawable.button_gray_border_transparent_selector);
            dialog.primaryButton.setEnabled(false);
        }
        tipDialog.showWithExtension(getString(R.string.monster_rate_title), "", rateHelper.view);
        AppPreferences prefs = AppPreferences.getInstance();
        long timeAskedRate = System.currentTimeMillis();
        // commit writes synchronously, so the ask time is saved before a later onItemSelected
        // reads it.
        prefs.getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", timeAskedRate).commit();
    }

    @Override
    public void onBackPressed() {
        // While the drawer's navigation view is shown, back closes the drawer instead of leaving
        // the activity.
        if (navigationView.isShown()) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles a drawer item, then always marks it checked, sets its title and closes the drawer,
     * whichever branch ran.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        CommonHelpers.logMessage("MainActivity", "selectDrawerItem");
        switch (menuItem.getItemId()) {
            case R.id.nav_invite_friend: {
                // Elapsed time since first launch. If pref_first_start_time is missing, the
                // default 0 makes this the time since the epoch.
                long timeBeforeInvite = System.currentTimeMillis() - AppPreferences.getInstance().getPreferences().getLong("pref_first_start_time", 0);
                // Integer division truncates: an elapsed time of 2.9 HOUR units becomes 2.
                int hours = (int) (timeBeforeInvite / TimePeriod.HOUR.millis);
                AnalyticsTracker.INSTANCE.sendEvent("MainActivity", "Invite friend", "Time from first launch", hours);
                String subjectText = getString(R.string.invite_friend_subject);
                String bodyText = getString(R.string.invite_friend_message);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                (this).startActivity(Intent.createChooser(sendIntent, getString(R.string.invite_share_dialog_title)));
                break;
            }
            case R.id.nav_settings: {
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                // Started for a result with code 3000, so onActivityResult reapplies the swipe
                // settings on return.
                startActivityForResult(settingsIntent, 3000, ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                break;
            }
            case R.id.nav_message_monster:
                startActivity(new Intent(this, MessageMonsterActivity.class), ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                break;
            case R.id.nav_run_speedtest: {
                // Sets a static flag on Pipeline before switching to the speed test tab.
                // DashboardRefreshTask runs 100 ms later, after the tab switch.
                Pipeline.startFromMenu = true;
                selectTab(0);
                handler.postDelayed(new DashboardRefreshTask(this), 100);
                break;
            }
            default:
                break;
        }

// Highlight the selected item
        menuItem.setChecked(true);
// Set action bar title
        setTitle(menuItem.getTitle());
// Close the navigation drawer
        drawerLayout.closeDrawers();
    }

    /**
     * Failures are ignored, and lastLocation keeps whatever value it had.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
//Fetch location as soon as the client connects
        fetchLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onToggle(boolean isConnected) {
//If connectionState is not changed don't do anything
        if(isConnectionChangeNeeded(isConnected)) {
            connectionState = isConnected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }
    }

    /**
     * Returns true when the state is UNKNOWN or differs from the new value. For example, CONNECTED
     * with isConnected false gives true, and CONNECTED with true gives false.
     */
    public boolean isConnectionChangeNeeded(boolean isConnected) {
        return connectionState == ConnectionState.UNKNOWN ||
                (isConnected && connectionState == ConnectionState.DISCONNECTED) ||
                ((!isConnected) && connectionState == ConnectionState.CONNECTED);
    }

    public void setDrawerUnlocked(boolean isDrawerUnlocked) {
        if (isDrawerUnlocked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Indexes outside 0 to 2 and missing tabs are ignored. Selecting the tab fires the tab
     * listener, which updates currentTab. Selecting the tab that is already current only reaches
     * onTabReselected, which does nothing.
     */
    public void selectTab(int tabIndex) {
        if (tabIndex >= 0 && tabIndex <= 2) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if(tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Changes state only when the value actually flips. Both early returns skip calls that match
     * the current state, and the first return covers calls made before onCreate has set
     * drawerLayout.
     */
    public void updateDrawerIcon(boolean drawerIconEnabled) {
        if(drawerLayout == null) {
            return;
        }
        if(drawerIndicatorEnabled && drawerIconEnabled) {
            return;
        }
        if(!drawerIndicatorEnabled && !drawerIconEnabled) {
            return;
        }
        drawerIndicatorEnabled = drawerIconEnabled;
        drawerToggle.setHomeAsUpIndicator(drawerIndicatorEnabled ? R.drawable.ic_menu_white_36dp : R.drawable.ic_menu_light_blue_36dp);
    }

    /**
     * Calls setSwipeEnabled only when the requested value differs from the current one, and does
     * nothing before viewPager exists.
     */
    public void setPagerSwipeEnabled(boolean isSwipeEnabled) {
        if(viewPager == null) {
            return;
        }
        if ((viewPager.isSwipeEnabled() && !isSwipeEnabled) || (!viewPager.isSwipeEnabled() && isSwipeEnabled)) {
            viewPager.setSwipeEnabled(isSwipeEnabled);
        }
    }

    /**
     * Reaches the tab views through the TabLayout's first child, the tab strip. It toggles each
     * view's clickability, and switches the unselected text color to the disabled color while tabs
     * are off.
     */
    public void setTabsEnabled(boolean isEnabled) {
        if (tabLayout != null) {
            LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
            if (tabStrip == null) {
                return;
            }
            tabStrip.setEnabled(isEnabled);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                if (tabView != null) {
                    tabView.setClickable(isEnabled);
                    if(isEnabled) {
                        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.gray), ContextCompat.getColor(this, R.color.white));
                    } else {
                        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.disabled_component_during_speedtest), ContextCompat.getColor(this, R.color.white));
                    }
                }
            }
        }
    }

    /**
     * Removes a result everywhere. It deletes the row by id through the DAO's prepared delete
     * statement inside a transaction, then reloads history, drops the map marker and refreshes the
     * map stats. The database step runs only when historyFragment is set.
     */
    @Override
    public void onItemChanged(SpeedTestResult item) {
        if(historyFragment != null) {
//Delete the test from the database
            SpeedTestDaoImpl speedTestDao = (SpeedTestDaoImpl) SpeedTestDatabase.getInstance(historyFragment.getContext()).speedTestDao();
            // setTransactionSuccessful before endTransaction commits. If executeUpdateDelete
            // throws, endTransaction runs without it and the delete is rolled back.
            speedTestDao.database.beginTransaction();
            try {
                SharedSQLiteStatement deleteStatement = speedTestDao.deleteStatement;
                SupportSQLiteStatement statement = deleteStatement.acquire();
                try {
                    // Binds the result id to the statement's first placeholder.
                    statement.bindLong(1, item.id);
                    statement.executeUpdateDelete();
                } finally {
                    // The acquired statement is released even when the delete fails, so the shared
                    // statement can be acquired again.
                    deleteStatement.release(statement);
                }
                speedTestDao.database.setTransactionSuccessful();
            } finally {
                speedTestDao.database.endTransaction();
            }
            historyFragment.loadHistory();
        }
        if(mapFragment != null) {
            if (mapFragment.mapManager != null) {
                // mapManager can be null, so the marker removal is skipped in that case while the
                // reload and stats still run.
                mapFragment.mapManager.removeMarker(item);
            }
            mapFragment.reloadResults();
            mapFragment.showStats(mapFragment.rootView);
        }
    }

    /**
     * Turns the monster off both on screen and in preferences.
     */
    @Override
    public void onRetry() {
        AnalyticsTracker.INSTANCE.sendEvent("Monster visibility", "Turned monster off", "using the X", -1);
        MonsterView.getInstance().hideMonster();
        AppPreferences.getInstance().setMonsterEnabled(false);
    }

    /**
     * Marks a test as started. While pref_monster_dialog_apps is unset, it also cancels a pending
     * delayedStartRunnable so the start button is not refreshed mid-test.
     */
    @Override
    public void onHidden() {
        testState = TestState.STARTED;
        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_apps", false) && handler != null && delayedStartRunnable != null) {
            handler.removeCallbacks(delayedStartRunnable);
        }
    }

    /**
     * Handles a finished result. It puts the result at the top of the history list, updates the
     * map, refreshes the start button after 4000 ms, and may queue the rate dialog.
     */
    @Override
    public void onItemSelected(SpeedTestResult item) {
        testState = TestState.FINISHED;
        if (historyFragment != null) {
            HistoryAdapter adapter = historyFragment.historyAdapter;
            if (adapter != null && item != null) {
                // Added at position 0 and announced to the adapter before loadHistory runs.
                adapter.items.add(0, new HistoryItem(item));
                adapter.notifyItemInserted(0);
            }
            historyFragment.loadHistory();
        }
        if (mapFragment != null) {
            mapFragment.showStats(mapFragment.rootView);
            mapFragment.showResult(item);
            mapFragment.reloadResults();
        }
        if (speedTestFragment != null) {
            handler.postDelayed(delayedStartRunnable, 4000);
        }

        // Rating is considered only while the monster is enabled and pref_monster_dialog_rated is
        // unset.
        boolean isReadyToRate = AppPreferences.getInstance().isMonsterEnabled() && !AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false);
        if (isReadyToRate) {
            SpeedTestDaoImpl speedTestDao = (SpeedTestDaoImpl) SpeedTestDatabase.getInstance(this).speedTestDao();
            long speedTestCount = speedTestDao.getTestCount();
            // At least five stored tests are needed: a count of 4 stops here.
            if (speedTestCount >= 5) {
//Should show rate dialog first time 3 days after first test is run in the app
                RoomSQLiteQuery firstTestQuery = RoomSQLiteQuery.acquire("SELECT time FROM speed_test LIMIT 1", 0);
                Cursor cursor = speedTestDao.database.query(firstTestQuery);
                long timeFirstTest;
                try {
                    if (cursor.moveToFirst()) {
                        timeFirstTest = cursor.getLong(0);
                    } else {
                        timeFirstTest = 0;
                    }
                } finally {
                    cursor.close();
                    // The cursor is closed and the query released even if reading fails.
                    firstTestQuery.release();
                }
                long millisInDay = TimePeriod.DAY.millis;
                long currentTime = System.currentTimeMillis();
                // Example: a stored time 4 DAY units old passes the 3-day check, but one 2 units
                // old does not.
                if (timeFirstTest != 0 && currentTime - timeFirstTest >= 3 * millisInDay) {
                    // When the dialog has never been asked, the default 0 makes this difference
                    // the current time itself, which passes the 7-day check. An ask made 8 days
                    // ago also passes, while one made 2 days ago does not.
                    long timeDiffSinceLastAsked = currentTime - AppPreferences.getInstance().getPreferences().getLong("pref_monster_dialog_rate_asked_time", 0);
                    if (timeDiffSinceLastAsked == 0 || timeDiffSinceLastAsked >= 7 * millisInDay) {
//After 3 days since first speedtest was run, we start asking for rate every 7 days until user rates
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after a 500 ms delay. openRateDialog only forwards to
                                // showRateDialog.
                                openRateDialog(MainActivity.this);
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * Opens the details screen for the tapped history entry with request code 4000, so
     * onActivityResult reloads history and the map on return.
     */
    @Override
    public void onGroupChanged(HistoryItem item) {
        Intent viewActivityIntent = new Intent(this, TestDetailsActivity.class);
        viewActivityIntent.putExtra("SPEEDTEST_ID", item.result.id);
        startActivityForResult(viewActivityIntent, 4000);
    }

    @Override
    public void onProgress(int progress) {
//Enable the rate button on the first input
        if (!rateEnabled) {
            rateEnabled = true;
            // Relies on showRateDialog having set tipDialog to the rate dialog before rating input
            // arrives.
            SimpleMonsterDialog dialog = tipDialog;
            Button rateButton = dialog.primaryButton;
            if (rateButton != null) {
                rateButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
                dialog.primaryButton.setEnabled(true);
            }
        }
    }

    /**
     * The first fragment of each type is kept, and later instances are ignored while a reference
     * is held. Only the history fragment gets this activity as its listener.
     */
    @Override
    public void onSelected(Fragment fragment) {
        CommonHelpers.logMessage("MainActivity", "[onFragmentCreated]");
        if(fragment == null) {
            return;
        }
        if (fragment instanceof HistoryFragment) {
            if (historyFragment == null) {
                historyFragment = (HistoryFragment) fragment;
                historyFragment.listener = this;
            }
        } else if (fragment instanceof MapAndStatsFragment) {
            if (mapFragment == null) {
                mapFragment = (MapAndStatsFragment) fragment;
            }
        } else if (fragment instanceof SpeedtestFragment) {
            if (speedTestFragment == null) {
                speedTestFragment = (SpeedtestFragment) fragment;
            }
        }
    }


    public static void openRateDialog(MainActivity activity) {
        // A static entry point that only calls showRateDialog on the given activity.
        activity.showRateDialog();
    }

    /**
     * Handles monster taps. If the pro dialog is still unmarked and every other dialog has been
     * seen, the pro dialog takes over and the tab handling is skipped. Otherwise the current tab
     * picks the dialog.
     */
    @Override
    public void onRefresh() {
        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_pro", false)) {
            AnalyticsTracker.INSTANCE.sendEvent("MainActivity", "Clicked monster", "you are all set dialog", -1);
            if (AppPreferences.getInstance().hasSeenAllMonsterDialogs()) {
                MonsterView monster = MonsterView.getInstance();
                // Replacing readyListener means later ready events also show this dialog, until
                // setupMonster sets its own listener again.
                monster.readyListener = new ProDialog(this);
                if(monster.attached) {
                    OnDoneListener doneListener = monster.readyListener;
                    if (doneListener != null) {
                        doneListener.onDone();
                        return;
                    }
                }
                return;
            }
        }
        switch (currentTab) {
            case 0: {
                if (speedTestFragment != null) {
                    // A visible start button leads to the start dialog. Otherwise a fully opaque
                    // app list leads to the apps dialog, and anything else shows general info.
                    if (speedTestFragment.startTestButton.getVisibility() == View.VISIBLE) {
                        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked monster", "Show test start dialog", -1);
                        speedTestFragment.showStartMonsterDialog(true);
                    } else if (speedTestFragment.appRecyclerView != null && speedTestFragment.appRecyclerView.getAlpha() == 1.f) {
                        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked monster", "Show apps dialog", -1);
                        speedTestFragment.showAppsMonsterDialog();
                    } else {
                        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked monster", "Show general info dialog", -1);
                        // The dialog text comes from the fragment's resources, while the title and
                        // message use the activity's.
                        String monsterDialogText = speedTestFragment.getString(R.string.got_it);
                        // ServiceClickListener hides the dialog on "got it".
                        SimpleMonsterDialog.getInstance().setPrimaryButton(monsterDialogText, new ServiceClickListener(speedTestFragment));
                        SimpleMonsterDialog.getInstance().show(getString(R.string.monster_dialog_title_presentation), getString(R.string.monster_dialog_message_presentation));
                    }
                }
                break;
            }
            case 1: {
                if (mapFragment != null) {
                    AnalyticsTracker.INSTANCE.sendEvent("MapFragment", "Clicked monster", "show general info dialog", -1);
                    MonsterView monster = MonsterView.getInstance();
                    // Same pattern as the pro dialog: the listener is replaced and run at once if
                    // the overlay is attached. The history tab below does the same.
                    monster.readyListener = new DashboardDialog(this);
                    if(monster.attached) {
                        OnDoneListener doneListener = monster.readyListener;
                        if (doneListener != null) {
                            doneListener.onDone();
                        }
                    }
                }
                break;
            }
            case 2: {
                if (historyFragment != null) {
                    AnalyticsTracker.INSTANCE.sendEvent("HistoryFragment", "Clicked monster", "show general info dialog", -1);
                    MonsterView monster = MonsterView.getInstance();
                    monster.readyListener = new HistoryDialog(this);
                    if(monster.attached) {
                        OnDoneListener doneListener = monster.readyListener;
                        if (doneListener != null) {
                            doneListener.onDone();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        CommonHelpers.logMessage("MainActivity", "[onPause]");
        // Cleared first, so runnables that run later see the activity as paused.
        isForeground = false;
        if (connectivityReceiver != null) {
            // Pairs with the registration in onResume, since the receiver must not stay registered
            // while the activity is paused.
            unregisterReceiver(connectivityReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonHelpers.logMessage("MainActivity", "[onResume]");
        // Looked up on every resume, and setupMonster attaches the overlay to this view.
        rootView = (ViewGroup) findViewById(R.id.activity_main);
        isForeground = true;
        // Asked only while the state is unknown. Once a grant or denial is stored in the static
        // field, later resumes skip the prompt.
        if (permissionState == PermissionState.PERMISSION_UNKNOWN) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!hasLocationPermission(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission(this)) { //Show permission dialog
                        // The result comes back in onRequestPermissionsResult under request code
                        // 1.
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                } else {
                    permissionState = PermissionState.PERMISSION_GRANTED;
                }
            } else {
                permissionState = PermissionState.PERMISSION_GRANTED;
            }
        }
        // Reattaches the overlay after onStop has cleared the flag.
        if (!monsterInitialized) {
            ensureMonster();
        }
        if(connectivityReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver gets CONNECTIVITY_ACTION broadcasts only between onResume and onPause.
            registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    /**
     * Records the location answer and informs the map. The analytics event at the end is sent for
     * every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the location request made in onResume.
        if(requestCode == 1) {
            if(permissions.length == 0) { //If permissions are canceled
                if (mapFragment != null) {
                    mapFragment.onLocationDenied();
                }
                return;
            }
            // grantResults is read at the same index as permissions, so the two arrays must line
            // up.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if(permission.equalsIgnoreCase(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        permissionState = PermissionState.PERMISSION_GRANTED;
                        if (mapFragment != null) {
                            mapFragment.reloadResults();
                        }
                    }
                    else {
                        // Storing a denial stops onResume from asking again. The map is told, and
                        // a short snackbar asks for the permission.
                        permissionState = PermissionState.PERMISSION_DENIED;
                        if (mapFragment != null) {
                            mapFragment.onLocationDenied();
                        }
                        if(rootView != null) {
                            Snackbar.make(rootView, R.string.please_grant_location_permission, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        else if(requestCode == 2) {
            // Code 2 is only logged.
            CommonHelpers.logMessage("MainActivity", "Disk permission status " + Arrays.toString(permissions) + " result : " + Arrays.toString(grantResults));
        }
        // Reports "granted" only when permissionState is PERMISSION_GRANTED, so UNKNOWN is also
        // sent as denied.
        AnalyticsTracker.INSTANCE.sendEvent("WelcomeActivity", permissionState == PermissionState.PERMISSION_GRANTED ?
                "Location permission granted" : "Location permission denied", "", -1);
    }
}
