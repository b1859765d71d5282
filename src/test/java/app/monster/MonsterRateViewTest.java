package app.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cache.SpeedTestDaoImpl;
import app.map.support.AppPreferences;
import app.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

@RunWith(RobolectricTestRunner.class)
public class MonsterRateViewTest {

    static final long DAY = 86400000L;
    MainActivity activity;
    SimpleMonsterDialog dialog;

    @Before
    public void start() {
        MonsterView.instance = null;
        SimpleMonsterDialog.instance = null;
        AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_welcome");
        AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_run_speedtest");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        dialog = SimpleMonsterDialog.getInstance();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    boolean promptAfterTest(SpeedTestDaoImpl dao, long time) {
        SpeedTestResult result = new SpeedTestResult();
        result.time = time;
        result.id = (int) dao.insertionAdapter.insertAndReturnId(result);
        activity.onItemSelected(result);
        idle();
        return dialog.isVisible() && activity.getString(R.string.monster_rate_title).equals(dialog.title);
    }

    @Test
    public void promptNeedsFiveTestsFirstThreeDaysOldAndSevenDaysSinceAsked() {
        SpeedTestDaoImpl dao = (SpeedTestDaoImpl) SpeedTestDatabase.getInstance(activity).speedTestDao();
        long now = System.currentTimeMillis();
        SharedPreferences prefs = AppPreferences.getInstance().getPreferences();
        SupportSQLiteDatabase db = dao.database.getOpenHelper().getWritableDatabase();
        for (int i = 0; i < 3; i++) promptAfterTest(dao, now - 4 * DAY);
        assertFalse(promptAfterTest(dao, now)); // four tests
        db.execSQL("UPDATE speed_test SET time = ?", new Object[]{now - 2 * DAY});
        assertFalse(promptAfterTest(dao, now)); // five, but the first is two days old
        db.execSQL("UPDATE speed_test SET time = ?", new Object[]{now - 4 * DAY});
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", now - 6 * DAY).commit();
        assertFalse(promptAfterTest(dao, now)); // asked six days ago
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", now - 7 * DAY).commit();
        assertTrue(promptAfterTest(dao, now));
        assertTrue(prefs.getLong("pref_monster_dialog_rate_asked_time", 0) >= now);
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        activity.showRateDialog();
        idle();
        assertFalse(dialog.primaryButton.isEnabled());
        activity.rateHelper.stars[4].performClick();
        dialog.primaryButton.performClick(); // rate
        idle();
        dialog.primaryButton.performClick(); // yes, to the store
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false));
    }

    @Test
    public void fewerStarsOpenTheFeedbackScreenWithTheRating() {
        activity.showRateDialog();
        idle();
        activity.rateHelper.stars[2].performClick();
        dialog.primaryButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("RATING_VALUE", 0));
        assertFalse(dialog.isVisible());
    }
}
