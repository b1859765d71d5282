/*
 * Runs an on-demand recent-location check and turns its outcome into HAS_RECENT_LOCATION or
 * LACKS_RECENT_LOCATION events. RecentLocationMonitor and SingleFireMonitor both switch it on and
 * off through the static active flag, and checkLocation does nothing while that flag is false. A
 * recent location is reported once per RecentLocationMonitor start, guarded by its reported flag,
 * while a missing one is reported on every check for as long as SingleFireMonitor is started.
 */
package app.schedule.monitor;

import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.device.status.RecentLocationProbe;
import app.schedule.Monitor;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;

public class LocationCheckMonitor implements Monitor {
	/**
	 * Both callers set this one flag, so whichever of them starts or stops last decides whether
	 * checks run.
	 */
	public static boolean active;

	public static final class SingletonHolder {
		public static final LocationCheckMonitor instance = new LocationCheckMonitor();
	}

	private LocationCheckMonitor() {
	}

	public void checkLocation() {
		if (active) {
			RecentLocationProbe locationCheck = new RecentLocationProbe();
			if (MeasurementInstruction.emptyInstruction == null) {
				MeasurementInstruction.emptyInstruction = new MeasurementInstruction("empty", MeasurementLauncher.MeasurementType.EMPTY, false);
			}
			locationCheck.start(MeasurementInstruction.emptyInstruction);
			// The returned result is not used; the event is read from the probe's state
			// afterwards.
			locationCheck.getResult();
			Scheduler.ScheduleEvent event = locationCheck.state.getEvent();
			if (event == Scheduler.ScheduleEvent.HAS_RECENT_LOCATION) {
				// Setting reported here blocks further reports until
				// RecentLocationMonitor.stopMonitoring clears it.
				if (!RecentLocationMonitor.reported && RecentLocationMonitor.active) {
					RecentLocationMonitor.reported = true;
					RoutineService.handleEvent(Scheduler.ScheduleEvent.HAS_RECENT_LOCATION, null);
				}
			} else if (SingleFireMonitor.started.get()) {
				RoutineService.handleEvent(Scheduler.ScheduleEvent.LACKS_RECENT_LOCATION, null);
			}
		}
	}

	@Override
	public void startMonitoring() {
		active = true;
	}

	@Override
	public void stopMonitoring() {
		active = false;
	}
}
