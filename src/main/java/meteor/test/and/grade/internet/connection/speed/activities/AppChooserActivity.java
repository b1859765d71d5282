/*
 * Lets the user fill six chosen-app slots by long-pressing an app and dragging a floating copy of
 * it, then reports whether the choice changed. onCreate loads every app and the saved choices,
 * builds the slot array and the shared temp slot, and posts a refresh task on the grid. Slot views
 * carry a touch listener that runs the drag through shared activity fields such as isDragging,
 * hoverSlotIndex, dropSlotIndex and chosenApps. Dropping on a free slot moves the app there; any
 * other release animates the copy back into the grid. Leaving through back or up calls
 * finishWithResult, which saves chosenApps and picks one of three result codes.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.cache.AppChoiceCache;
import app.core.helpers.CommonHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import meteor.test.and.grade.internet.connection.speed.R;
import app.animation.PositionAnimator;
import app.model.repository.AppEntry;
import app.model.repository.AppRepository;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import ui.listeners.OnFinishListener;
import ui.listeners.OnRefreshListener;
import ui.listeners.OnDoneListener;
import app.monster.SimpleMonsterDialog;
import app.monster.MonsterView;
import app.map.support.AppPreferences;
import app.ui.listeners.AppChooserRefreshTask;
import app.ui.listeners.AppChooserTipDialog;
import app.ui.listeners.AppChooserTouchListener;
import app.ui.listeners.MonsterOverlayActivity;
import app.ui.listeners.RequestMoreAppsListener;
import app.ui.listeners.TestAppPerformanceListener;
import app.util.AppUtils;
import app.util.ResourceIdCache;

// Lets the user choose apps by dragging them between the app grid and the chosen app slots
public class AppChooserActivity extends MonsterOverlayActivity implements OnRefreshListener {

    private static final String TAG = "AppChooserActivity";

    /**
     * Result codes passed to setResult by finishWithResult. A request for more apps overrides the
     * other two. Otherwise the code is cancel when no selected app lies outside the initial
     * choice, and modified when one does.
     */
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_MODIFIED = 1;
    public static final int RESULT_REQUEST_MORE_APPS = 2;

    /**
     * Number of chosen-app slots; it sizes chosenApps, slots and the six slot view ids in
     * onCreate.
     */
    public static final int APPS_AMOUNT = 6;
    private static final int NUMBER_OF_COLUMNS_IN_CHOOSER_GRID = 4;

    public ViewGroup rootView;
    public CustomScrollView scrollView;
    public List<AppEntry> allApps;

    /**
     * Choices loaded in onCreate; finishWithResult compares the final selection against it.
     */
    public List<AppEntry> initialChosenApps = new ArrayList<>();
    /**
     * Indexed by slot position; a null entry marks a free slot, and a drop lands only where the
     * entry is null.
     */
    public AppEntry[] chosenApps;
    /**
     * Rebuilt from the slots on each finishWithResult call.
     */
    public Set<AppEntry> selectedApps = new HashSet<AppEntry>();


    public MonsterView appManager;
    public SimpleMonsterDialog appStore;

    /**
     * Main-thread handler used only to delay hintRunnable.
     */
    public Handler handler = new Handler();
    public AppSlot[] slots;
    /**
     * Index of the slot under the finger while dragging, or -1 for none; reset to -1 at the start
     * and end of each drag.
     */
    public int hoverSlotIndex = -1;
    /**
     * Slot a drag started from when the app was lifted out of a chosen slot; its chosenApps entry
     * is cleared then, and the index returns to -1 on finger up.
     */
    public int dropSlotIndex = -1;
    /**
     * Floating copy shown under the finger during a drag; it holds the dragged app until the app
     * is dropped or sent back.
     */
    public AppSlot tempSlot;
    /**
     * Read only on finger up: while true, a drop over a free slot is refused and the app goes back
     * instead.
     */
    public boolean swapLocked = false;
    /**
     * Screen position of the touched slot at finger down; a grid app animates back to this point.
     */
    public int[] originalSlotPos;
    public float downRawX;
    public float downRawY;
    public boolean isDragging = false; // true while an app is being dragged
    public float currentRawX;
    public float currentRawY;
    /**
     * Together with touchElapsedMs, measures time since finger down, compared against 250 ms to
     * tell a long press from a tap.
     */
    public long touchDownTime;
    public long touchElapsedMs;
    public GridLayout appGrid;

    /**
     * Expands the shared monster view; posted with a 2 s delay in onCreate and removed in onStop
     * so it cannot run after the activity stops.
     */
    public Runnable hintRunnable = new Runnable() {

        @Override
        public void run() {
            MonsterView.getInstance().expandMonster();
        }
    };

    /**
     * Static form that forwards to the instance method, for code holding only a reference to the
     * activity.
     */
    public static void finishWithResult(AppChooserActivity activity, boolean requestingMoreApps) {
        activity.finishWithResult(requestingMoreApps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);


        // Both lists must be loaded before the slots are built below.
        allApps = AppRepository.getAllApps(this);
        initialChosenApps = AppRepository.getAppPerformances(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            CommonHelpers.logError(TAG, e);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_chooser_title);

        // create list of AppSlots and build array of IDs of all "empty slots"
        chosenApps = new AppEntry[APPS_AMOUNT];
        slots = new AppSlot[APPS_AMOUNT];
        int[] slotIds = {
                R.id.appEmpty1,
                R.id.appEmpty2,
                R.id.appEmpty3,
                R.id.appEmpty4,
                R.id.appEmpty5,
                R.id.appEmpty6
        };
        // idx counts non-null initial apps whether or not their position is in range; slots from
        // idx upward become empty slots.
        int idx = 0;
        // create slots, filling them by default with empty slots where no default apps are present
        for (AppEntry app : initialChosenApps) {
            if (app == null) {
                continue;
            }
            // Positions outside 0..5 get no slot and no chosenApps entry.
            if (app.position >= 0 && app.position < chosenApps.length) {
                chosenApps[app.position] = app;
                slots[app.position] = new AppSlot(app, slotIds[idx]);
            }
            ++idx;
        }

        // Example: three non-null initial apps leave idx at 3, so slots 3, 4 and 5 get empty views
        // with ids appEmpty4 to appEmpty6.
        for (int i = idx; i < APPS_AMOUNT; i++) {
            slots[i] = new AppSlot(slotIds[i]);
        }

        scrollView = findViewById(R.id.app_chooser_scrollview);

        appGrid = findViewById(R.id.glApp_chooser);


        appGrid.setColumnCount(NUMBER_OF_COLUMNS_IN_CHOOSER_GRID);
        // Integer division: 10 apps give (10 + 1) / 4 = 2 rows.
        int numberOfRows = ((allApps.size() + 1) / NUMBER_OF_COLUMNS_IN_CHOOSER_GRID);
        appGrid.setRowCount(numberOfRows);
        // posted, since the grid has no width before it is laid out
        appGrid.post(new AppChooserRefreshTask(this));


        // Initialize temp slot
        new AppSlot(R.id.tempViewAnimation).rootLayout.setVisibility(View.GONE);

        // The copy is CHOSEN so the long-press path can run through it. A view keeps one touch
        // listener, so the listener set below replaces the one the constructor installed.
        tempSlot = new AppSlot(R.id.tempView);
        tempSlot.state = SlotState.CHOSEN;
        tempSlot.rootLayout.setVisibility(View.GONE);
        tempSlot.rootLayout.setOnTouchListener(new AppChooserTouchListener(this));
        hoverSlotIndex = -1;




        Button requestMoreApps = findViewById(R.id.btRequestMoreApps);
        requestMoreApps.setOnClickListener(new RequestMoreAppsListener(this));

        Button testPerformance = findViewById(R.id.testPerformance);
        testPerformance.setOnClickListener(new TestAppPerformanceListener(this));

        rootView = findViewById(R.id.activity_app_chooser);


        // Show the monster hint once the manager is ready, if appropriate
        MonsterView appManager = MonsterView.getInstance();
        // Runs when the monster view is ready; the hint is posted 2 s later, and only while the
        // preference flag is still false.
        appManager.readyListener = new OnDoneListener() {

            @Override
            public void onDone() {
                // if user started chooser activity for first time, let monster hint appear
                if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_app_chooser", false)) {
                    handler.postDelayed(hintRunnable,2000);

                }


            }

        };
        // If the monster view is already attached, the listener runs at once instead of waiting.
        if (appManager.attached) {
            OnDoneListener readyListener = appManager.readyListener;
            if (readyListener != null) {
                readyListener.onDone();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // Changes back button behavior
        // Back goes through finishWithResult so the choice is saved and a result is set; returning
        // true skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Show the monster hint once the manager is ready, if appropriate
        MonsterView appManager = MonsterView.getInstance();
        // Replaces the ready listener set in onCreate with the tip dialog and runs it right away
        // when the monster view is attached.
        appManager.readyListener = new AppChooserTipDialog(this);
        if (appManager.attached) {
            OnDoneListener readyListener = appManager.readyListener;
            if (readyListener != null) {
                readyListener.onDone();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView is assigned in onCreate and is the view the monster is attached to.
        if (rootView != null) {
            bindManager();
        }
    }

    /**
     * Attaches the shared monster view to this screen and registers this activity as its
     * refreshListener, the route to onRefresh.
     */
    public void bindManager() {
        appManager = MonsterView.getInstance();
        appManager.attachTo(rootView);
        appManager.refreshListener = this;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending hint so it does not run after stop.
        if (handler != null) {
            handler.removeCallbacks(hintRunnable);
        }
        // checks if monster is visible
        if (appManager != null && appManager.badgeView != null && appManager.badgeView.getVisibility() == View.VISIBLE) {
            appManager.hideBadge(); // hides the monster view
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishWithResult(false);
        return true;
    }

    /**
     * Constructs set with selected apps, stores the chosen apps and finishes with a result
     * @param requestingMoreApps: indicate whether more apps are requested
     */
    public final void finishWithResult(boolean requestingMoreApps) {
        Intent resultIntent = new Intent();
        // Cleared so apps from an earlier call are not counted.
        selectedApps.clear(); // assures that old results are deleted
        // gathers all chosen apps from slots into the selectedApps set
        for (AppSlot slot : slots) {
            if (slot != null && slot.app != null) {
                selectedApps.add(slot.app);
            }
        }
        // save all chosen apps
        AppChoiceCache.saveResults(chosenApps);

        if (requestingMoreApps) {
            this.setResult(RESULT_REQUEST_MORE_APPS, resultIntent);
        } else if (initialChosenApps.containsAll(selectedApps)) {
            this.setResult(RESULT_CANCEL, resultIntent);
        } else {
            this.setResult(RESULT_MODIFIED, resultIntent);
        }
        finish();
    }



    /**
     * Adds a grid cell for a chooseable app. Width is a quarter of the grid's current width, so
     * the grid must already be laid out. Example: an 800 px grid gives cells 200 px wide, 15 dp
     * taller than wide, with a 15 dp top margin.
     */
    public final void addAppView(final AppEntry app) {
        AppSlot slot = new AppSlot(app);

        appGrid.addView(slot.rootLayout);

        // addView without params gives the child GridLayout params, so this cast holds.
        GridLayout.LayoutParams params = (GridLayout.LayoutParams)slot.rootLayout.getLayoutParams();


        params.width = appGrid.getWidth() / NUMBER_OF_COLUMNS_IN_CHOOSER_GRID;
        params.height = params.width + AppUtils.dpToPixels(this, 15); // slot is a bit taller than wide
        params.topMargin = AppUtils.dpToPixels(this, 15);

        slot.rootLayout.setLayoutParams(params);
        slot.rootLayout.invalidate();


    }


    /**
     * Tests a raw screen point against the view's on-screen bounds, edges included. Example: a
     * view at (100, 200) sized 50 x 60 contains x 100..150 and y 200..260.
     */
    public final boolean isPointInView(View view, float rawX, float rawY) {
        int viewCornersX[] = AppUtils.getLocationOnScreen(view);


        return (rawX >= viewCornersX[0] && rawX <= viewCornersX[0] + view.getWidth()) && (rawY >= viewCornersX[1] && rawY <= viewCornersX[1] + view.getHeight());
    }

    /**
     * Called when a touch ends as a short tap; with its empty body, a tap changes nothing.
     */
    public final void onDragCancelled() {
    }

    /**
     * One app cell: either a grid item inflated here or an existing slot view found by id. Its
     * state decides how its touch listener treats a drag.
     */
    public class AppSlot {
        public TextView nameView;
        public ImageView logoView;
        public ImageView logoBackgroundView;
        /**
         * 5 dp around an empty slot's outline, 0 when an app is shown.
         */
        public int logoPadding = 0;
        public SlotState state = SlotState.EMPTY;
        public LinearLayout rootLayout;
        public AppEntry app;
        public LayoutInflater inflater;

        // Grid slot in the app chooser grid
        public AppSlot(AppEntry app) {
            // Inflated with no parent; addAppView attaches the view to the grid.
            this.state = SlotState.CHOOSEABLE;
            this.app = app;
            inflater = LayoutInflater.from(AppChooserActivity.this);

            rootLayout = (LinearLayout) inflater.inflate(R.layout.activity_app_chooser_single_app, null);
            bindApp(app);
            setupTouchListener();
        }

        // For the empty slot
        public AppSlot(int id) {
            // app is still null here, so bindApp also sets state to EMPTY and draws the outline.
            state = SlotState.EMPTY;
            rootLayout = findViewById(id);
            bindApp(app);
            setupTouchListener();
        }

        // Slot holding an already chosen app
        public AppSlot(AppEntry app, int id) {
            this.state = SlotState.CHOSEN;
            this.app = app;
            rootLayout = findViewById(id);
            bindApp(app);
            nameView.setVisibility(View.GONE);
            setupTouchListener();

        }

        /**
         * Looks up the child views on every call, then redraws them. A null app switches state to
         * EMPTY, which callers must undo if the slot still has to react to touches. A non-null app
         * keeps the current state and leaves the name label's visibility alone.
         */
        public final void bindApp(AppEntry app) {
            nameView = rootLayout.findViewById(R.id.tvName);
            logoView = rootLayout.findViewById(R.id.ivAppLogo);
            logoBackgroundView = rootLayout.findViewById(R.id.ivAppLogoBackground);
            if (app == null) {
                state = SlotState.EMPTY;
                nameView.setVisibility(View.GONE);

                logoView.setImageResource(0);
                logoBackgroundView.setImageResource(R.drawable.circle_transparent_white_border);
                logoPadding = AppUtils.dpToPixels(AppChooserActivity.this, 5);
            } else {
                nameView.setText(app.info.name);
                logoView.setImageResource(ResourceIdCache.getResourceId(app.info.getIconName(), Drawable.class, AppChooserActivity.this));
                logoBackgroundView.setImageResource(R.drawable.button_app_not_chosen);
                logoPadding = 0;
            }
            if (app != null && !app.isDefault) {
                nameView.setText(app.info.name);
            }
            CommonHelpers.setPaddingCompat(logoBackgroundView, logoPadding, logoPadding, logoPadding, logoPadding);

        }

        /**
         * Changes only state and app, not the views, so callers pair it with bindApp.
         */
        public final void chooseApp(AppEntry app) {
            state = SlotState.CHOSEN;
            this.app = app;
        }

        public final void setupTouchListener() {
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, MotionEvent event) {

                    // Returning false for an empty slot at finger down means the view gets no more
                    // events from that gesture.
                    if (state == SlotState.EMPTY) {
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // A slot without an app does not start a drag.
                            if (app == null) {
                                return false;
                            }
                            isDragging = false;
                            touchDownTime = System.currentTimeMillis();
                            touchElapsedMs = 0;
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();

                            // Saved so a grid app can animate back after a failed drop.
                            originalSlotPos = AppUtils.getLocationOnScreen(view);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentRawX = event.getRawX();
                            currentRawY = event.getRawY();
                            touchElapsedMs = System.currentTimeMillis() - touchDownTime;
                            // A drag starts only after 250 ms with the finger still inside the
                            // slot, which makes it a long press.
                            if (!isDragging && isPointInView(view, currentRawX, currentRawY) && touchElapsedMs > 250) {
                                // long press: start dragging a copy of this slot
                                hoverSlotIndex = -1;
                                // Scrolling is turned off so the scroll view does not take the
                                // move events; it is turned back on at finger up.
                                scrollView.setEnableScrolling(false);
                                isDragging = true;
                                tempSlot.rootLayout.setVisibility(View.VISIBLE);

                                outer().tempSlot.bindApp(app);
                                outer().tempSlot.chooseApp(app);
                                // The copy takes this slot's size.
                                tempSlot.rootLayout.getLayoutParams().width = rootLayout.getWidth();
                                tempSlot.rootLayout.getLayoutParams().height = rootLayout.getHeight();

                                // Fake a touch down over the cloned temp view.
                                MotionEvent fakeDown = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                        outer().currentRawX - (rootLayout.getWidth() / 2),
                                        outer().currentRawY - (rootLayout.getHeight() / 2),
                                        0);
                                // Coordinates are the finger position shifted up and left by half
                                // the slot's size. Example: a finger at (500, 900) over a 200 x
                                // 260 slot gives (400, 770).
                                tempSlot.rootLayout.dispatchTouchEvent(fakeDown);

                                // A grid app hides its cell, and INVISIBLE keeps the cell's space
                                // so the grid does not reflow.
                                if (state == SlotState.CHOOSEABLE) {
                                    rootLayout.setVisibility(View.INVISIBLE);
                                } else if (state == SlotState.CHOSEN) {
                                    // A chosen app is lifted out of its slot: the first slot whose
                                    // bounds contain the finger becomes dropSlotIndex.
                                    for (int i = 0; i < slots.length; ++i) {
                                        if (isPointInView(slots[i].rootLayout, currentRawX, currentRawY)) {
                                            dropSlotIndex = i;
                                            break;
                                        }
                                    }
                                    app = null;
                                    bindApp(null);
                                    // bindApp(null) set state to EMPTY; setting it back to CHOSEN
                                    // stops the check at the top from dropping the rest of this
                                    // gesture.
                                    state = SlotState.CHOSEN;
                                    // Frees the position so the app can be dropped back into it or
                                    // somewhere else.
                                    chosenApps[dropSlotIndex] = null;
                                }
                                break;

                            } else if (isDragging) {
                                // While dragging, move the temp view with the finger and track the slot under it

                                tempSlot.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);

                                // Fake a touch down over the cloned temp view at the new position.
                                MotionEvent fakeMove = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                        outer().currentRawX - (rootLayout.getWidth() / 2),
                                        outer().currentRawY - (rootLayout.getHeight() / 2),
                                        0);

                                // Moves the copy to the new finger point, offset as at drag start.
                                tempSlot.rootLayout.dispatchTouchEvent(fakeMove);


                                // The last slot under the finger wins, and leaving the hovered
                                // slot resets hoverSlotIndex to -1.
                                for (int i = 0; i < slots.length; ++i) {
                                    if (slots[i] != null && isPointInView(slots[i].rootLayout, currentRawX, currentRawY)) {
                                        hoverSlotIndex = i;
                                        continue;
                                    }
                                    if (hoverSlotIndex == i) {
                                        hoverSlotIndex = -1;
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            currentRawX = event.getRawX();
                            currentRawY = event.getRawY();
                            touchElapsedMs = System.currentTimeMillis() - touchDownTime;

                            if (// short tap without moving the finger
                                    isPointInView(view, currentRawX, currentRawY)
                                            && Math.abs(currentRawX - downRawX) < 100
                                            && Math.abs(currentRawY - downRawY) < 100
                                            && touchElapsedMs < 250) {
                                onDragCancelled();
                            } else if (// finger went up while dragging
                            isDragging) {
                                // A drop lands only on a hovered slot whose chosenApps entry is
                                // free, and only while swapLocked is false; any other release
                                // takes the else branch.
                                if ((hoverSlotIndex != -1) && chosenApps[hoverSlotIndex] == null && !swapLocked) {
                                    // drop the app into the free slot under the finger
                                    chosenApps[hoverSlotIndex] = (tempSlot.app);
                                    slots[hoverSlotIndex].bindApp(tempSlot.app);

                                    slots[hoverSlotIndex].chooseApp(tempSlot.app);
                                    tempSlot.rootLayout.setVisibility(View.GONE);
                                    // bindApp(null) sets the copy's state to EMPTY;
                                    // chooseApp(null) below sets it back to CHOSEN.
                                    tempSlot.bindApp(null);
                                    if (state == SlotState.CHOOSEABLE) {
                                        // The grid cell is removed, so this AppSlot no longer has
                                        // a view in the grid.
                                        outer().appGrid.removeView(rootLayout);
                                        state = SlotState.CHOSEN;
                                    } else if (state == SlotState.CHOSEN) {
                                        AppChooserActivity outer = outer();
                                        if (outer.chosenApps[hoverSlotIndex] != app && outer.chosenApps[hoverSlotIndex] == null) {
                                            app = null;
                                        }
                                    }

                                    tempSlot.chooseApp(null);
                                } else {
                                    // no free slot under the finger: animate the app back
                                    final PositionAnimator animator = new PositionAnimator(AppChooserActivity.this);
                                    // Only a grid app reaches this branch with a state other than
                                    // CHOSEN. The copy flies back to originalSlotPos, and the
                                    // hidden cell shows again when it lands.
                                    if (state != SlotState.CHOSEN) {
                                        animator.animatePosition(tempSlot.rootLayout, originalSlotPos[0], originalSlotPos[1], 0, 100, new OnFinishListener() {
                                            @Override
                                            public void onFinished() {
                                                rootLayout.setVisibility(View.VISIBLE);
                                                tempSlot.rootLayout.setVisibility(View.GONE);
                                            }
                                        }, new AccelerateInterpolator());
                                    } else {

                                        // An app taken out of a chosen slot goes back to the grid.
                                        // The copy flies to the cell after the last grid child,
                                        // then addAppView appends a new cell. This runs only when
                                        // the grid has at least one child.
                                        int childCount = outer().appGrid.getChildCount();
                                        if (childCount > 0) {
                                            View lastChild = appGrid.getChildAt(childCount - 1);
                                            int[] lastChildPos = AppUtils.getLocationOnScreen(lastChild);
                                            AppChooserActivity outer = outer();
                                            outer.tempSlot.rootLayout.getLayoutParams().width = lastChild.getLayoutParams().width;
                                            outer.tempSlot.rootLayout.getLayoutParams().height = lastChild.getLayoutParams().height;

                                            // whether the last child ends a row of the grid
                                            boolean fit = (childCount % appGrid.getColumnCount()) == 0;

                                            // With 4 columns, 8 children make fit true, so the
                                            // target is three cell widths left of the last child
                                            // and one cell height lower, the start of the next
                                            // row. 7 children give one cell width to the right in
                                            // the same row. Both targets are raised by 20 dp.
                                            int howMuchUp = fit ? -1 * (lastChild.getLayoutParams().width * 3) : lastChild.getLayoutParams().width;
                                            int howMuchToTop = (fit ? lastChild.getLayoutParams().height : 0) - AppUtils.dpToPixels(AppChooserActivity.this, 20);


                                            animator.animatePosition(tempSlot.rootLayout, lastChildPos[0] + howMuchUp, lastChildPos[1] + howMuchToTop, 0, 100, new OnFinishListener() {
                                                @Override
                                                public void onFinished() {
                                                    // The app gets a fresh grid cell, and this chosen
                                                    // slot keeps no app.
                                                    addAppView(tempSlot.app);
                                                    tempSlot.rootLayout.setVisibility(View.GONE);
                                                    tempSlot.bindApp(null);
                                                    tempSlot.chooseApp(null);
                                                    app = null;
                                                }
                                            }, new AccelerateInterpolator());

                                        }
                                    }
                                }
                            }
                            // Runs on every finger up, whether tap, drop or return. It restores
                            // the name background, scrolling, the drag flag and both slot indexes.
                            tempSlot.nameView.setBackgroundResource(0);
                            scrollView.setEnableScrolling(true);
                            isDragging = false;
                            hoverSlotIndex = -1;
                            dropSlotIndex = -1;
                            break;
                    }
                    // Every event for a non-empty slot is consumed.
                    return true;
                }
            });

        }

        /**
         * The enclosing activity, the same object the unqualified fields in the listener refer to.
         */
        private AppChooserActivity outer() {
            return AppChooserActivity.this;
        }
    }

    /**
     * CHOOSEABLE is an app cell in the grid, CHOSEN an app in a chosen slot or the temp copy, and
     * EMPTY a free slot, which ignores touches.
     */
    public enum SlotState {

        CHOOSEABLE, CHOSEN, EMPTY;
    }
}
