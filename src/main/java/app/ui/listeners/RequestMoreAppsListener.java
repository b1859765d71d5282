/*
 * On click, sends an analytics event and opens MessageMonsterActivity with an extra whose key and
 * value are both REQUEST_MORE_APPS.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.util.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class RequestMoreAppsListener implements View.OnClickListener {

	public final AppChooserActivity activity;
	
	public RequestMoreAppsListener(AppChooserActivity appChooserActivity){
		this.activity = appChooserActivity;
	}
	
	@Override
	public void onClick(View v) {
		AnalyticsTracker.INSTANCE.sendEvent("AppChooserActivity", "Request more apps", "", -1L);
		// The intent is started from the app chooser activity itself, so the message screen opens
		// on top of it.
		Intent intent = new Intent(activity, MessageMonsterActivity.class);
		intent.putExtra("REQUEST_MORE_APPS", "REQUEST_MORE_APPS");
		activity.startActivity(intent);
	}

}
