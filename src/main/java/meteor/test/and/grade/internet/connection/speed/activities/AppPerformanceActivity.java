/*
 * Shows one card per app from AppRepository in a peeking ViewPager, with three gauges that rate
 * the latest stored speed test against the selected app's thresholds. onCreate loads the last
 * result into settings and the app list into performances. After that, page selection updates
 * selectedPackageName and redraws the gauges through updateGauges. Card fragments register through
 * onSelected into cardFragments, which refreshCards and the grade dialog later walk. The shared
 * MonsterView singleton is attached in onResume with this activity as its refresh listener, so
 * monster taps arrive in onRefresh. onRefresh picks the grade or tip dialog from showGradeDialog,
 * which the ready listener set in onCreate decides.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.core.helpers.CommonHelpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import app.ui.listeners.AppPerformanceGradeDialog;
import app.ui.listeners.AppPerformanceTipDialog;
import app.ui.listeners.MonsterOverlayActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import app.cache.SpeedTestDaoImpl;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.fragments.PerformanceCardFragment;
import ui.listeners.OnDoneListener;
import ui.listeners.OnRefreshListener;
import ui.listeners.OnSelectionListener;
import app.model.repository.AppEntry;
import app.model.SpeedTestResult;
import app.model.AppInfo;
import app.model.repository.AppRepository;
import app.data.performance.PerformanceLevel;
import app.map.model.rating.RatingCalculator;
import app.monster.MessageTag;
import app.monster.MonsterView;
import app.monster.SimpleMonsterDialog;
import app.map.support.AppPreferences;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ThemeColors;

/**
 * Activity that shows, page by page, how each app performs with the latest speed test result.
 */
public class AppPerformanceActivity extends MonsterOverlayActivity
        implements OnRefreshListener, OnSelectionListener {

    public ViewPager pager;
    public PagerAdapter adapter;
    /**
     * App entries in pager order. The list is set once in onCreate after the adapter is attached,
     * and is indexed by page position in the adapter, the page listener and updateGauges.
     */
    public List<AppEntry> performances;
    /**
     * Latest stored speed test result, shared by every card and used for all three gauge levels.
     */
    public SpeedTestResult settings;

    public CircularTextView downloadText, uploadText, pingText;
    public Circle downloadGauge, uploadGauge, pingGauge;
    public Toolbar toolbar;
    /**
     * Card fragments registered through onSelected, without duplicates; searched by package name
     * to point the grade dialog at a card's button.
     */
    public List<PerformanceCardFragment> cardFragments = new ArrayList<>();
    public MonsterView monsterHelper;
    public SimpleMonsterDialog currentDialog;
    public SimpleMonsterDialog gradeExperienceDialog;
    public ViewGroup rootView;
    /**
     * True when monster taps should open the grade experience dialog instead of the tip dialog;
     * decided by the ready listener in onCreate.
     */
    public boolean showGradeDialog = false;
    public Handler handler = new Handler();
    /**
     * -1 means the gauge has not been coloured yet, so the first updateGauges call sets its colour
     * directly and later calls animate to the new one. Only that first call writes these fields.
     */
    public int lastDownloadColor = -1, lastUploadColor = -1, lastPingColor = -1;
    /**
     * Package name of the app on the current page, kept in step with page selection.
     */
    public String selectedPackageName = "";

    /**
     * Calls refresh on every registered card, then tells the pager's adapter that its data changed
     * and drops the pager's drawing cache. With no registered cards nothing is done.
     */
    public static void refreshCards(AppPerformanceActivity activity) {
        if (!activity.cardFragments.isEmpty()) {
            for (PerformanceCardFragment card : activity.cardFragments) {
                card.refresh();
            }
            // Notify adapter data set changed.
            activity.pager.getAdapter().notifyDataSetChanged();
            activity.pager.destroyDrawingCache();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the activity's views are built with it.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window features must be requested before setContentView. The enter transition is
            // postponed until the pager's first layout, where the listener at the end of onCreate
            // starts it.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            supportPostponeEnterTransition();
        }

        setContentView(R.layout.activity_app_performance);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_performance_title);

        // Get the labels.
        downloadText = findViewById(R.id.ctvDownload);
        downloadGauge = findViewById(R.id.cDownload);
        uploadText = findViewById(R.id.ctvUpload);
        uploadGauge = findViewById(R.id.cUpload);
        pingText = findViewById(R.id.ctvPing);
        pingGauge = findViewById(R.id.cPing);

        downloadGauge.setLabel(Application.instance().getResources().getString(R.string.download));
        uploadGauge.setLabel(Application.instance().getResources().getString(R.string.upload));
        pingGauge.setLabel(Application.instance().getResources().getString(R.string.ping));

        // Reads the most recent stored result; every card and gauge on this screen uses this one
        // result.
        settings = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(this).speedTestDao()).getLastResult();

        pager = findViewById(R.id.pager);
        // The adapter reports zero pages while performances is null, so it can be attached before
        // the list is loaded.
        adapter = new PerformancePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selection saves the app's package name, logs it, sends an analytics event with
                // the position and recolours the gauges. An out-of-range position is logged rather
                // than thrown.
                try {
                    if (performances != null && !performances.isEmpty()) {
                        selectedPackageName = performances.get(position).info.packageName;
                        CommonHelpers.logMessage("AppPerformanceActivity", "onPageSelected() called with: position = [" + position + "]" + performances.get(position).info.packageName);
                        // Update tracker
                        AnalyticsTracker.INSTANCE.sendEvent("AppPerformanceActivity",
                                "Scrolled to view performance",
                                performances.get(position).info.packageName,
                                position);
                        updateGauges(position);
                    }
                } catch (IndexOutOfBoundsException e) {
                    CommonHelpers.logError("AppPerformanceActivity", e);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { //Ignored overridden method
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { //Ignored overridden method
            }
        });

        // Cards peek in from both sides. Padding on each side equals the preview width, clipping
        // to padding is off so neighbours draw into it, and the negative margin pulls pages
        // together by twice that width. For example, a width of 40 px gives padding 40 on each
        // side and a margin of -80.
        pager.setClipToPadding(false);
        final int horizontalPadding = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        CommonHelpers.setPaddingCompat(pager, horizontalPadding, 0, horizontalPadding, 0);
        pager.setPageMargin(-horizontalPadding * 2);


        // Loading happens after setAdapter, so notifyDataSetChanged is needed for the pager to see
        // the pages. An offscreen limit equal to the list size keeps every card fragment alive
        // instead of recreating it when scrolled away.
        performances = AppRepository.getAppPerformances(this);
        pager.setOffscreenPageLimit(performances.size());
        adapter.notifyDataSetChanged();

        Intent intent = getIntent();

        // The start page comes from the extra_item_nr extra, defaulting to 0. updateGauges and the
        // package lookup index performances with it directly.
        int currentItem = 0;
        if (intent != null) {
            currentItem = intent.getIntExtra("extra_item_nr", 0);
        }

        pager.setCurrentItem(currentItem);
        updateGauges(currentItem);
        selectedPackageName = performances.get(currentItem).info.packageName;

        rootView = findViewById(R.id.activity_app_performance);

        MonsterView monsterView = MonsterView.getInstance();
        // Decides when the monster expands. If the first app performance dialog has never been
        // viewed, it expands after 2000 ms. Otherwise, when no current dialog is visible, it
        // expands after 2000 ms with showGradeDialog set, but only if the grade experience dialog
        // was not yet viewed and at least two tests are stored; in every other case
        // showGradeDialog is cleared.
        monsterView.readyListener = new OnDoneListener() {

            @Override
            public void onDone() {
                if (!AppPreferences.getInstance()
                        .getPreferences()
                        .getBoolean("pref_monster_dialog_app_performance",
                                false)) {
                    // Show first dialog only after 2 seconds
                    handler.postDelayed(monsterRunnable, 2000);
                } else { // Already viewed.


                    if (currentDialog != null && currentDialog.isVisible()) {
                        showGradeDialog = false;
                    } else {
                        if (!AppPreferences.getInstance()
                                .getPreferences()
                                .getBoolean("pref_monster_dialog_grade_experience",
                                        false)
                                && hasMultipleTests()) {
                            // Grade experience dialog show.
                            showGradeDialog = true;
                            // Show first dialog only after 2 seconds
                            handler.postDelayed(monsterRunnable, 2000);
                        } else {
                            // Show the normal dialog on interaction with the monster
                            showGradeDialog = false;
                        }
                    }
                }
            }
        };
        // Run the listener right away when the monster is already ready.
        if (monsterView.attached) {
            // The listener is kept on the shared MonsterView and is invoked here right away only
            // when the monster is already attached.
            OnDoneListener readyListener = monsterView.readyListener;
            if (readyListener != null) {
                readyListener.onDone();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Starts the postponed enter transition once, on the pager's first global layout, by
            // removing the listener before starting.
            pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startPostponedEnterTransition();
                    }
                }
            });
        }

    }

    /**
     * Posted with a delay from the ready listener and removed in onStop, so an expansion still
     * pending when the activity stops does not run.
     */
    public Runnable monsterRunnable = new Runnable() {
        @Override
        public void run() {
            // Show the monster view
            MonsterView.getInstance().expandMonster();
        }
    };

    /**
     * Attaching registers this activity as the monster's refresh listener, so monster taps reach
     * onRefresh.
     */
    public void attachMonster() {
        monsterHelper = MonsterView.getInstance();
        monsterHelper.attachTo(rootView);
        monsterHelper.refreshListener = this;
    }

    /**
     * Whether at least two speed test results are stored.
     */
    public final boolean hasMultipleTests() {

        // Counts stored results through the DAO. For example, one stored test returns false; two
        // or more return true.
        long countSpeedTestResults =
                ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(this)
                        .speedTestDao())
                        .getTestCount();

        return countSpeedTestResults >= 2L;

    }

    /**
     * Points the grade experience dialog at the grade button of the card showing
     * selectedPackageName. If no such card is registered it shows the dialog on its own, and with
     * no registered cards nothing is shown. The Got it button stores that the dialog was seen,
     * which stops the ready listener in onCreate from choosing it again.
     */
    public final void showGradeExperienceDialog() {
        // Update tracker
        AnalyticsTracker.INSTANCE.sendEvent("AppPerformanceActivity",
                "Clicked monster",
                "show grade experience dialog", -1);

        MonsterView monsterView = MonsterView.getInstance();
        monsterView.readyListener = new OnDoneListener() {

            @Override
            public void onDone() {
                gradeExperienceDialog = SimpleMonsterDialog.getInstance();

                gradeExperienceDialog.setPrimaryButton(getString(R.string.got_it),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // First time grade experience dialog already seen.
                                AppPreferences
                                        .getInstance()
                                        .markPreferenceTrue("pref_monster_dialog_grade_experience");
                                gradeExperienceDialog.hide();
                            }
                        });

                if (!cardFragments.isEmpty()) {

                    Button poke = null;

                    for (PerformanceCardFragment cardFragment : cardFragments) {
                        if (selectedPackageName != null
                                && selectedPackageName.equals(cardFragment.appInfo.packageName)) {

                            poke = cardFragment.gradeButton;
                            break;

                        }

                    }

                    if (poke != null) {

                        // Add the grade button tag.
                        poke.setTag(new MessageTag(getString(R.string.grade_experience_grade_this_app), getString(R.string.grade_experience_dialog_explanation)));

                        // Point the dialog at the grade button.
                        gradeExperienceDialog.showForView(poke);

                    } else {

                        gradeExperienceDialog.show(getString(R.string.grade_experience_grade_this_app), getString(R.string.grade_experience_dialog_explanation));
                    }

                }

            }

        };
        // Same ready-listener pattern as in onCreate: the listener is stored on MonsterView and
        // run at once only when the monster is attached.
        if (monsterView.attached) {
            OnDoneListener readyListener = monsterView.readyListener;
            if (readyListener != null) {
                readyListener.onDone();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // rootView is set in onCreate; the monster is attached again on every resume so it sits on
        // this activity's root view.
        if (rootView != null) {
            attachMonster();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping cancels any delayed monster expansion and hides the badge if it is showing.
        if (handler != null) {
            handler.removeCallbacks(monsterRunnable);
        }

        if (monsterHelper != null) {

            boolean badgeVisible = monsterHelper.badgeView != null &&
                    monsterHelper.badgeView.getVisibility() == View.VISIBLE;

            if (badgeVisible) {
                monsterHelper.hideBadge();
            }
        }

    }

    /**
     * Redraws the three gauges for the app at currentItem against settings. Download and upload
     * maxima are the AWESOME thresholds divided by 1000, so 25000 becomes 25.0. The ping gauge
     * spans the POOR ping minus the AWESOME ping, e.g. 300 − 50 = 250, with the AWESOME ping
     * passed in as its own mark.
     */
    public final void updateGauges(int currentItem) {
        AppInfo performanceForPage = performances.get(currentItem).info;
        RatingCalculator ratingCalculator = performanceForPage.ratings;

        float maxDownload = (float) ratingCalculator.thresholdsFor(PerformanceLevel.AWESOME).download / 1000;
        float maxUpload = (float) ratingCalculator.thresholdsFor(PerformanceLevel.AWESOME).upload / 1000;
        float maxPing = ratingCalculator.thresholdsFor(PerformanceLevel.POOR).ping;
        float maxAwesomePing = ratingCalculator.thresholdsFor(PerformanceLevel.AWESOME).ping;

        pingGauge.setMaxValue(maxPing - maxAwesomePing);
        pingGauge.setMaxAwesomePingValue(maxAwesomePing);

        // Gauges are reset before the new values are set: download and upload to 0, ping to 10000.
        downloadGauge.setValue(0f);
        uploadGauge.setValue(0f);
        pingGauge.setValue(10000f);

        // Each level is rated from the same speed test result with this app's calculator and then
        // mapped to its theme colour.
        PerformanceLevel performanceLevelDown = ratingCalculator.downloadLevel(settings);
        int colorDown = ThemeColors.INSTANCE.colorForRating(performanceLevelDown);

        PerformanceLevel performanceLevelUp = ratingCalculator.uploadLevel(settings);
        int colorUp = ThemeColors.INSTANCE.colorForRating(performanceLevelUp);

        PerformanceLevel performanceLevelPing = ratingCalculator.pingLevel(settings);
        int colorPing = ThemeColors.INSTANCE.colorForRating(performanceLevelPing);

        AppUtils.setSpeedOnCircle(Application.instance(), downloadGauge, maxDownload,
                settings.downloadSpeed, true);
        if (lastDownloadColor == -1) {
            lastDownloadColor = colorDown;
            downloadGauge.setColor(colorDown);
        } else {
            downloadGauge.setColorChangeAnimationTime(300);
            downloadGauge.animateToColor(colorDown);
        }
        downloadText.setPerformance(performanceLevelDown);

        AppUtils.setSpeedOnCircle(Application.instance(), uploadGauge, maxUpload,
                settings.uploadSpeed, true);
        if (lastUploadColor == -1) {
            lastUploadColor = colorUp;
            uploadGauge.setColor(colorUp);
        } else {
            uploadGauge.setColorChangeAnimationTime(300);
            uploadGauge.animateToColor(colorUp);
        }
        uploadText.setPerformance(performanceLevelUp);

        // Unlike download and upload, ping goes through the gauge's own animateValue rather than
        // AppUtils.setSpeedOnCircle.
        pingGauge.animateValue(settings.ping);
        if (lastPingColor == -1) {
            lastPingColor = colorPing;
            pingGauge.setColor(colorPing);
        } else {
            pingGauge.setColorChangeAnimationTime(300);
            pingGauge.animateToColor(colorPing);
        }
        pingText.setPerformance(performanceLevelPing);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes without the reverse shared element transition.
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home item goes through onBackPressed, so it gets the same transition choice
        // as the back key.
        if (id == android.R.id.home) {
            // handle close button click here
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {

        // showGradeDialog chooses between the grade experience dialog and the general tip dialog.
        // The chosen one becomes the monster's ready listener, sends its own analytics event, and
        // runs at once when the monster is attached.
        if (showGradeDialog) { // Show grade experience dialog.

            // Update tracker
            AnalyticsTracker.INSTANCE.sendEvent("AppPerformanceActivity",
                    "Clicked monster",
                    "show grade experience dialog", -1);

            MonsterView monsterView = MonsterView.getInstance();
            monsterView.readyListener = new AppPerformanceGradeDialog(this);
            if (monsterView.attached) {
                OnDoneListener readyListener = monsterView.readyListener;
                if (readyListener != null) {
                    readyListener.onDone();
                }
            }
        } else { // Show normal tip dialog.

            // Update tracker
            AnalyticsTracker.INSTANCE.sendEvent("AppPerformanceActivity",
                    "Clicked monster",
                    "show general info dialog", -1);

            MonsterView monsterView = MonsterView.getInstance();
            monsterView.readyListener = new AppPerformanceTipDialog(this);
            if (monsterView.attached) {
                OnDoneListener readyListener = monsterView.readyListener;
                if (readyListener != null) {
                    readyListener.onDone();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        int currentSelectedIndex = 0;

        Intent intent = getIntent();
        if (intent != null) {
            currentSelectedIndex = intent.getIntExtra("extra_item_nr", 0);
        }

        // The reverse transition runs only when the pager still shows the page the activity was
        // opened on; after paging elsewhere the activity just finishes.
        if (currentSelectedIndex == pager.getCurrentItem()) {
            supportFinishAfterTransition();
        } else {
            finish();
        }

    }

    @Override
    public void onSelected(Fragment fragment) {
        // Only PerformanceCardFragment instances are kept, each at most once.
        if (fragment instanceof PerformanceCardFragment) {
            PerformanceCardFragment cardFragment = (PerformanceCardFragment) fragment;
            if (!cardFragments.contains(cardFragment)) {
                cardFragments.add(cardFragment);
            }
        }
    }

    public class PerformancePagerAdapter extends FragmentStatePagerAdapter {
        public PerformancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports zero pages while performances is still null.
            return performances == null ? 0 : performances.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call makes a new card holding the shared latest result, its app and its page
            // position.
            SpeedTestResult result = settings;
            AppInfo appInfo = performances.get(position).info;
            PerformanceCardFragment cardFragment = new PerformanceCardFragment();
            cardFragment.speedTestResult = result;
            cardFragment.appInfo = appInfo;
            cardFragment.position = position;
            return cardFragment;
        }
    }
}
