package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.AppChoiceCache;
import app.model.repository.AppEntry;
import app.model.repository.AppRepository;
import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class AppChooserActivityTest {

    /** The cache's database handle is static and outlives Robolectric's per-test app data. */
    @Before
    public void forgetCache() {
        AppChoiceCache.instance = null;
        AppChoiceCache.database = null;
    }

    @Test
    public void dragsGridAppIntoFreeSlotAndSavesOnBack() throws InterruptedException {
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View netflix = chooser.appGrid.getChildAt(0);
        int[] from = center(netflix);
        int[] to = center(chooser.slots[3].rootLayout);
        touch(netflix, MotionEvent.ACTION_DOWN, from);
        Thread.sleep(300); // the long press is timed with System.currentTimeMillis
        touch(netflix, MotionEvent.ACTION_MOVE, from);
        touch(netflix, MotionEvent.ACTION_MOVE, to);
        touch(netflix, MotionEvent.ACTION_UP, to);
        View youtube = chooser.slots[0].rootLayout;
        int[] out = center(chooser.findViewById(R.id.btRequestMoreApps));
        touch(youtube, MotionEvent.ACTION_DOWN, center(youtube));
        Thread.sleep(300);
        touch(youtube, MotionEvent.ACTION_MOVE, center(youtube));
        touch(youtube, MotionEvent.ACTION_MOVE, out);
        touch(youtube, MotionEvent.ACTION_UP, out);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(AppChooserActivity.RESULT_MODIFIED, shadowOf(chooser).getResultCode());
        assertEquals(7, chooser.appGrid.getChildCount()); // Netflix left the grid, Youtube came back
        StringBuilder saved = new StringBuilder();
        for (AppEntry app : AppRepository.getAppPerformances(RuntimeEnvironment.getApplication())) {
            saved.append(app.info.name).append(' ');
        }
        assertEquals("Facebook WhatsApp Netflix ", saved.toString());
    }

    @Test
    public void backWithoutChangeReportsUnchanged() {
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        chooser.onSupportNavigateUp();
        assertEquals(AppChooserActivity.RESULT_CANCEL, shadowOf(chooser).getResultCode());
    }

    @Test
    public void testPerformanceStartsNowAndMoreAppsOpensFeedback() {
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        chooser.findViewById(R.id.btRequestMoreApps).performClick();
        assertEquals("REQUEST_MORE_APPS", shadowOf(chooser).getNextStartedActivity().getStringExtra("REQUEST_MORE_APPS"));
        chooser.findViewById(R.id.testPerformance).performClick();
        assertEquals(AppChooserActivity.RESULT_REQUEST_MORE_APPS, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }

    static int[] center(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return new int[]{xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2};
    }

    static void touch(View v, int action, int[] xy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xy[0], xy[1], 0));
    }
}
