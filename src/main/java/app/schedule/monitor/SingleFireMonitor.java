package app.schedule.monitor;

import java.util.concurrent.atomic.AtomicBoolean;

import app.schedule.Monitor;

/**
 * Starts or stops the shared location check only when its own state actually changes
 */
public class SingleFireMonitor implements Monitor {
	public static AtomicBoolean started = new AtomicBoolean(false);

	@Override
	public void startMonitoring() {
		// compareAndSet makes a repeated start a no-op, so the shared check starts once per
		// transition.
		boolean canMonitor = started.compareAndSet(false, true);
		if (canMonitor) {
			LocationCheckMonitor.SingletonHolder.instance.startMonitoring();
		}
	}

	@Override
	public void stopMonitoring() {
		// A stop without a prior start leaves the shared check alone.
		boolean canMonitor = started.compareAndSet(true, false);
		if (canMonitor) {
			LocationCheckMonitor.SingletonHolder.instance.stopMonitoring();
		}
	}
}
