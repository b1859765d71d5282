/*
 * Base activity that draws a snowfall overlay over its content while holiday mode is on and the
 * date falls from 18 December through 7 January. Each resume checks the preference and the date
 * again. onDestroy and the hide path end every flake's animators and remove each flake's image
 * from the container. The SnowManager is created after the first layout and kept, so later shows
 * call start on the same manager.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Calendar;

import ui.snow.SnowHost;
import ui.snow.SnowManager;
import ui.snow.Snowflake;
import app.map.support.AppPreferences;
import androidx.appcompat.app.AppCompatActivity;

public class MonsterOverlayActivity extends AppCompatActivity implements SnowHost {

    public SnowManager overlay;

    public void hideOverlay() {
        removeOverlayViews();
    }

    /**
     * A repeat count of zero before end() keeps a repeating animator from starting again. Clearing
     * the list afterwards makes a second call a no-op. The overlay itself is not nulled.
     */
    public void removeOverlayViews() {
        if (overlay != null) {
            for (Snowflake snowflake : overlay.flakes) {
                for (ValueAnimator animator : snowflake.animators) {
                    animator.setRepeatCount(0);
                    animator.end();
                }
                overlay.container.removeView(snowflake.imageView);
            }
            overlay.flakes.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeOverlayViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOverlay();
    }

    public void refreshOverlay() {
        if (AppPreferences.getInstance().isHolidaysMode()) {
            showOverlayIfSeason();
        } else {
            hideOverlay();
        }
    }

    public void showOverlay() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        if (contentView != null) {
            if (overlay == null) {
                // Wait for the first layout so the content view has its size
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first means the manager is built on this layout
                        // pass only, not on every later one.
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        overlay = new SnowManager((ViewGroup) contentView, 100, true);
                        overlay.start();
                    }
                });
            } else {
                overlay.start();
            }
        }
    }

    public void showOverlayIfSeason() {
        Calendar currentCalendar = Calendar.getInstance();
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based, so the constants are compared. For example, 20 December
        // and 3 January show the overlay, while 17 December and 8 January hide it.
        boolean isDecember = (currentMonth == Calendar.DECEMBER) && (currentDate >= 18);
        boolean isJanuary = (currentMonth == Calendar.JANUARY) && (currentDate <= 7);

        if (isDecember || isJanuary) {
            showOverlay();
        } else {
            hideOverlay();
        }
    }
}
