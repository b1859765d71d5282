package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.AppChoiceCache;
import app.data.performance.PerformanceLevel;
import app.map.support.AppPreferences;
import app.model.SpeedTestResult;
import app.monster.MonsterView;
import app.map.ui.HistoryFragmentTest;
import app.monster.SimpleMonsterDialog;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppPerformanceActivityTest {

    /** These singletons outlive Robolectric's per-test app data and views: each test starts without them. */
    @Before
    public void forgetSingletons() {
        SpeedTestDatabase.instance = null;
        AppChoiceCache.instance = null;
        AppChoiceCache.database = null;
        MonsterView.instance = null;
        SimpleMonsterDialog.instance = null;
    }

    @Test
    public void ratesLatestResultAgainstEachAppsThresholds() {
        store(1000, 1000, 500);
        store(10000, 600, 40); // latest; the chosen apps are Youtube (video), Facebook, WhatsApp (messaging)
        AppPerformanceActivity screen = start(0);
        assertEquals("VERY_GOOD OK AWESOME 25.0", levels(screen));
        assertEquals(PerformanceLevel.OK, screen.cardFragments.get(0).performanceView.getPerformance());
        screen.pager.setCurrentItem(2);
        assertEquals("AWESOME VERY_GOOD AWESOME 2.0", levels(screen));
    }

    @Test
    public void joiningFromGradeDialogShowsGradeButtonThatOpensGrading() {
        store(1000, 1000, 500);
        store(10000, 600, 40);
        AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_app_performance");
        MonsterView.getInstance().attached = true; // as the main screen leaves the mascot
        AppPerformanceActivity screen = start(1);
        screen.onRefresh(); // the mascot's tap
        assertTrue(screen.gradeExperienceDialog.isVisible());
        screen.gradeExperienceDialog.primaryButton.performClick(); // join
        View grade = screen.gradeExperienceDialog.anchorView; // the next tip points at the page's grade button
        assertEquals(View.VISIBLE, grade.getVisibility());
        grade.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GradeAppExperienceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_item_nr", -1));
    }

    static String levels(AppPerformanceActivity s) {
        return s.downloadText.getPerformance() + " " + s.uploadText.getPerformance() + " " + s.pingText.getPerformance()
                + " " + s.downloadGauge.getMaxValue();
    }

    static AppPerformanceActivity start(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity.class).putExtra("extra_item_nr", page);
        AppPerformanceActivity screen = Robolectric.buildActivity(AppPerformanceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Stores a result older than the History tab's default month, which other screens' tests leave alone. */
    public static void store(long download, long upload, long ping) {
        SpeedTestResult r = new SpeedTestResult();
        r.time = System.currentTimeMillis() - 40 * 86400000L;
        r.downloadSpeed = download;
        r.uploadSpeed = upload;
        r.ping = ping;
        HistoryFragmentTest.dao().insertionAdapter.insert(r);
    }
}
