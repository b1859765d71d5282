/*
 * Runs once per process start. It initializes the data collection SDK, publishes this object as a
 * static context, and chooses how to start the SDK from the stored consent flags. It then starts
 * AppsFlyer tracking and the analytics tracker. The only preference it writes is the
 * collection-enabled flag, which it switches off while the agreement is pending.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import app.map.support.AppPreferences;
import app.sdk.RaltaTiaSdk;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

import com.appsflyer.AppsFlyerLib;

public class Application extends MultiDexApplication {

    public static Application instance;

    /**
     * True only when collection is enabled and the user either agreed or never saw the agreement.
     * For example, enabled, seen and not agreed gives false, while enabled and not seen gives
     * true.
     */
    public final boolean shouldEnableCollection(AppPreferences preferences) {
        return preferences.isDataCollectionEnabled()
                && (preferences.hasUserAgreedToCollectData() || !preferences.hasSeenAgreementActivity());
    }

    // The agreement was shown but the user has not agreed yet
    public final boolean isAgreementPending(AppPreferences preferences) {
        return !preferences.hasUserAgreedToCollectData() && preferences.hasSeenAgreementActivity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RaltaTiaSdk.initialize();
        // Until this runs, instance() fails with a NullPointerException because instance is
        // still null.
        instance = this;

        AppPreferences preferences = AppPreferences.getInstance();

        AppUtils.initSdkWithKey(getApplicationContext(), shouldEnableCollection(preferences));

        // A pending agreement wins over the enabled flag: the SDK starts without a mode and
        // collection is switched off. If neither branch runs, only the keyed init above happens.
        if (isAgreementPending(preferences)) {
            AppUtils.initSdk(instance());
            preferences.setDataCollectionEnabled(false);
        } else if (preferences.isDataCollectionEnabled()) {
            AppPreferences.DataCollectionFrequency collectionFrequency = preferences.getDataCollectionFrequency();
            AppUtils.initSdkWithMode(getApplicationContext(), collectionFrequency);
        }

        initAppsFlyer();

        AnalyticsTracker.INSTANCE.init(this);
    }

    public static Context instance() {
        return instance.getApplicationContext();
    }

   public final void initAppsFlyer () {
       AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null);
       AppsFlyerLib.getInstance().startTracking(this);
       // The AppsFlyer customer id comes from RaltaTiaSdk, which was initialized at the start of
       // onCreate.
       String device_id = RaltaTiaSdk.getDeviceIdTime(this);
       AppsFlyerLib.getInstance().setCustomerUserId(device_id);
   }
}
