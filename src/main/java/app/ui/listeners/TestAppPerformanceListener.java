/*
 * On click, sends an analytics event, then ends the app chooser through
 * AppChooserActivity.finishWithResult with true.
 */
package app.ui.listeners;

import android.view.View;

import app.util.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class TestAppPerformanceListener implements View.OnClickListener {

	public final AppChooserActivity activity;
	
	public TestAppPerformanceListener(AppChooserActivity appChooserActivity){
		this.activity = appChooserActivity;
	}
	
	@Override
	public void onClick(View v) {
		AnalyticsTracker.INSTANCE.sendEvent("AppChooserActivity", "Test app performance", "", -1L);
		AppChooserActivity.finishWithResult(activity, true);
	}

}
