/*
 * Raises CALL_ENDED after storing the call's disconnect cause and message in CallInfo. Registering
 * and unregistering go to the PhoneStateReceiver singleton, which PhoneCallStartedMonitor also
 * drives, while each monitor keeps its own monitoring flag from MonitorReceiver.
 */
package app.schedule.monitor;

import android.content.Intent;
import android.os.Build;

import app.device.status.CallInfo;
import app.schedule.Monitor;
import app.schedule.Schedulable;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.monitors.PhoneStateReceiver;

public class PhoneCallEndedMonitor extends MonitorReceiver implements Monitor, Schedulable {

	public static PhoneCallEndedMonitor getInstance() {
		return PhoneCallEndedMonitor.SingletonHolder.instance;
	}

	public static final class SingletonHolder {
		public static final PhoneCallEndedMonitor instance = new PhoneCallEndedMonitor();
	}

	@Override
	public void register() {
		PhoneStateReceiver.getInstance().startMonitoring();
	}

	@Override
	public String getReceiverName() {
		return "PhoneCallEndedReceiver";
	}

	public PhoneCallEndedMonitor() {
	}

	@Override
	public void handleIntent(Intent intent) {
		String disconnectCause = null;
		String disconnectMessage = null;
		// Below API 21 (LOLLIPOP), or with a null intent, both values stay null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (intent != null) {
				disconnectCause = intent.getStringExtra(android.telecom.TelecomManager.EXTRA_CALL_DISCONNECT_CAUSE);
				disconnectMessage = intent.getStringExtra(android.telecom.TelecomManager.EXTRA_CALL_DISCONNECT_MESSAGE);
			}
		}
		// Both fields are overwritten every time, null included, and set before the event is
		// raised, so anything reading CallInfo while handling this CALL_ENDED sees this call's
		// values and not an earlier call's.
		CallInfo callInfo = CallInfo.getInstance();
		callInfo.ceCode = disconnectCause;
		callInfo.ceMessage = disconnectMessage;
		RoutineService.handleEvent(Scheduler.ScheduleEvent.CALL_ENDED, null);
	}

	@Override
	public void unregister() {
		PhoneStateReceiver.getInstance().stopMonitoring();
	}
}
