/*
 * Raises CALL_STARTED for every intent it handles and ignores the intent's contents. Registration
 * goes to the PhoneStateReceiver singleton shared with PhoneCallEndedMonitor, while the monitoring
 * flag belongs to each monitor separately.
 */
package app.schedule.monitor;

import android.content.Intent;

import app.schedule.Monitor;
import app.schedule.Schedulable;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.monitors.PhoneStateReceiver;

public class PhoneCallStartedMonitor extends MonitorReceiver implements Monitor, Schedulable {

	public static PhoneCallStartedMonitor getInstance() {
		return PhoneCallStartedMonitor.SingletonHolder.instance;
	}

	public static final class SingletonHolder {
		public static final PhoneCallStartedMonitor instance = new PhoneCallStartedMonitor();
	}

	@Override
	public void register() {
		PhoneStateReceiver.getInstance().startMonitoring();
	}

	@Override
	public String getReceiverName() {
		return "PhoneCallStartedReceive";
	}

	public PhoneCallStartedMonitor() {
	}

	@Override
	public void handleIntent(Intent intent) {
		RoutineService.handleEvent(Scheduler.ScheduleEvent.CALL_STARTED, null);
	}

	@Override
	public void unregister() {
		PhoneStateReceiver.getInstance().stopMonitoring();
	}

}
