package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.SpeedTestDaoImpl;
import app.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Before
    public void forgetDatabase() {
        SpeedTestDatabase.instance = null;
    }

    @Test
    public void swipeDeletesTheTestAndTheHeaderCountsWhatIsLeft() throws Exception {
        long now = System.currentTimeMillis();
        store(now - 60000, "Home", 20000);
        store(now - 120000, "Mobile", 4000);
        MainActivity main = MapAndStatsFragmentTest.start(MainActivity.class).get();
        main.selectTab(2);
        MapAndStatsFragmentTest.settle();
        HistoryFragment tab = main.historyFragment;
        assertEquals("2 results | 30 MB of data used", tab.listHeader.getText().toString());

        swipeToStart(tab.historyList, tab.historyList.getChildAt(0));
        assertEquals(1, dao().getTestCount());
        assertEquals("Mobile", dao().getLastResult().name);
        assertEquals(1, tab.historyAdapter.getItemCount());
        assertEquals("1 results | 5 MB of data used", tab.listHeader.getText().toString());
        assertEquals("1", MapAndStatsFragmentTest.text(main.mapFragment, R.id.tvTopStatsTestsValue));
    }

    @Test
    public void periodSliderStartsTheDayAtLocalMidnightAndRowTapOpensDetails() throws Exception {
        ZoneId zone = ZoneId.of("Asia/Kolkata");
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        store(midnight + 1000, "today", 1000);
        store(midnight - 1000, "yesterday", 1000);
        store(midnight - 8 * 86400000L, "last week", 1000);
        store(midnight - 40 * 86400000L, "last month", 1000);
        HistoryFragment tab = MapAndStatsFragmentTest.start(MainActivity.class).get().historyFragment;
        View slider = tab.getView().findViewById(R.id.timeSlider);
        int[] expected = {3, 2, 1, 2, 3, 4};
        int[] keys = {0, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != 0) {
                slider.onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
                MapAndStatsFragmentTest.settle();
            }
            assertEquals(expected[i], tab.historyAdapter.getItemCount());
        }

        tab.historyList.getChildAt(0).performClick();
        Intent details = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(TestDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(dao().getResultsSince(midnight).get(0).id, details.getIntExtra("SPEEDTEST_ID", -1));
    }

    /** A finger drags the row towards the start edge and lets go; ItemTouchHelper animates it out. */
    static void swipeToStart(RecyclerView list, View row) throws InterruptedException {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MapAndStatsFragmentTest.settle();
    }

    public static SpeedTestDaoImpl dao() {
        return (SpeedTestDaoImpl) SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao();
    }

    public static SpeedTestResult store(long time, String name, long download) {
        SpeedTestResult r = new SpeedTestResult();
        r.time = time;
        r.name = name;
        r.downloadSpeed = download;
        r.id = (int) dao().insertionAdapter.insertAndReturnId(r);
        return r;
    }
}
