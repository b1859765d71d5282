/*
 * Runnable that starts a speed test on the main activity's fragment, doing nothing while that
 * fragment is null.
 */
package app.ui.listeners;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class DashboardRefreshTask implements Runnable{

	public final MainActivity activity;
	
	public DashboardRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.speedTestFragment != null) {
			activity.speedTestFragment.beginSpeedTest();
		}
	}

}
