package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import app.map.support.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private SharedPreferences prefs() {
        return AppPreferences.getInstance().getPreferences();
    }

    private String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreedUserGoesStraightToMain() {
        prefs().edit().putBoolean("pref_is_first_time_launch", false).putBoolean("pref_update_hack_done", true)
                .putBoolean("pref_has_user_agreed_to_collect_data", true).commit();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradingUserWhoNeverSawTheAgreementGoesToIt() {
        prefs().edit().putBoolean("pref_is_first_time_launch", false).commit();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(AgreementActivity.class.getName(), next(activity));
    }

    @Test
    public void firstLaunchShowsWelcomeAndLetsGoOpensTheAgreement() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertFalse(activity.isFinishing());
        assertFalse(AppPreferences.getInstance().isFirstTimeLaunch());
        activity.findViewById(R.id.btLetsGo).performClick();
        assertEquals(AgreementActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }
}
