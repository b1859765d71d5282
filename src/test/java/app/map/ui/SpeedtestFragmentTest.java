package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.map.support.AppPreferences;
import app.model.SpeedTestResult;
import app.monster.SimpleMonsterDialog;
import app.sdk.Host;
import app.sdk.PassedKeyCheck;
import com.raltatia.datacollection.internal.SpeedTestService;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import speedtest.ui.adapter.HistoryAdapter;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedtestFragmentTest {

    @Before
    public void setUp() {
        SpeedTestDatabase.instance = null;
        SimpleMonsterDialog.instance = null;
        AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_welcome");
    }

    @Test
    public void startRunsTheTestThroughTheServiceIntoHistoryThenStartAgainAndClose() throws Exception {
        StubServer server = StubServer.start(0);
        PassedKeyCheck.store(server.url());
        Host.bind(SpeedTestService.class);
        MainActivity main = MapAndStatsFragmentTest.start(MainActivity.class).get();
        SpeedtestFragment tab = main.speedTestFragment;
        HistoryAdapter history = main.historyFragment.historyAdapter;

        tab.startTestButton.performClick();
        runUntil(() -> history.getItemCount() == 1);
        SpeedTestResult stored = HistoryFragmentTest.dao().getLastResult();
        assertTrue(stored.downloadSpeed > 0 && stored.uploadSpeed > 0);
        assertEquals(stored.id, history.items.get(0).result.id);
        assertEquals(stored.ping, tab.pingCircle.mRawValue, 0);
        assertTrue(tab.downloadCircle.mRawValue > 0 && tab.uploadCircle.mRawValue > 0);
        assertEquals(main.getString(R.string.speed_test_results), main.getSupportActionBar().getTitle());
        assertEquals(0, tab.speedTestCard.getTranslationY(), 0);
        assertEquals(stored.downloadSpeed, tab.appListAdapter.latestResult.downloadSpeed);
        tab.appRecyclerView.getChildAt(0).findViewById(R.id.background).performClick();
        assertEquals(AppPerformanceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(tab.startTestAgainButton.isEnabled());
        tab.startTestAgainButton.performClick();
        runUntil(() -> history.getItemCount() == 2);

        assertTrue(tab.closeCardButton.isEnabled());
        tab.closeCardButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, tab.startTestButton.getVisibility());
        server.stop();
    }

    @Test
    public void aTestThatFailsBecauseTheServerIsDownReturnsTheScreenToStart() throws Exception {
        StubServer gone = StubServer.start(0);
        gone.stop();
        PassedKeyCheck.store(gone.url());
        Host.bind(SpeedTestService.class);
        MainActivity main = MapAndStatsFragmentTest.start(MainActivity.class).get();
        SpeedtestFragment tab = main.speedTestFragment;

        tab.startTestButton.performClick();
        runUntil(() -> tab.startTestButton.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        assertEquals(0, tab.progressBar.getAlpha(), 0);
    }

    @Test
    public void dataUsageTipComesBeforeTheSixthTestInAnHourOnMobile() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 5; i++) {
            HistoryFragmentTest.store(now - i * 11 * 60000L, "Mobile", 1000);
        }
        SpeedtestFragment tab = MapAndStatsFragmentTest.start(MainActivity.class).get().speedTestFragment;
        tab.startTestButton.performClick();
        SimpleMonsterDialog tip = SimpleMonsterDialog.getInstance();
        assertTrue(tip.isVisible());
        assertEquals(tab.getString(R.string.data_usage_title), tip.title);
        assertTrue(tab.isFirstRun);

        ((CheckBox) tip.extensionViews.get(0).findViewById(R.id.cbDontShowAgain)).setChecked(true);
        tip.primaryButton.performClick();
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_data_usage", false));
        tab.startTestButton.performClick();
        assertFalse(tab.isFirstRun);
    }

    @Test
    public void noDataUsageTipWhenTheFifthTestIsOverAnHourOld() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 5; i++) {
            HistoryFragmentTest.store(now - i * 12 * 60000L - 1000, "Mobile", 1000);
        }
        SpeedtestFragment tab = MapAndStatsFragmentTest.start(MainActivity.class).get().speedTestFragment;
        tab.startTestButton.performClick();
        assertFalse(SimpleMonsterDialog.getInstance().isVisible());
        assertFalse(tab.isFirstRun);
    }

    /** Lets the main looper run in steps of 100 ms while the test's threads work, until the condition holds. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
