/*
 * Links stored preferences to a SettingsView around first launch: applyState sets up the SDK with
 * the stored data-collection choice and passes the first-run flag on, and finish tells the view to
 * complete.
 */
package app.preferences;

import app.map.support.AppPreferences;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

/**
 * Controller for managing {@link SettingsView} around the first launch of the application.
 */
public class FirstLaunchController {

    public SettingsView view;
    public Preferences preferences;
    public AnalyticsTracker network;

    public FirstLaunchController(SettingsView view, AppPreferences prefs, AnalyticsTracker network) {
        this.view = view;
        preferences = new Preferences(prefs);
        this.network = network;
    }

    public final void applyState(boolean firstRun) {
        AppUtils.initSdkWithKey(view.getContext(), preferences.settings.isDataCollectionEnabled());
        view.setFirstRun(firstRun);
    }

    public final boolean shouldShowWelcome() {
        Preferences prefs = preferences;
        // True only when this is not the first launch, the update step is done and the user agreed
        // to data collection.
        return !prefs.settings.isFirstTimeLaunch() && prefs.settings.isUpdateHackDone() && prefs.settings.hasUserAgreedToCollectData();
    }

    public void finish() {
        view.complete();
    }
}
