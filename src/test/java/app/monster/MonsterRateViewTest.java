package app.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.map.support.AppPreferences;
import app.map.ui.HistoryFragmentTest;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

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
        MonsterViewTest.idle(2);
        dialog = SimpleMonsterDialog.getInstance();
    }

    boolean promptAfterTest(long time) {
        activity.onItemSelected(HistoryFragmentTest.store(time, null, 0));
        MonsterViewTest.idle(2);
        return dialog.isVisible() && activity.getString(R.string.monster_rate_title).equals(dialog.title);
    }

    @Test
    public void promptNeedsFiveTestsFirstThreeDaysOldAndSevenDaysSinceAsked() {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = AppPreferences.getInstance().getPreferences();
        SupportSQLiteDatabase db = HistoryFragmentTest.dao().database.getOpenHelper().getWritableDatabase();
        for (int i = 0; i < 3; i++) promptAfterTest(now - 4 * DAY);
        assertFalse(promptAfterTest(now)); // four tests
        db.execSQL("UPDATE speed_test SET time = ?", new Object[]{now - 2 * DAY});
        assertFalse(promptAfterTest(now)); // five, but the first is two days old
        db.execSQL("UPDATE speed_test SET time = ?", new Object[]{now - 4 * DAY});
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", now - 6 * DAY).commit();
        assertFalse(promptAfterTest(now)); // asked six days ago
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", now - 7 * DAY).commit();
        assertTrue(promptAfterTest(now));
        assertTrue(prefs.getLong("pref_monster_dialog_rate_asked_time", 0) >= now);
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        activity.showRateDialog();
        MonsterViewTest.idle(2);
        assertFalse(dialog.primaryButton.isEnabled());
        activity.rateHelper.stars[4].performClick();
        dialog.primaryButton.performClick(); // rate
        MonsterViewTest.idle(2);
        dialog.primaryButton.performClick(); // yes, to the store
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false));
    }

    @Test
    public void fewerStarsOpenTheFeedbackScreenWithTheRating() {
        activity.showRateDialog();
        MonsterViewTest.idle(2);
        activity.rateHelper.stars[2].performClick();
        dialog.primaryButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("RATING_VALUE", 0));
        assertFalse(dialog.isVisible());
    }
}
