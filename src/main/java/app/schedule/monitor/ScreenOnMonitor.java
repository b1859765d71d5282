package app.schedule.monitor;

import android.content.Intent;

import app.sdk.RaltaTiaSdk;
import app.device.status.ScreenState;
import app.core.helpers.CommonHelpers;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * This class listens for {@link Intent#ACTION_SCREEN_ON Screen ON} intent
 * and fires the {@link RoutineService} with the SCREEN_ON
 * {@link app.schedule.Scheduler.ScheduleEvent ScheduleEvent}
 */
public class ScreenOnMonitor extends MonitorReceiver {

	/**
	 * Public and mutable; ScheduleEvent.resolveMonitor sets it on first use, and it stays null
	 * until then.
	 */
	public static ScreenOnMonitor instance;

	@Override
	public void register() {
		// Screen on and off broadcasts reach only receivers registered at runtime, so this
		// registers dynamically.
		CommonHelpers.registerReceiver(this, Intent.ACTION_SCREEN_ON);
	}

	@Override
	public void unregister() {
		RaltaTiaSdk.appContext.unregisterReceiver(this);
	}

	@Override
	public String getReceiverName() {
		return "ScreenOnReceiver";
	}

	@Override
	public void handleIntent(Intent intent) {
		// Screen state is updated before the event is raised, so handlers read the new value.
		ScreenState.getInstance().setScreenOn(true);

		RoutineService.handleEvent(Scheduler.ScheduleEvent.SCREEN_ON, null);
	}
}
