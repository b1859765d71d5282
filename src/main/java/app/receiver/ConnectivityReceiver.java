/*
 * On each broadcast, tells the host whether the device is online, according to AppUtils.isOnline.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;
import ui.listeners.OnToggleListener;

public class ConnectivityReceiver extends BroadcastReceiver {

    public OnToggleListener host;

    public ConnectivityReceiver(Context context) {
        // The context must implement OnToggleListener, or this cast throws ClassCastException.
        host = (OnToggleListener) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && host != null) {
            host.onToggle(AppUtils.isOnline(context));
        }
    }
}
