/*
 * Runnable that adds a view to the app chooser for each app in the activity's full list that was
 * not among the initially chosen apps.
 */
package app.ui.listeners;

import java.util.ArrayList;

import app.model.repository.AppEntry;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserRefreshTask implements Runnable {

	public final AppChooserActivity activity;
	
	public AppChooserRefreshTask(AppChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Iterating over a copy means changes to allApps during the loop do not affect this pass.
		ArrayList<AppEntry> appsCopy = new ArrayList<AppEntry>(activity.allApps);
		for (AppEntry appInfo : appsCopy) {
			if(!activity.initialChosenApps.contains(appInfo)) {
				activity.addAppView(appInfo);
			}
		}
	}

}
