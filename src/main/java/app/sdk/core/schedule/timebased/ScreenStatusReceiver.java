package app.sdk.core.schedule.timebased;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ScreenStatusNotifier for ACTION_SCREEN_ON only, so every broadcast means the
 * screen came on.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    public final ScreenStatusNotifier notifier;

    public ScreenStatusReceiver(ScreenStatusNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notifier.onScreenStatusChanged(true);
    }
}
