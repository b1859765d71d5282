/*
 * TimerTask that, on each timer run, calls the stored receiver's onReceive with the application
 * context and the intent given at construction.
 */
package app.sdk.core.schedule.timebased;

import android.content.Intent;

import app.sdk.RaltaTiaSdk;

import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.TimerTask;

public class PeriodicReceiverTask extends TimerTask {
    public final PeriodicReceiver receiver;
    public final Intent intent;

    public PeriodicReceiverTask(PeriodicReceiver receiver, Intent intent) {
        super();
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Every run passes the same Intent instance.
        receiver.onReceive(RaltaTiaSdk.appContext, intent);
    }
}
