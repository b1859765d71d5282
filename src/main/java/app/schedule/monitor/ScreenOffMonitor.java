/*
 * Listens for the screen-off broadcast while monitored, records the screen as off in ScreenState
 * and raises SCREEN_OFF.
 */
package app.schedule.monitor;

import android.content.Intent;

import app.sdk.RaltaTiaSdk;
import app.device.status.ScreenState;
import app.core.helpers.CommonHelpers;
import app.schedule.Monitor;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;

public class ScreenOffMonitor extends MonitorReceiver implements Monitor {
	public static ScreenOffMonitor getInstance() {
		return ScreenOffMonitor.SingletonHolder.instance;
	}

	public static final class SingletonHolder {
		public static final ScreenOffMonitor instance = new ScreenOffMonitor();
	}

	@Override
	public void register() {
		CommonHelpers.registerReceiver(this, Intent.ACTION_SCREEN_OFF);
	}

	@Override
	public String getReceiverName() {
		return "ScreenOffReceiver";
	}

	public ScreenOffMonitor() {
	}

	@Override
	public void handleIntent(Intent intent) {
		// ScreenState is updated before the event is raised, so handlers of SCREEN_OFF already
		// read the screen as off.
		ScreenState.getInstance().setScreenOn(false);

		RoutineService.handleEvent(Scheduler.ScheduleEvent.SCREEN_OFF, null);
	}

	/**
	 * MonitorReceiver calls this only after startMonitoring has called register, so the receiver
	 * being removed has been registered.
	 */
	@Override
	public void unregister() {
		RaltaTiaSdk.appContext.unregisterReceiver(this);
	}}
