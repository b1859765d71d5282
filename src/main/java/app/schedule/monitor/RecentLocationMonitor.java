/*
 * Turns on the shared location check for HAS_RECENT_LOCATION and keeps two static flags, read by
 * LocationCheckMonitor, for whether it is active and whether the event has already been reported.
 */
package app.schedule.monitor;

import app.schedule.Monitor;

public class RecentLocationMonitor implements Monitor {
	public static boolean reported;
	public static boolean active;

	public static final class SingletonHolder {
		public static final RecentLocationMonitor instance = new RecentLocationMonitor();
	}

	public RecentLocationMonitor() {
	}

	@Override
	public void startMonitoring() {
		active = true;
		LocationCheckMonitor.SingletonHolder.instance.startMonitoring();
	}

	@Override
	public void stopMonitoring() {
		active = false;
		// Clearing reported lets the next start report a recent location again.
		reported = false;
		LocationCheckMonitor.SingletonHolder.instance.stopMonitoring();
	}
}
