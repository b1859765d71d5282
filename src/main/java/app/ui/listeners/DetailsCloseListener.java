/*
 * Click listener that finishes the test details activity when its view is tapped.
 */
package app.ui.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class DetailsCloseListener implements View.OnClickListener{
	public final TestDetailsActivity activity;

	public DetailsCloseListener(TestDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
