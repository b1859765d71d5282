/*
 * Runs once the speed test card is laid out: stores its width and height on the fragment, places
 * the card at Y equal to its height and the header and app list at X equal to its width, hides
 * navigation, positions the intro circles and schedules navigation to return.
 */
package app.map.ui;

import android.view.ViewTreeObserver;

import app.map.support.AppPreferences;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SpeedtestFragment fragment;

    public LayoutReadyListener(SpeedtestFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        int introDelay;
        // Removing itself first keeps later layout passes from redoing this setup.
        fragment.speedTestCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.screenWidth = fragment.speedTestCard.getWidth();
        fragment.screenHeight = fragment.speedTestCard.getHeight();
        fragment.speedTestCard.setY(fragment.screenHeight);
        fragment.headerLayout.setX(fragment.screenWidth);
        fragment.appRecyclerView.setX(fragment.screenWidth);
        // wait longer while the welcome dialog has not been shown yet
        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false)) {
            introDelay = 2000;
        } else {
            introDelay = 0;
        }
        fragment.setNavigationVisible(false);
        fragment.positionIntroCircles();
        // Navigation returns after 1700 ms, or 3700 ms while the welcome preference is still
        // false.
        fragment.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpeedtestFragment.setNavigationVisibleFor(fragment, true);
            }
        }, introDelay + 1700);
    }
}
