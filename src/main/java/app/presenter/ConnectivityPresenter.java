/*
 * Holds a view, a tracker and a ConnectionChecker built from the preferences. isConnected reads
 * the checker's preferences directly, giving the same answer as the checker's own isConnected.
 */
package app.presenter;

import app.map.support.AppPreferences;
import app.util.AnalyticsTracker;

public class ConnectivityPresenter implements Presenter {

    public boolean checked;
    public PresenterView view;
    public ConnectionChecker checker;
    public AnalyticsTracker network;

    public ConnectivityPresenter(PresenterView view, AppPreferences preferences, AnalyticsTracker network) {
        this.view = view;
        checker = new ConnectionChecker(preferences);
        this.network = network;
    }

    public boolean isConnected() {
        return checker.connection.isDataCollectionEnabled();
    }
}
