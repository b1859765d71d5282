package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import app.map.support.AppPreferences;
import app.sdk.PassedKeyCheck;
import app.sdk.RaltaTiaSdk;
import app.util.AnalyticsTracker;

import com.appsflyer.AppsFlyerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up by agreement state, behind the key check: the run speed the SDK is asked for and the stored flag. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private int startWith(boolean seen, boolean agreed, int frequency) {
        AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_data_collection_enabled", true)
                .putBoolean("pref_has_user_seen_agreement_activity", seen)
                .putBoolean("pref_has_user_agreed_to_collect_data", agreed)
                .putInt("pref_data_collection_frequency", frequency).commit();
        PassedKeyCheck.store("");
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.onCreate();
        assertEquals(R.xml.analytics_tracker, AnalyticsTracker.INSTANCE.defaultTracker.configResId);
        assertEquals(RaltaTiaSdk.getDeviceIdTime(app), AppsFlyerProperties.getInstance().getString("AppUserId"));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(1);
        return job.getTransientExtras().getInt("extras_sdk_method");
    }

    @Test
    public void agreementNeverSeenStartsCollectionAtItsFrequency() {
        assertEquals(2, startWith(false, false, 1));
        assertTrue(AppPreferences.getInstance().isDataCollectionEnabled());
    }

    @Test
    public void agreedStartsCollectionAtItsFrequency() {
        assertEquals(4, startWith(true, true, 2));
        assertTrue(AppPreferences.getInstance().isDataCollectionEnabled());
    }

    @Test
    public void pendingAgreementStopsCollectionAndClearsTheFlag() {
        assertEquals(0, startWith(true, false, 1));
        assertFalse(AppPreferences.getInstance().isDataCollectionEnabled());
    }
}
