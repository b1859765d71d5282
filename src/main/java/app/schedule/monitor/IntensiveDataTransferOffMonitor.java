/*
 * Raises INTENSIVE_DATA_TRANSFER_OFF with RoutineService when notifyOff is called, and hands start
 * and stop to the IntensiveDataTransferReceiver singleton. The On monitor uses the same receiver,
 * so calls from both monitors land on one object.
 */
package app.schedule.monitor;

import app.schedule.Monitor;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

public class IntensiveDataTransferOffMonitor implements Monitor {

	/**
	 * The holder creates the instance that ScheduleEvent resolves; the public constructor still
	 * allows other instances, and those would drive the same receiver.
	 */
	public static final class SingletonHolder {
		public static final IntensiveDataTransferOffMonitor instance = new
				IntensiveDataTransferOffMonitor();
	}

	public IntensiveDataTransferOffMonitor() {
	}

	public void notifyOff() {
		RoutineService
				.handleEvent(Scheduler.ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF, null);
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
