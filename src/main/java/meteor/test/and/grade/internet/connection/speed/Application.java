package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;

import b.o.b_2;

import app.map.support.AppPreferences;
import app.sdk.CollectionSdk;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

import com.appsflyer.AppsFlyerLib;

public class Application extends b_2 {

    public static Application instance;

    /**
     * Collection runs only when its flag is on and the user has either agreed or never seen the
     * agreement. A shown but unanswered agreement keeps it off.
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
        CollectionSdk.initialize();
        // Until this runs, getAppContext() fails with a NullPointerException because instance is
        // still null.
        instance = this;

        AppPreferences preferences = AppPreferences.getInstance();

        AppUtils.initSdkWithKey(getApplicationContext(), shouldEnableCollection(preferences));

        // A pending agreement also clears the stored flag, so collection stays off until the user
        // agrees.
        if (isAgreementPending(preferences)) {
            AppUtils.initSdk(getAppContext());
            preferences.setDataCollectionEnabled(false);
        } else if (preferences.isDataCollectionEnabled()) {
            AppPreferences.DataCollectionFrequency collectionFrequency = preferences.getDataCollectionFrequency();
            AppUtils.initSdkWithMode(getApplicationContext(), collectionFrequency);
        }

        initAppsFlyer();

        AnalyticsTracker.INSTANCE.init(this);
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

   public final void initAppsFlyer () {
       AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null);
       AppsFlyerLib.getInstance().startTracking(this);
       // The AppsFlyer customer id comes from CollectionSdk, which was initialized at the start of
       // onCreate.
       String device_id = CollectionSdk.getDeviceIdTime(this);
       AppsFlyerLib.getInstance().setCustomerUserId(device_id);
   }
}
