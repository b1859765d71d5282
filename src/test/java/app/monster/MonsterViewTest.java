package app.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.map.support.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MonsterViewTest {

    MonsterView monster;
    SimpleMonsterDialog dialog;

    @Before
    public void reset() {
        MonsterView.instance = null;
        SimpleMonsterDialog.instance = null;
    }

    MainActivity start(boolean welcomeSeen) {
        if (welcomeSeen) AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_welcome");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3);
        monster = MonsterView.getInstance();
        dialog = SimpleMonsterDialog.getInstance();
        return activity;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        monster.monsterButton.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle(1);
    }

    void tap() {
        float x = monster.monsterLayout.getX() + monster.monsterSize / 2f, y = monster.monsterLayout.getY() + monster.monsterSize / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void welcomeDialogThenStartTipPointsAtStartButton() {
        MainActivity activity = start(false);
        assertTrue(monster.attached);
        assertEquals(activity.getString(R.string.monster_dialog_title_presentation), dialog.title);
        dialog.primaryButton.performClick();
        idle(1);
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false));
        assertEquals(activity.getString(R.string.monster_dialog_title_speedtest), dialog.title);
        assertSame(activity.speedTestFragment.startTestButton, dialog.anchorView);
        assertEquals(activity.speedTestFragment.startTestButton.getX(), dialog.anchorOverlay.getX(), 1f);
    }

    @Test
    public void aDialogFetchedBeforeTheMonsterIsAttachedStillShows() {
        SimpleMonsterDialog.getInstance();
        MainActivity activity = start(false);
        assertTrue(dialog.isVisible());
        assertEquals(activity.getString(R.string.monster_dialog_title_presentation), dialog.title);
    }

    @Test
    public void tabHintsAndTapTips() {
        MainActivity activity = start(true);
        activity.selectTab(1);
        idle(1);
        assertEquals(View.VISIBLE, monster.badgeView.getVisibility());
        tap();
        assertEquals(activity.getString(R.string.monster_dialog_title_map), dialog.title);
        dialog.primaryButton.performClick();
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_dashboard", false));
        idle(1);
        activity.selectTab(2);
        idle(1);
        tap();
        assertEquals(activity.getString(R.string.monster_dialog_historytab_title), dialog.title);
        dialog.primaryButton.performClick();
        idle(1);
        // speed tab while neither the start button nor the app list is up (mid test): general info
        activity.selectTab(0);
        idle(1);
        dialog.primaryButton.performClick(); // the start tip
        activity.speedTestFragment.startTestButton.setVisibility(View.GONE);
        activity.speedTestFragment.appRecyclerView.setAlpha(0.2f);
        idle(1);
        tap();
        assertTrue(dialog.isVisible());
        assertEquals(activity.getString(R.string.monster_dialog_title_presentation), dialog.title);
    }

    @Test
    public void dragSnapsToNearestEdgePointAndSavesIt() {
        start(true);
        float x = monster.points[5].x + monster.monsterSize / 2f, y = monster.points[5].y + monster.monsterSize / 2f;
        touch(MotionEvent.ACTION_DOWN, monster.monsterLayout.getX() + 10, monster.monsterLayout.getY() + 10);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 5, y + 5);
        touch(MotionEvent.ACTION_UP, x + 5, y + 5);
        assertEquals(5, AppPreferences.getInstance().getPreferences().getInt("pref_monster_position", 0));
        assertEquals(monster.points[5].x, monster.monsterLayout.getX(), 1f);
        assertEquals(monster.points[5].y, monster.monsterLayout.getY(), 1f);
    }

    @Test
    public void dropOnBinHidesItForGood() {
        start(true);
        touch(MotionEvent.ACTION_DOWN, monster.monsterLayout.getX() + 10, monster.monsterLayout.getY() + 10);
        touch(MotionEvent.ACTION_MOVE, monster.right / 2f, monster.bottomY / 2f);
        View bin = monster.deleteButton;
        float x = bin.getX() + bin.getWidth() / 2f, y = bin.getY() + bin.getHeight() / 2f;
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertFalse(AppPreferences.getInstance().isMonsterEnabled());
        assertTrue(monster.monsterLayout.getY() >= monster.bottomY);
        start(true);
        assertEquals(View.GONE, monster.monsterLayout.getVisibility());
    }

    @Test
    public void appChooserHintAndTip() {
        start(true);
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        idle(3);
        assertSame(chooser.rootView, monster.container);
        assertEquals(View.VISIBLE, monster.badgeView.getVisibility());
        tap();
        assertEquals(chooser.getString(R.string.monster_dialog_appchooser_title), dialog.title);
        dialog.primaryButton.performClick();
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_app_chooser", false));
    }
}
