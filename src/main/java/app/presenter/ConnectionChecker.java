/*
 * Reports "connected" from the stored data-collection preference, not from the network state.
 */
package app.presenter;

import app.map.support.AppPreferences;

public class ConnectionChecker {

    public AppPreferences connection;

    public ConnectionChecker(AppPreferences connection) {
        this.connection = connection;
    }

    public boolean isConnected() {
        return connection.isDataCollectionEnabled();
    }
}
