/*
 * Raises INTENSIVE_DATA_TRANSFER_ON with RoutineService when notifyOn is called, and hands start
 * and stop to the IntensiveDataTransferReceiver singleton. The Off monitor drives that same
 * receiver, so calls from both monitors reach one object.
 */
package app.schedule.monitor;

import app.schedule.Monitor;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

public class IntensiveDataTransferOnMonitor implements Monitor {

	/**
	 * The holder creates the instance that ScheduleEvent resolves; the public constructor still
	 * allows other instances, and those would drive the same receiver.
	 */
	public static final class SingletonHolder {
		public static final IntensiveDataTransferOnMonitor instance = new
				IntensiveDataTransferOnMonitor();
	}

	public IntensiveDataTransferOnMonitor() {
	}

	public void notifyOn() {
		RoutineService
				.handleEvent(Scheduler.ScheduleEvent.INTENSIVE_DATA_TRANSFER_ON, null);
	}

	@Override
	public void startMonitoring() {
		IntensiveDataTransferReceiver.getInstance().startMonitoring();
	}

	@Override
	public void stopMonitoring() {
		IntensiveDataTransferReceiver.getInstance().stopMonitoring();
	}
}
