/*
 * Listens for the shutdown broadcast while monitored, stores an is_device_shutting_down flag in
 * the app preferences and raises DEVICE_SHUTDOWN.
 */
package app.schedule.monitor;

import android.content.Intent;

import app.sdk.RaltaTiaSdk;
import app.core.helpers.CommonHelpers;
import app.schedule.Monitor;
import app.schedule.Scheduler;
import app.monitor.AppPrefs;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Listens for {@link Intent#ACTION_SHUTDOWN Shutdown} intent
 */
public class ShutdownMonitor extends MonitorReceiver implements Monitor {
	public static ShutdownMonitor getInstance() {
		return ShutdownMonitor.SingletonHolder.instance;
	}

	public static final class SingletonHolder {
		public static final ShutdownMonitor instance = new ShutdownMonitor();
	}

	@Override
	public void register() {
		CommonHelpers.registerReceiver(this, Intent.ACTION_SHUTDOWN);
	}

	/**
	 * MonitorReceiver calls this only after startMonitoring has called register.
	 */
	@Override
	public void unregister() {
		RaltaTiaSdk.appContext.unregisterReceiver(this);
	}

	@Override
	public String getReceiverName() {
		return "ShutdownReceiver";
	}

	public ShutdownMonitor() {
	}

	@Override
	public void handleIntent(Intent intent) {
		// The flag is written only when the SDK's app context is set; the event is raised either
		// way.
		if (RaltaTiaSdk.appContext != null) {
			// commit writes synchronously, so the flag is stored before the event is raised.
			AppPrefs.DeviceInfoHolder.instance.getPreferences().edit().putBoolean("is_device_shutting_down", true).commit();
		}

		RoutineService.handleEvent(Scheduler.ScheduleEvent.DEVICE_SHUTDOWN, null);
	}

}
