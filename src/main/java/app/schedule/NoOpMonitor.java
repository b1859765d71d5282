/*
 * Monitor whose start and stop calls do nothing.
 */
package app.schedule;

public class NoOpMonitor implements Monitor {

	@Override
	public void startMonitoring() {

	}

	@Override
	public void stopMonitoring() {

	}
}
