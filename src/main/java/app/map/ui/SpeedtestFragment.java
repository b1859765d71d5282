/*
 * Runs the speed-test screen inside MainActivity's pager. onCreate binds a
 * SpeedTestServiceConnection that reports to a SpeedtestListener, and onCreateView inflates and
 * wires the circles, meteors, progress bar, result card and horizontal app list. A START tap
 * reaches beginSpeedTest, which first may show a data-usage dialog; otherwise it animates the old
 * screen away and, 800 ms later, calls runSpeedTest, setMaxValues, prepareStartLayout and
 * startPingTest in that order. The shared handler carries the delayed work: stateRunnable repaints
 * download or upload from speedTestResult about once a second, and progressRunnable drives the
 * progress bar. loadLastResult stores speedTestResult on a background task and pushes the saved
 * row to the adapter and the ItemSelectionListener, while resetToStartState stops the loop and
 * brings back the intro circles.
 */
package app.map.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import speedtest.ui.adapter.AppSliderAdapter;
import app.animation.PositionAnimator;
import app.cache.CacheStore;
import app.cache.SpeedTestDaoImpl;
import ui.listeners.OnHiddenListener;
import ui.listeners.OnSelectionListener;
import ui.listeners.OnDoneListener;
import ui.listeners.ItemSelectionListener;
import app.model.repository.AppEntry;
import app.model.SpeedTestResult;
import app.model.AppInfo;
import app.model.repository.AppRepository;
import app.speedtest.result.SpeedResult;
import app.data.performance.PerformanceLevel;
import app.map.model.rating.RatingCalculator;
import app.monster.MessageTag;
import app.monster.MonsterView;
import app.monster.SimpleMonsterDialog;
import app.map.support.AppPreferences;
import service.binding.SpeedTestServiceConnection;
import app.task.SaveSpeedTestTask;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ThemeColors;
import app.util.TimePeriod;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import app.speedtest.result.Pipeline;
import app.speedtest.result.TestState;
import app.core.helpers.CommonHelpers;
import app.ipc.SpeedTestInterface;

/**
 * Speed test screen. It shows the intro circles and the START button, animates ping, download and
 * upload while the bound service runs the test, saves the result and then shows the app list with
 * per-app performance. Most steps first check AppUtils.isFragmentReady and do nothing when it
 * fails.
 */
public class SpeedtestFragment extends Fragment {

    /**
     * Screen size in pixels, used to centre the circles and to park meteors, header and list just
     * off the right edge; prepareCircle and prepareStartLayout read these fields, so they must
     * hold real sizes before those run.
     */
    public int screenWidth; // 手机屏的宽度
    public int screenHeight; // 手机屏的高度

    /**
     * Filled in onCreateView; setupAppList passes its widthPixels to the adapter, so it must exist
     * before the first setupAppList call, including the one from onActivityResult.
     */
    public DisplayMetrics displayMetrics; // 手机屏分辨率的度量

    public View circleAnchorView;
    public Button startTestAgainButton;
    public Button addMoreButton;
    public RecyclerView appRecyclerView;
    public TextView headerText; // header title text view
    public TextView connectionNameText; // connection name text view
    public RelativeLayout resultHeaderLayout;
    public RelativeLayout headerLayout;
    public LinearLayout refreshTestLayout;

    public Circle pingCircle;
    public Circle downloadCircle;
    public Circle uploadCircle;

    public Circle introPingCircle;
    public Circle introDownloadCircle;
    public Circle introUploadCircle;

    public Meteor pingMeteor;
    public Meteor downloadMeteor;
    public Meteor uploadMeteor;

    /**
     * True while the intro circles and START button are on screen; beginSpeedTest uses it to pick
     * between sliding the card in and sliding old results away, and resetToStartState sets it back
     * to true after its 1 s delay.
     */
    public boolean isFirstRun = true;
    public CircularTextView pingLabel;
    public CircularTextView downloadLabel;
    public CircularTextView uploadLabel;

    public RelativeLayout speedTestCard; // "Bottom connection card"
    public RelativeLayout closeCardButton; // "X" button
    public SmoothProgressBar progressBar;
    public Button startTestButton; // "START" button
    public AppSliderAdapter appListAdapter;
    public ObjectAnimator progressAnimator;
    public ValueAnimator speedAnimator;
    public Handler handler = new Handler(); // 线程相关操作

    /**
     * Limits copied from ratingCalculator in setMaxValues; download and upload are divided by 1000
     * there, and showDownloadResult and showUploadResult pass them to AppUtils.setSpeedOnCircle,
     * so setMaxValues must run first.
     */
    public int poorPingMax;
    public int awesomePingMax;
    public int awesomeDownloadMax;
    public int awesomeUploadMax;

    /**
     * Used as the off-screen translationX for the "test again" and add-more buttons;
     * prepareStartLayout negates it in left-to-right layouts.
     */
    public float buttonRightMargin; // hidden button margin
    public float bottomMargin; // Margin of circles to the bottom

    /**
     * Starts as the theme's poor colour and is the base colour that circles, meteors and the
     * progress bar are reset to; currentColor holds the colour of the latest rating.
     */
    public int accentColor; // Accent color.
    public int currentColor; // Current rating color.
    public int secondaryColor;

    // Result of the current speed test
    public SpeedTestResult speedTestResult;

    /**
     * Static, so it is shared by every instance of this fragment; loadLastResult stores the row id
     * returned by SaveSpeedTestTask here, and it stays -1 until the first save completes.
     */
    public static long lastPing = -1L; // Row id of the last saved result
    public boolean isRtlLayout = false; // 判断UI布局传参

    /**
     * Null when the host context does not implement ItemSelectionListener; loadLastResult checks
     * it before passing on the saved result.
     */
    public ItemSelectionListener resultListener;
    /**
     * Created and bound in onCreate, unbound in onDestroy; runSpeedTest reads its service and
     * callback to start a test.
     */
    public SpeedTestServiceConnection speedTestConnector; // 测速服务连接
    public SpeedTestServiceConnection.SpeedTestListener connectorCallback;
    /**
     * Read by stateRunnable on every tick to choose which result circle to repaint.
     */
    public TestState testState; // 测速状态枚举值
    /**
     * Taken from AppRepository after AppRepository.init in onCreateView; setMaxValues and the
     * result methods depend on it being set.
     */
    public RatingCalculator ratingCalculator; // 速率计算器
    public PerformanceLevel performanceLevel;

    public OnHiddenListener finishedListener;
    public SimpleMonsterDialog monsterDialog;

    /**
     * Static bridges that forward to the instance methods, so other classes can call them through
     * a fragment reference.
     */
    public static void setNavigationVisibleFor(SpeedtestFragment fragment, boolean visible) {
        fragment.setNavigationVisible(visible);
    }

    public static void accessRunSpeedTest(SpeedtestFragment fragment) {
        fragment.runSpeedTest();
    }

    public static void resetToStartStateFor(SpeedtestFragment fragment) {
        fragment.resetToStartState();
    }

    public static void handleStartTapFor(SpeedtestFragment fragment) {
        fragment.handleStartTap();
    }

    /**
     * Stores the page index under the "object" key of the argument bundle before the fragment is
     * attached.
     */
    public static SpeedtestFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("object", page);
        SpeedtestFragment fragment = new SpeedtestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * 刷新Fragment的runnable对象
     */
    public Runnable stateRunnable = new Runnable() {
        // Repaints at most one circle per tick and then posts itself again 1034 ms later, so it
        // loops until resetToStartState removes it with handler.removeCallbacks; each extra post
        // starts another loop that must also be removed.
        @Override
        public void run() {
            // Ordinal 5 is the download phase, 8 the upload phase
            int ordinal = testState.ordinal();
            if (ordinal == 5) {
                showDownloadResult();
            } else if (ordinal == 8) {
                showUploadResult();
            }

            /* Keep posting until the callbacks are removed */
            handler.postDelayed(stateRunnable, 1034L);
        }
    };

    /*
     * 刷新Fragment进度runnable对象
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // A new animator replaces the field on each run, so resetToStartState can only end the
            // newest one; startProgressAnimation drops any pending run first so only one is
            // scheduled.
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000);

            // Animates the bar's progress from its current value to 1000 over 10 s in a straight
            // line; resetToStartState calls end(), which jumps to the final value.
            progressAnimator.setDuration(10000L); // Long duration, will be ended when test completes
            progressAnimator.setInterpolator(new LinearInterpolator());

            progressAnimator.start();
        }
    };

    public boolean dataUsageDialogShown = false;

    /**
     * What AppSliderClickListener needs when an app tile is tapped: the fragment and the tiles.
     */
    public static class HistoryItemClickCallback implements AppSliderAdapter.AddClickListener {
        /**
         * Holds the fragment and the same list the adapter shows, including the trailing
         * placeholder object when one was added.
         */
        public final SpeedtestFragment fragment;
        public final List items;

        public HistoryItemClickCallback(SpeedtestFragment fragment, List items) {
            this.fragment = fragment;
            this.items = items;
        }
    }

    /*
     * While the ping runs, shows a value jittered around the last measured ping (-1: none yet)
     */
    public final void setDelay(int delay) {
        // Values of zero or below are ignored, so the ping circle keeps whatever it showed before.
        if (delay > 0) {
            pingCircle.setValue(delay);
        }
    }

    // 设置底部导航栏和侧滑是否可用
    public final void setNavigationVisible(boolean visible) {
        // visible=false always locks the tabs and drawer icon, but pager swipe and drawer swipe
        // are only switched when their preferences are on, so with a preference off that gesture
        // is left as it was.
        FragmentActivity activity = getActivity();

        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.setTabsEnabled(visible); // 禁用选项卡

            if (AppPreferences.getInstance().isSwipeTabsEnabled()) {
                mainActivity.setPagerSwipeEnabled(visible); // 启用滑动禁用
            }
        }

        activity = getActivity();

        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.updateDrawerIcon(visible); // 更新抽屉图标禁用样式

            if (AppPreferences.getInstance().isSwipeMenuEnabled()) {
                mainActivity.setDrawerUnlocked(visible); // 启用侧滑禁用
            }
        }
    }

    /**
     * This does nothing when getActivity() or its window is null.
     */
    public final void setKeepScreenOn(boolean keepOn) {
        // beginSpeedTest sets the flag when a test starts so the screen does not dim mid-test.
        final Activity activity = getActivity();
        if (activity != null) {
            final Window window = activity.getWindow();

            if (window != null) {
                if (keepOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    //region Layout & Data初始所有UI和数据
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, then looks up every view; later methods assume all these fields are
        // non-null.
        CommonHelpers.logMessage("SpeedtestFragment", "[map] SpeedtestFragment");
        View rootView = inflater.inflate(R.layout.fragment_speedtest, container, false);

        // Make sure we remember that this is the currently selected fragment
        ((OnSelectionListener) getContext()).onSelected(this);

        // Load dimensions
        displayMetrics = new DisplayMetrics();
        // Needs a non-null activity here; the metrics are read once and reused by setupAppList.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        isRtlLayout = CommonHelpers.isRtlLayout(getContext());

        buttonRightMargin = getResources().getDimension(R.dimen.button_right_margin);
        bottomMargin = getContext().getResources().getDimension(R.dimen.margin_bottom);

        // Get subviews
        startTestButton = (Button) rootView.findViewById(R.id.btStartTest);
        // The MessageTag gives the monster dialog its title and message when
        // showStartMonsterDialog anchors it to this button.
        startTestButton.setTag(new MessageTag(getString(R.string.monster_dialog_title_speedtest),
                getString(R.string.monster_dialog_message_speedtest)));
        startTestButton.setOnClickListener(new StartTestClickListener(this));

        circleAnchorView = rootView.findViewById(R.id.fakeViewToCalculatePositionToAnimateCircles);

        startTestAgainButton = (Button) rootView.findViewById(R.id.btStartTestAgain);
        // Hidden, disabled and not clickable until a test has run; prepareStartLayout and
        // resetToStartState change these flags later.
        startTestAgainButton.setAlpha(0.0f);
        startTestAgainButton.setEnabled(false);
        startTestAgainButton.setClickable(false);
        startTestAgainButton.setOnClickListener(new SpeedtestClickListener(this));

        appRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        headerText = (TextView) rootView.findViewById(R.id.tvHeader);
        connectionNameText = (TextView) rootView.findViewById(R.id.tvConnectionName);
        connectionNameText.setAlpha(0.0f);

        addMoreButton = (Button) rootView.findViewById(R.id.btAddMore);
        addMoreButton.setOnClickListener(new AddMoreTextClickListener(this));

        pingCircle = (Circle) rootView.findViewById(R.id.circlePing);
        downloadCircle = (Circle) rootView.findViewById(R.id.circleDownload);
        uploadCircle = (Circle) rootView.findViewById(R.id.circleUpload);

        pingLabel = (CircularTextView) rootView.findViewById(R.id.labelPing);
        downloadLabel = (CircularTextView) rootView.findViewById(R.id.labelDownload);
        uploadLabel = (CircularTextView) rootView.findViewById(R.id.labelUpload);

        introPingCircle = (Circle) rootView.findViewById(R.id.introCirclePing);
        introDownloadCircle = (Circle) rootView.findViewById(R.id.introCircleDownload);
        introUploadCircle = (Circle) rootView.findViewById(R.id.introCircleUpload);

        speedTestCard = (RelativeLayout) rootView.findViewById(R.id.cardSpeedTest);
        closeCardButton = (RelativeLayout) rootView.findViewById(R.id.rlButtonCloseCard);
        // Disabled until results are shown; resetToStartState disables it again and hides it.
        closeCardButton.setEnabled(false);
        closeCardButton.setOnClickListener(new ResultClickListener(this));

        resultHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.layoutResultHeader);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.layoutHeader);
        refreshTestLayout = (LinearLayout) rootView.findViewById(R.id.layoutRefreshTest);

        pingMeteor = (Meteor) rootView.findViewById(R.id.pingMeteor);
        downloadMeteor = (Meteor) rootView.findViewById(R.id.downloadMeteor);
        uploadMeteor = (Meteor) rootView.findViewById(R.id.uploadMeteor);

        progressBar = (SmoothProgressBar) rootView.findViewById(R.id.pbSpeedTest);

        // Set layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal list starting at item 0, so the app tiles slide sideways.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        appRecyclerView.setLayoutManager(layoutManager);

        // Set other recycler view properties
        appRecyclerView.setHasFixedSize(true);

        // Watch speed test card layout changes to know when the layout is ready
        speedTestCard.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

        // Must come after the layout manager is set, and after displayMetrics is filled, because
        // the adapter is built from the metrics width.
        setupAppList();

        appRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both listeners stay null when getContext() does not implement them, and every later use checks
        // for null.
        if (getContext() instanceof ItemSelectionListener) {
            resultListener = (ItemSelectionListener) getContext();
        }

        if (getContext() instanceof OnHiddenListener) {
            finishedListener = (OnHiddenListener) getContext();
        }

        // Ratings start at the poor colour; prepareCircle, resetMeteor and startPingTest reset
        // views to this value.
        accentColor = ThemeColors.INSTANCE.getPoorColor();

        // init must run before the static ratingCalculator is read, or the field would be read
        // before it is prepared.
        AppRepository.init(getContext());
        ratingCalculator = AppRepository.ratingCalculator;

        // Swipe tabs check
        boolean swipeEnabled = AppPreferences.getInstance().isSwipeTabsEnabled();

        // Swipe tabs
        FragmentActivity activity = getActivity();
        // Applies the current swipe preference each time the view is created.
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.setPagerSwipeEnabled(swipeEnabled);
        }

        return rootView;
    }

    /*
     * 初始化应用列表UI
     */
    public final void setupAppList() {
        // Builds the tile list from stored app performances, skipping null entries and entries
        // whose info is null.
        List appList = new ArrayList<>();

        for (AppEntry app : AppRepository.getAppPerformances(getContext())) {
            AppInfo appInfo = null;

            if (app != null) {
                appInfo = app.info;
            }

            if (appInfo != null) {
                appList.add(appInfo);
            }
        }

        // Show default "add more" item
        if (appList.size() < AppChooserActivity.APPS_AMOUNT) {
            appList.add(new Object());
        }

        // A fresh adapter replaces the old one on every call, so showPerformance and latestResult
        // fall back to the adapter's defaults until a caller sets them again.
        appListAdapter = new AppSliderAdapter(appList, R.layout.fragement_speedtest_app_row, getContext(), displayMetrics.widthPixels);

        appRecyclerView.setAdapter(appListAdapter);

        appListAdapter.addClickListener = new HistoryItemClickCallback(this, appList);

        // Opens AppChooserActivity with request code 0; its result comes back to onActivityResult,
        // which rebuilds the list.
        appListAdapter.itemClickListener = new AppSliderAdapter.ItemClickListener() {
            @Override
            public void onClick() {
                AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked add more + button in list", "", -1L);

                Intent intent = new Intent(getContext(), AppChooserActivity.class);
                startActivityForResult(intent, 0);
            }
        };
    }
    //endregion

    //region Life cycle 页面UI相关回调方法

    /*
     * 页面被创建之后加载测速服务的回调方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the service as soon as the fragment is created, before any view exists, so a test
        // can start once the connection's service field is filled.
        super.onCreate(savedInstanceState);

        // Create connector and callback
        connectorCallback = new SpeedtestListener(this);
        speedTestConnector = new SpeedTestServiceConnection();
        // The listener is attached before bind so callbacks have a receiver from the first event.
        speedTestConnector.listener2 = connectorCallback;
        speedTestConnector.bind(getContext()); // Will bind to the service
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload the app list
        setupAppList();

        // The request code is ignored; result 2 starts a test right away. Otherwise, when the list
        // holds more than one item and the result is 1 or the refresh hint is already visible, the
        // hint is shown and performance is hidden; for example a single-item list always goes to
        // the last branch.
        if (resultCode == 2) {
            // Finished choosing apps, start speed test now
            beginSpeedTest();
        } else if (appListAdapter.getItemCount() != 1 && (resultCode == 1 || refreshTestLayout.getVisibility() == View.VISIBLE)) {
            refreshTestLayout.setVisibility(View.VISIBLE);

            appListAdapter.showPerformance = false;
            appListAdapter.notifyDataSetChanged();
        } else {
            appListAdapter.showPerformance = true;
        }
    }

    /*
     * 在这里解绑测速服务连接器
     */
    @Override
    public void onDestroy() {
        // Make sure to clear service connection
        if (speedTestConnector != null) {
            // The connector is null only if onCreate() never ran.
            speedTestConnector.unbind(getContext());
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Only refreshes after this fragment has a result; the DAO query runs on the calling
        // thread.
        if (speedTestResult != null) {
            appListAdapter.latestResult = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(getContext()).speedTestDao()).getLastResult();
            appListAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }
    //endregion

    //region Util 工具发放页面UI操作

    /*
     * 设置ActionBar标题
     */
    public final void setActionBarTitle(String title) {
        // Obtain action bar
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The cast requires the host to be an AppCompatActivity; a missing action bar is
        // tolerated.
        ActionBar actionBar = activity.getSupportActionBar();

        // Show title
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
    //endregion

    //region Animation 页面动画操作

    /*
     * 执行匀速动画
     */
    public final void startProgressAnimation() {
        // Removing pending runs first means repeated calls leave a single progressRunnable queued,
        // run after 50 ms.
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 50L);
    }

    /*
     * 动画透明度变换
     */
    public final void fadeView(View view, float to) {
        // Short 100 ms fade with no delay.
        animateAlpha(view, to, 100, 0);
    }

    /*
     * 动画对象透明度变换
     */
    public final void animateAlpha(View view, float to, int duration, int startDelay) {
        // Uses the view's property animator, so a newer alpha call on the same view replaces a
        // running one.
        view.animate().alpha(to).setDuration(duration).setStartDelay(startDelay).start();
    }
    //endregion

    //region UI Logic 页面UI逻辑处理

    /*
     * 准备开始测速前的UI状态值
     */
    public final void prepareStartLayout() {
        // Puts every test view into its hidden starting place: circles and labels transparent and
        // centred low, meteors reset, progress bar hidden, header, list and buttons moved
        // off-screen. Positions use measured view sizes, which are only real after layout.
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        setActionBarTitle(getString(R.string.app_name));

        // Reset circles
        prepareCircle(pingCircle, pingLabel);
        prepareCircle(downloadCircle, downloadLabel);
        prepareCircle(uploadCircle, uploadLabel);

        // Reset meteors
        resetMeteor(pingMeteor);
        // Ping meteor starts at the right edge a third of the way down, the download meteor above
        // the top, the upload meteor at the bottom edge.
        pingMeteor.setX(screenWidth);
        pingMeteor.setY(screenHeight / 3);

        resetMeteor(downloadMeteor);
        downloadMeteor.setY(-300.0f);

        resetMeteor(uploadMeteor);
        uploadMeteor.setY(screenHeight - uploadMeteor.getHeight());

        // Reset progress bar
        progressBar.setProgress(0);
        progressBar.setAlpha(0.0f);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setColor(accentColor);

        // Reposition header layout
        resultHeaderLayout.setAlpha(0.0f);

        // Reposition connection name text view
        final int textStartPadding = AppUtils.dpToPixels(getContext(), 20);
        // In right-to-left layouts the text is placed from the right: header width 1080, text
        // width 300 and padding 60 give x = 720.
        int nameX = textStartPadding;

        if (isRtlLayout) {
            nameX = resultHeaderLayout.getWidth() - connectionNameText.getWidth() - textStartPadding;
        }

        connectionNameText.setX(nameX);
        connectionNameText.setAlpha(1.0f);

        // Reposition "Start test again" button
        float testAgainEndMargin = buttonRightMargin;
        // Left-to-right layouts get a negative offset: a margin of 48 px becomes translationX -48,
        // in RTL it stays +48; the add-more button reuses the same value.
        if (!isRtlLayout) {
            testAgainEndMargin = -testAgainEndMargin;
        }

        float testAgainOutOfScreenX = testAgainEndMargin;
        startTestAgainButton.setTranslationX(testAgainOutOfScreenX);
        startTestAgainButton.setAlpha(1.0f);
        startTestAgainButton.setEnabled(false);
        startTestAgainButton.setClickable(false);

        // Reposition and hide header layout
        headerLayout.setAlpha(0.0f);
        headerLayout.setX(screenWidth);

        // Reposition and hide recycler view to the right
        appRecyclerView.setAlpha(0.0f);
        appRecyclerView.setX(screenWidth);

        // Reposition and hide "Tap speed test again to refresh" text
        refreshTestLayout.setVisibility(View.GONE);
        // Hides the "tap to refresh" hint and clears any translation left from a previous
        // slide-out.
        refreshTestLayout.setTranslationX(0.0f);

        // Reposition header text view
        int headerTextOutOfScreenX = textStartPadding;

        if (isRtlLayout) {
            headerTextOutOfScreenX = resultHeaderLayout.getWidth() - headerText.getWidth() - textStartPadding;
        }

        headerText.setX(headerTextOutOfScreenX);
        headerText.setAlpha(1.0f);

        // Reposition plus image button
        addMoreButton.setTranslationX(testAgainOutOfScreenX);
        addMoreButton.setAlpha(1.0f);
    }

    /*
     * 重置测速UI到开始状态
     */
    public final void resetToStartState() {
        // Sets the shared Pipeline.stopped flag before any view work, so the pipeline sees the
        // stop request first.
        Pipeline.stopped = true;

        fadeView(uploadMeteor, 0.0f);
        progressBar.setAlpha(0.0f);

        // Stops the stateRunnable loop; without this it would keep re-posting itself every 1034
        // ms.
        handler.removeCallbacks(stateRunnable);

        // Stop progress bar animation
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }

        prepareStartLayout();

        // prepareStartLayout just disabled this button, so it is turned back on afterwards; the
        // order matters.
        startTestAgainButton.setEnabled(true);
        startTestAgainButton.setClickable(true);

        // Slides the result card down by the screen height over 400 ms while the intro circles fly
        // back to the centre.
        speedTestCard.animate().translationY(screenHeight).setDuration(400L).start();
        positionIntroCircles();

        // After 1 s the START button, tabs, drawer and top monster come back and isFirstRun is
        // true again, so the next start takes the first-run path.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirstRun = true;

                startTestButton.setVisibility(View.VISIBLE);
                setNavigationVisible(true);

                final MonsterView monsterView = MonsterView.getInstance();
                if (monsterView != null) {
                    monsterView.showMonster();
                }
            }
        }, 1000L);

        closeCardButton.setAlpha(0.0f);
        closeCardButton.setEnabled(false);

        setActionBarTitle(getString(R.string.app_name));
    }

    /*
     * 保存测速结果并更新列表
     */
    public final void loadLastResult() {
        // Saves speedTestResult through SaveSpeedTestTask on the thread-pool executor; the
        // listener then receives the row id and the stored result.
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        final CacheStore cacheStore = SpeedTestDatabase.getInstance(getContext()).speedTestDao();
        final SaveSpeedTestTask saveSpeedTestTask = new SaveSpeedTestTask(speedTestResult, new SaveSpeedTestTask.ResultListener() {
            @Override
            public void onResult(long rowId, SpeedTestResult latestResult) {
                // Records the new row id, lets the list show per-app performance for the saved
                // result and stops the upload meteor.
                lastPing = rowId;
                appListAdapter.showPerformance = true;
                appListAdapter.latestResult = latestResult;
                appListAdapter.notifyDataSetChanged();

                uploadMeteor.stop();

                if (resultListener != null) {
                    resultListener.onItemSelected(latestResult);

                    // The connection line is updated only when an ItemSelectionListener exists and
                    // a result came back. Example: Wi-Fi gives the Wi-Fi label plus ": " plus the
                    // summary, and other types show the summary alone.
                    if (latestResult != null) {
                        // getConnectionLabel returns an empty string for non Wi-Fi types, so only
                        // Wi-Fi gets a prefix before the name.
                        final String connection = getConnectionLabel(latestResult.connectionType);
                        connectionNameText.setText(connection + latestResult.name);
                    }
                }
            }
        }, cacheStore);

        saveSpeedTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * 设置指定数值范围
     */
    public final void setMaxValues() {
        // Pulls the rating thresholds and sets the scale of each circle; the meteors all get a max
        // of 1, matching the value of 1 set in resetMeteor.
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        // Set max values
        pingMeteor.setMaxValue(1);
        poorPingMax = (int) ratingCalculator.thresholdsFor(PerformanceLevel.POOR).ping;
        awesomePingMax = (int) ratingCalculator.thresholdsFor(PerformanceLevel.AWESOME).ping;
        // The ping circle spans the gap between the poor and awesome ping limits: poor 150 and
        // awesome 30 give a max of 120, with 30 passed separately.
        pingCircle.setMaxValue(poorPingMax - awesomePingMax);
        pingCircle.setMaxAwesomePingValue(awesomePingMax);

        // Download and upload thresholds are divided by 1000 and cast to int: 20000 becomes 20,
        // and values under 1000 become 0.
        awesomeDownloadMax = (int) (ratingCalculator.thresholdsFor(PerformanceLevel.AWESOME).download / 1000L);
        downloadMeteor.setMaxValue(1);
        downloadCircle.setMaxValue(awesomeDownloadMax);

        awesomeUploadMax = (int) (ratingCalculator.thresholdsFor(PerformanceLevel.AWESOME).upload / 1000L);
        uploadMeteor.setMaxValue(1);
        uploadCircle.setMaxValue(awesomeUploadMax);
    }

    /*
     * 重置圆和标签
     */
    public final void prepareCircle(Circle circle, CircularTextView label) {
        // Centres the circle horizontally and puts it above its label with 1.5 bottom margins
        // below: screen 1920, circle 300, label 60 and margin 32 give y = 1512.
        circle.setValue(0.0f);
        circle.setAlpha(0.0f);
        circle.setX((screenWidth / 2) - (circle.getWidth() / 2));
        circle.setY(screenHeight - circle.getHeight() - label.getHeight() - (bottomMargin * 1.5f));
        circle.setColor(accentColor);
        label.setAlpha(0.0f);
        label.setX((screenWidth / 2) - (label.getWidth() / 2));
        label.setPerformance(PerformanceLevel.POOR);
    }

    /*
     * 重置流星动画
     */
    public final void resetMeteor(Meteor meteor) {
        // Stopping and then starting restarts the meteor's own animation from a clean state,
        // transparent and in the accent colour.
        meteor.setAlpha(0.0f);
        meteor.setColor(accentColor);
        meteor.setGradientColor(accentColor);
        meteor.setValue(1);
        meteor.stop();
        meteor.start();
    }
    //endregion

    //region Animation Position 页面动画相关位移效果

    /*
     * 动画对象移动到屏幕中心
     * @param circle 动画对象
     * @param animateFrom 开始值
     * @param animateTo 结束值
     */
    public final void animateCircleToCenter(Circle circle, int animateFrom, int animateTo) {
        // Moves the circle to the exact screen centre; API 21 and later load the platform cubic
        // decelerate interpolator, older devices use DecelerateInterpolator.
        PositionAnimator animator = new PositionAnimator(getContext());

        if (Build.VERSION.SDK_INT >= 21) {
            animator.interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.decelerate_cubic);
        } else {
            animator.interpolator = new DecelerateInterpolator();
        }

        animator.animatePosition(circle, (screenWidth / 2) - (circle.getWidth() / 2),
                (screenHeight / 2) - (circle.getHeight() / 2), animateFrom, animateTo);
    }

    /*
     * 动画对象移动到结果位置
     * @param circle 动画对象
     * @param animateFrom 开始值
     */
    public final void animateCircleToResult(Circle circle, int animateFrom) {
        PositionAnimator animator = new PositionAnimator(getContext());

        // Target y is the anchor's half height plus the header height, minus the anchor's y and a
        // quarter of the circle height: 400/2 + 200 - 100 - 240/4 = 240.
        float headerHeight = resultHeaderLayout.getHeight();
        float targetY = circleAnchorView.getHeight() / 2.0f + headerHeight - circleAnchorView.getY()
                - circle.getHeight() / 4.0f;
        // The target is clamped to the header height, so the circle never ends up higher than the
        // bottom of the header.
        targetY = targetY < resultHeaderLayout.getHeight() ? resultHeaderLayout.getHeight() : targetY;

        // x is kept as it is; only the vertical position is animated.
        animator.animatePosition(circle, circle.getX(), targetY, animateFrom, 600);
    }

    /*
     * 设置动画的位置
     */
    public final void positionIntroCircles() {
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        // Set initial positions
        final int screenWidth = AppUtils.getScreenWidth();
        // Offsets the intro circles one screen width away from their laid-out spots, ping up and
        // right, download down and right, upload down and left, before they animate back in.
        placeCircle(introPingCircle, screenWidth, -screenWidth);
        placeCircle(introDownloadCircle, screenWidth, screenWidth);
        placeCircle(introUploadCircle, -screenWidth, screenWidth);

        startTestButton.setX((this.screenWidth / 2) - (startTestButton.getWidth() / 2));
        startTestButton.setY((this.screenHeight / 2) - (startTestButton.getHeight() / 2));
        animateCircleToCenter(introPingCircle, 500, 1000);
        animateCircleToCenter(introDownloadCircle, 500, 1000);
        // The upload circle gets 1200 instead of 1000, so it arrives after the other two.
        animateCircleToCenter(introUploadCircle, 500, 1200);
    }

    /*
     * 设置圆动画的位置
     */
    public final void placeCircle(Circle circle, float targetX, float targetY) {
        // Sets translation rather than absolute x and y, so the offset is relative to where layout
        // placed the circle.
        circle.setAlpha(1.0f);
        circle.setTranslationX(targetX);
        circle.setTranslationY(targetY);
    }
    //endregion

    //region Animation Color 页面动画相关变色效果

    /*
     * 更新Ping结果的UI
     * @param pingValue Ping值
     */
    public final void updatePingResult(long pingValue) {
        // Animates the ping value, rates it as latency and recolours circle, label, meteor and
        // progress bar; missing resources or null views are only logged.
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        try {
            pingCircle.animateValue(pingValue);
            pingCircle.setColorChangeAnimationTime(30);
            performanceLevel = ratingCalculator.rate(pingValue, SpeedResult.MeasureKind.LATENCY);
            currentColor = ThemeColors.INSTANCE.colorForRating(performanceLevel);
            pingCircle.animateToColor(currentColor);
            pingLabel.setPerformance(ratingCalculator.rate(pingValue, SpeedResult.MeasureKind.LATENCY));
            pingMeteor.setColorAnimationTime(30);
            pingMeteor.animateToColor(currentColor);
            progressBar.setColorChangeAnimationDuration(30);
            // Tints the indeterminate drawable directly with SRC_ATOP, since the bar is
            // indeterminate during the ping phase.
            progressBar.getIndeterminateDrawable().setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Resources.NotFoundException e) {
            CommonHelpers.logError("SpeedtestFragment", e);
        } catch (NullPointerException e) {
            CommonHelpers.logError("SpeedtestFragment", e);
        }
    }

    /*
     * 显示下载速度结果
     */
    public final void showDownloadResult() {
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        try {
            // Negative speeds are shown as 0; any exception in the block is caught and logged, so
            // a bad value never stops the state loop.
            long download = speedTestResult.downloadSpeed;
            CommonHelpers.logMessage("SpeedtestFragment", "[speed] download: " + download);
            if (download < 0) {
                download = 0;
            }
            final long speed = download;

            // Uses awesomeDownloadMax as the circle scale, so setMaxValues must have run before
            // the first tick.
            AppUtils.setSpeedOnCircle(Application.instance(), downloadCircle, awesomeDownloadMax, speed, true);

            performanceLevel = ratingCalculator.rate(speed, SpeedResult.MeasureKind.DOWNLOAD);
            currentColor = ThemeColors.INSTANCE.colorForRating(performanceLevel);
            downloadCircle.animateToColorDuration(currentColor, 100);
            downloadLabel.setPerformance(ratingCalculator.rate(speed, SpeedResult.MeasureKind.DOWNLOAD));
            downloadMeteor.animateToColor(currentColor);
            progressBar.setColorChangeAnimationDuration(900);
            progressBar.animateToColor(currentColor);
        } catch (Exception nnfe) {
            // Error occurred somewhere, test will be reported as error
            CommonHelpers.logError("SpeedtestFragment", nnfe);
        }
    }

    /*
     * 显示上传速度结果
     */
    public final void showUploadResult() {
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        try {
            // Same steps as the download case, but only NotFoundException and NullPointerException
            // are caught here.
            long upload = speedTestResult.uploadSpeed;
            CommonHelpers.logMessage("SpeedtestFragment", "[speed] upload: " + upload);

            if (upload < 0) {
                upload = 0;
            }

            final long speed = upload;

            AppUtils.setSpeedOnCircle(Application.instance(), uploadCircle, awesomeUploadMax, speed, true);

            performanceLevel = ratingCalculator.rate(speed, SpeedResult.MeasureKind.UPLOAD);
            currentColor = ThemeColors.INSTANCE.colorForRating(performanceLevel);
            uploadCircle.animateToColorDuration(currentColor, 100);
            uploadLabel.setPerformance(ratingCalculator.rate(speed, SpeedResult.MeasureKind.UPLOAD));
            uploadMeteor.animateToColor(currentColor);
            progressBar.setColorChangeAnimationDuration(900);
            progressBar.animateToColor(currentColor);
        } catch (Resources.NotFoundException e) {
            CommonHelpers.logError("SpeedtestFragment", e);
        } catch (NullPointerException e) {
            CommonHelpers.logError("SpeedtestFragment", e);
        }
    }
    //endregion

    //region Strings 页面文字内容相关

    /*
     * 获取连接标签
     */
    public final String getConnectionLabel(int connectionType) {
        // Only TYPE_WIFI gets a label followed by ": "; every other type returns an empty string.
        String connectionLabel = "";

        try {
            switch (connectionType) {
                case ConnectivityManager.TYPE_WIFI:
                    connectionLabel = getString(R.string.connection_wifi) + ": ";
                    break;
            }
        } catch (IllegalStateException e) {
            CommonHelpers.logError("SpeedtestFragment", e);
        }

        return connectionLabel;
    }
    //endregion

    //region Start Test 页面UI逻辑控制展示和测速流程触发动作

    /*
     * 检查开始状态
     */
    public void checkStartState() {
        // When the fragment is not ready, a FragmentRefreshRunnable is posted on a new Handler to
        // try again after 1 s; otherwise the tap is handled now.
        if (!AppUtils.isFragmentReady(this)) {
            final Handler handler = new Handler();
            final Runnable delayed = new FragmentRefreshRunnable(this);

            handler.postDelayed(delayed, 1000L);
        } else {
            handleStartTap();
        }
    }

    /*
     * 处理开始状态
     */
    public final void handleStartTap() {
        // Picks a tip by screen state: START visible, app list fully shown, or neither; each of
        // the first two runs only until its preference flag is set.
        if (startTestButton.getVisibility() == View.VISIBLE) {
            // Let monster point at the start button
            if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false)) {
                if (AppPreferences.getInstance().isMonsterAndTipsEnabled()) {
                    showStartMonsterDialog(false);
                } else {
                    // With tips turned off, the monster is only expanded instead of showing a
                    // dialog.
                    MonsterView.getInstance().expandMonster();
                }
            }
        } else if (appRecyclerView != null && appRecyclerView.getAlpha() == 1.0f) {
            // Let monster point at the app list
            if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_apps", false)) {
                if (AppPreferences.getInstance().isMonsterAndTipsEnabled()) {
                    showAppsMonsterDialog();
                } else {
                    MonsterView.getInstance().expandMonster();
                }
            }
        } else {
            // Only "got it" button
            SimpleMonsterDialog.getInstance().setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleMonsterDialog.getInstance().hide();
                }
            });
        }
    }
    //endregion

    //region UI Eyecandy 页面设置的丰富内容展示和用户故事

    /*
     * 开始测试动画
     */
    public void beginSpeedTest() {
        // Check for data usage tip (shows after 5 speed tests within an hour)
        long since = System.currentTimeMillis() - TimePeriod.HOUR.millis;
        // Counts results saved in the past hour; with 5 or more on a mobile connection, and the
        // tip neither shown on this instance nor turned off, the dialog appears instead of a test.
        final int resultCount = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(getContext()).speedTestDao()).getResultsSince(since).size();
        final boolean dataNotificationOff = AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_data_usage", false);

        if (!dataUsageDialogShown && !dataNotificationOff && resultCount >= 5 && AppUtils.isMobileConnected(getContext())) {
            // The flag lives on the instance, so the next start on the same fragment skips the
            // dialog and runs the test.
            dataUsageDialogShown = true;

            monsterDialog = SimpleMonsterDialog.getInstance();

            final LayoutInflater inflater = (LayoutInflater) Application.instance().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            final View view = inflater.inflate(R.layout.monster_extension_dont_show_again_checkbox, null);
            final CheckBox saveDataCheckbox = (CheckBox) view.findViewById(R.id.cbDontShowAgain);

            // Buttons
            monsterDialog.setPrimaryButton(getResources().getString(R.string.got_it), new MonsterDialogGotItListener(this, saveDataCheckbox));
            monsterDialog.setSecondaryButton(getString(R.string.data_usage_button_secondary), new MonsterDialogCheckUsageListener(this, saveDataCheckbox));

            // Message and title
            monsterDialog.showWithExtension(getString(R.string.data_usage_title), getString(R.string.data_usage_explanation), view);
        } else {
            // Hide top monster, we are starting the test
            final MonsterView monsterView = MonsterView.getInstance();
            if (monsterView != null) {
                // The top monster hides 300 ms after the start so it does not cover the test.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monsterView.hideMonster();
                    }
                }, 300L);
            }

            setNavigationVisible(false);
            setKeepScreenOn(true);

            startTestAgainButton.setEnabled(false);
            startTestAgainButton.setClickable(false);

            // The first run hides the intro circles and START and slides the card up over 800 ms;
            // later runs slide the old results off to the right instead.
            if (isFirstRun) {
                isFirstRun = false;

                startTestButton.setVisibility(View.GONE);
                introPingCircle.setAlpha(0.0f);
                introDownloadCircle.setAlpha(0.0f);
                introUploadCircle.setAlpha(0.0f);

                speedTestCard.setVisibility(View.VISIBLE);

                speedTestCard.animate().translationY(0.0f).setDuration(800L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }).start();
            } else {
                PositionAnimator animator = new PositionAnimator(getContext());

                final AccelerateDecelerateInterpolator x = new AccelerateDecelerateInterpolator();
                final DecelerateInterpolator y = new DecelerateInterpolator();
                final int screenWidth = this.screenWidth;

                // Each result view slides right with staggered delays from 20 to 220 ms, and the
                // text views and buttons fade out at the same time.
                animator.animatePosition(pingCircle, screenWidth, pingCircle.getY(), 20, 100, null, x);
                animator.animatePosition(uploadCircle, uploadCircle.getX() + screenWidth, uploadCircle.getY(), 120, 200, null, x);
                animator.animatePosition(downloadCircle, screenWidth - 10, downloadCircle.getY(), 220, 300, null, y);
                animator.animatePosition(appRecyclerView, appRecyclerView.getX() + screenWidth, appRecyclerView.getY(), 20, 500, null, x);
                animator.animatePosition(refreshTestLayout, refreshTestLayout.getX() + screenWidth, refreshTestLayout.getY(), 20, 500, null, x);
                animator.animatePosition(headerText, 150.0f, headerText.getY(), 20, 360, null, y);
                animator.animatePosition(addMoreButton, screenWidth - addMoreButton.getWidth() / 2, addMoreButton.getY(), 20, 360, null, y);
                animator.animatePosition(connectionNameText, 150.0f, connectionNameText.getY(), 20, 360, null, y);
                animator.animatePosition(startTestAgainButton, screenWidth - startTestAgainButton.getWidth() / 2, startTestAgainButton.getY(), 20, 360, null, y);

                animateAlpha(headerText, 0.0f, 360, 20);
                animateAlpha(addMoreButton, 0.0f, 360, 20);
                animateAlpha(headerLayout, 0.0f, 360, 20);
                animateAlpha(connectionNameText, 0.0f, 360, 20);
                animateAlpha(startTestAgainButton, 0.0f, 360, 20);

                // The list fades only to 0.2, not to 0, so handleStartTap's check for alpha 1.0
                // fails while a test runs.
                animateAlpha(appRecyclerView, 0.2f, 500, 20);
            }

            // The 800 ms delay matches the card slide; the test starts before the layout is reset,
            // then the scales are set and the ping animation begins.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runSpeedTest();
                    setMaxValues();

                    prepareStartLayout();
                    startPingTest();
                }
            }, 800L);
        }
    }

    /*
     * 启动测速Ping动画
     */
    public final void startPingTest() {
        // Shows the ping circle and label, brings in the ping meteor and turns the progress bar
        // indeterminate in the accent colour.
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        setActionBarTitle(getString(R.string.testing_ping));

        pingCircle.setAlpha(1.0f);
        pingLabel.setAlpha(1.0f);

        pingMeteor.start();
        animateAlpha(pingMeteor, 1.0f, 300, 0);
        pingMeteor.animate().translationX(AppUtils.dpToPixels(getContext(), 30)).setDuration(900L).setInterpolator(new DecelerateInterpolator()).start();

        progressBar.setAlpha(1.0f);
        progressBar.setColor(accentColor);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);

        progressBar.setProgress(2000);

        // Checked again because the view steps above could take place as the fragment detaches.
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        // Counts 1 to 30 linearly over 2.8 s; ProgressUpdateListener gets a ValueSmoother built
        // with 0.1 and 0.1 for each update.
        speedAnimator = ValueAnimator.ofInt(1, 30);
        final AppUtils.ValueSmoother smoother = new AppUtils.ValueSmoother(0.1f, 0.1f);
        speedAnimator.addUpdateListener(new ProgressUpdateListener(this, smoother));
        speedAnimator.setDuration(2_800);
        speedAnimator.setInterpolator(new LinearInterpolator());
        speedAnimator.start();
    }

    /*
     * 启动测速
     */
    public final void runSpeedTest() {
        // Finds the network type for analytics: an empty string without a ConnectivityManager,
        // "NONE" with no active network or on a NullPointerException.
        String networkType;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                networkType = "";
            } else {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if (activeNetwork != null) {
                    networkType = activeNetwork.getTypeName();
                } else {
                    networkType = "NONE";
                }
            }
        } catch (NullPointerException e) {
            CommonHelpers.logError("SpeedtestFragment", e);
            networkType = "NONE";
        }

        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Run Speedtest", networkType, -1L);

        // Passes the data-collection preference to the service with each test.
        final boolean saveData = AppPreferences.getInstance().isDataCollectionEnabled();

        try {
            final SpeedTestServiceConnection connector = speedTestConnector;
            // While the service is not bound the field is null and no test starts, but
            // finishedListener below is still called.
            final SpeedTestInterface service = (SpeedTestInterface) connector.service;
            if (service != null) {
                service.startTest(saveData, connector.callback);
            }
        } catch (RemoteException e) {
            CommonHelpers.logError("SpeedtestFragment", e);
            showErrorSnackbar(this);
            resetToStartState();
        }

        if (finishedListener != null) {
            finishedListener.onHidden();
        }
    }

    /*
     * 错误信息snack提示
     */
    public static void showErrorSnackbar(SpeedtestFragment fragment) {
        // Needs the fragment's root view, so it only works while the view exists.
        Snackbar.make(fragment.getView(), R.string.speed_test_error_message, Snackbar.LENGTH_LONG).show();
    }
    //endregion

    //region Monster Dialog UI 监听对话框的UI展示和回调监听

    /*
     * 显示高级扩展信息
     */
    public final void showAppsMonsterDialog() {
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        // Stores the dialog setup on the MonsterView as its ready listener; it runs here right
        // away only when the view is attached.
        final MonsterView monsterView = MonsterView.getInstance();
        monsterView.readyListener = new OnDoneListener() {
            @Override
            public void onDone() {
                monsterDialog = SimpleMonsterDialog.getInstance();
                monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monsterDialog.hide();
                        // "Got it" marks the apps tip as seen and also switches off automatic tips
                        // if they were on.
                        AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_apps");

                        if (AppPreferences.getInstance().isMonsterAndTipsEnabled()) {
                            AppPreferences.getInstance().setMonsterTipsEnabled(false);
                        }
                    }
                });

                // Rechecked when the listener runs, since the list may have moved or faded since
                // it was stored.
                if (appRecyclerView != null && appRecyclerView.getAlpha() == 1.0f) {
                    appRecyclerView.setTag(new MessageTag(getString(R.string.monster_dialog_app_performance_title),
                            getString(R.string.monster_dialog_app_performance_message)));

                    final SimpleMonsterDialog dialog = monsterDialog;
                    final View anchor = appRecyclerView;

                    // Legend shown below the dialog message
                    final View legend = ((LayoutInflater) Application.instance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.monster_extension_dialog_legend, null);
                    ((CircularTextView) legend.findViewById(R.id.awesomeLegend)).setTextColor(ThemeColors.INSTANCE.awesomeTextColor);
                    ((CircularTextView) legend.findViewById(R.id.awesomeLegendReduced)).setTextColor(ThemeColors.INSTANCE.awesomeTextColor);
                    final View[] extensions = {legend};

                    // Sets up the dialog by hand: drops old extensions, adds the legend to the
                    // extension layout, then takes anchor, title and message from the list's
                    // MessageTag and displays it.
                    if (!dialog.host.attached) {
                        CommonHelpers.logDebug("SimpleMonsterDialog", "Monster layout not ready yet");
                    } else if (anchor != null && AppPreferences.getInstance().isMonsterEnabled()) {
                        if (dialog.dialogView == null) {
                            CommonHelpers.logDebug("SimpleMonsterDialog", "View not ready yet, called in show()");
                        } else {
                            dialog.clearExtensions();
                            dialog.extensionLayout = (LinearLayout) dialog.dialogView.findViewById(R.id.layoutExtension);
                            for (View extension : extensions) {
                                if (extension != null) {
                                    dialog.extensionViews.add(extension);
                                    dialog.extensionLayout.addView(extension);
                                }
                            }

                            // The tag was set a few lines above, so the display branch is reached
                            // whenever the dialog view exists.
                            final Object tag = anchor.getTag();
                            if (tag instanceof MessageTag) {
                                dialog.dialogView.setVisibility(View.VISIBLE);
                                dialog.anchorView = anchor;
                                final MessageTag messageTag = (MessageTag) tag;
                                dialog.title = messageTag.title;
                                dialog.message = messageTag.message;
                                dialog.display();
                            }
                        }
                    }
                }
            }
        };
        if (monsterView.attached) {
            final OnDoneListener readyListener = monsterView.readyListener;
            if (readyListener != null) {
                readyListener.onDone();
            }
        }
    }

    /*
     * 显示初始状态信息
     */
    public final void showStartMonsterDialog(final boolean showSecondary) {
        // Anchors the dialog to the START button, whose MessageTag from onCreateView gives its
        // text; the listener runs now only when the monster is attached.
        if (!AppUtils.isFragmentReady(this)) {
            return;
        }

        final MonsterView monsterView = MonsterView.getInstance();
        monsterView.readyListener = new OnDoneListener() {
            @Override
            public void onDone() {
                monsterDialog = SimpleMonsterDialog.getInstance();
                monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monsterDialog.hide();

                        AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_run_speedtest");
                    }
                });

                // The skip button is added only when showSecondary is false, the value
                // handleStartTap passes.
                if (!showSecondary) {
                    monsterDialog.setSecondaryButton(getString(R.string.skip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Skip marks the start tip as seen, turns off all automatic tips and
                            // logs that choice before hiding the dialog.
                            AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_run_speedtest");
                            AppPreferences.getInstance().setMonsterTipsEnabled(false);
                            AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Monster auto tips turned off", "Start test dialog", -1L);
                            monsterDialog.hide();
                        }
                    });
                }

                monsterDialog.showForView(startTestButton);
            }
        };

        if (monsterView.attached) {
            final OnDoneListener readyListener = monsterView.readyListener;
            if (readyListener != null) {
                readyListener.onDone();
            }
        }
    }
    //endregion
}
