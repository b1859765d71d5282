/*
 * Base for broadcast receivers that stay registered only between startMonitoring and
 * stopMonitoring. The atomic monitoring flag lets register run only on the change from false to
 * true, and unregister only on the change from true to false, so repeated or unbalanced calls
 * never register twice or unregister a receiver that is not registered. Incoming broadcasts set
 * the app context and crash catcher, then reach handleIntent only once a positive config download
 * time is stored.
 */
package app.schedule.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sdk.RaltaTiaSdk;
import app.schedule.Monitor;
import app.monitor.AppPrefs;
import app.monitor.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every BroadcastReceiver should monitor only when explicitly commanded so using the {@link #startMonitoring()} and {@link #stopMonitoring()}
 */
public abstract class MonitorReceiver extends BroadcastReceiver implements Monitor {
	public AtomicBoolean monitoring = new AtomicBoolean(false);

	@Override
	public void startMonitoring() {
		boolean canMonitor = monitoring.compareAndSet(false, true);
		if (canMonitor) {
			register();
		}
	}

	public abstract void register();

	@Override
	public void stopMonitoring() {
		boolean canMonitor = monitoring.compareAndSet(true, false);
		if (canMonitor) {
			unregister();
		}
	}

	public abstract void unregister();

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.setAppContext(context);
		Utils.initialiseCrashCatcher(RaltaTiaSdk.appContext);

		// With a stored time of zero, the broadcast is dropped after the context setup.
		if (AppPrefs.DeviceInfoHolder.instance.getConfigDownloadTime() > 0L) {
			handleIntent(intent);
		}
	}

	public abstract String getReceiverName();

	public abstract void handleIntent(Intent intent);
}
