package app.ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.map.support.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

@RunWith(RobolectricTestRunner.class)
public class MonsterOverlayActivityTest {

    static int flakes(boolean holidays) {
        AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_holidays_mode", holidays).commit();
        MonsterOverlayActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() - 1;
    }

    /** The season is 18 December to 7 January; out of it no screen snows. */
    @Test
    public void snowsInSeasonWhenHolidayModeIsOn() {
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH), day = today.get(Calendar.DAY_OF_MONTH);
        boolean season = month == Calendar.DECEMBER && day >= 18 || month == Calendar.JANUARY && day <= 7;
        assertEquals(season ? 100 : 0, flakes(true));
        assertEquals(0, flakes(false));
    }
}
