/*
 * Builds and shows the app performance tip dialog on the activity's currentDialog field. Its "got
 * it" button records the tip as seen in preferences and hides the dialog.
 */
package app.ui.listeners;

import android.view.View;

import ui.listeners.OnDoneListener;
import app.map.support.AppPreferences;
import app.monster.SimpleMonsterDialog;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public class AppPerformanceTipDialog implements OnDoneListener {

	public final AppPerformanceActivity activity;
	
	public AppPerformanceTipDialog(AppPerformanceActivity appPerformanceActivity) {
		activity = appPerformanceActivity;
	}


	@Override
	public void onDone() {
		activity.currentDialog = SimpleMonsterDialog.getInstance();
        // The handler reads activity.currentDialog when tapped, so replacing that field before the
        // tap changes which dialog gets hidden.
        activity.currentDialog.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_app_performance");
                activity.currentDialog.hide();
            }
        });

        activity.currentDialog.show(activity.getString(R.string.monster_dialog_appperformance_title), 
        		activity.getString(R.string.monster_dialog_appperformance_message));
	}
}
