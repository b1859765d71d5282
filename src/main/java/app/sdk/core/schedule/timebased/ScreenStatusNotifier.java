/*
 * Fans screen-status changes out to registered listeners and owns the broadcast receiver that
 * feeds them. The first listener added registers one ScreenStatusReceiver for ACTION_SCREEN_ON.
 * Removing the last listener unregisters it, so the receiver exists only while someone listens.
 * The listener list is the lock for every method. powerManager is exposed so PeriodicWaitTask can
 * query interactivity directly.
 */
package app.sdk.core.schedule.timebased;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenStatusNotifier implements ScreenStatusListener {
    public final List<ScreenStatusListener> listeners = new ArrayList<>();
    public ScreenStatusReceiver screenReceiver;
    public Context context;
    public PowerManager powerManager;

    public ScreenStatusNotifier(Context context) {
        this.context = context;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public void addListener(ScreenStatusListener listener) {
        synchronized (listeners) {
            // A listener added twice is stored once, so one removeListener call fully removes it.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

            // Only ACTION_SCREEN_ON is registered, so screen-off broadcasts never reach listeners
            // through this receiver.
            if (screenReceiver == null) {
                screenReceiver = new ScreenStatusReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                context.registerReceiver(screenReceiver, intentFilter);
            }
        }
    }

    public void removeListener(ScreenStatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);

            // Unregistering and nulling the field lets the next addListener register a fresh
            // receiver.
            if (listeners.isEmpty() && screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        }
    }

    @Override
    public void onScreenStatusChanged(boolean isScreenOn) {
        // The lock is held during delivery, so add and remove calls from other threads wait until
        // every listener has been called.
        synchronized (listeners) {
            for (ScreenStatusListener screenStatusListener : listeners) {
                screenStatusListener.onScreenStatusChanged(isScreenOn);
            }
        }
    }
}
