/*
 * Builds and shows the dashboard map tip on MainActivity.tipDialog, the field that the history and
 * pro tips also fill. Its "got it" button stores the dashboard preference and hides whatever
 * tipDialog then holds.
 */
package app.ui.listeners;

import android.view.View;

import ui.listeners.OnDoneListener;
import app.map.support.AppPreferences;
import app.monster.SimpleMonsterDialog;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class DashboardDialog implements OnDoneListener {

	public final MainActivity activity;
	
	public DashboardDialog(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void onDone() {
		// Each call replaces the tipDialog reference, so only the latest tip is reachable from the
		// activity.
		activity.tipDialog = SimpleMonsterDialog.getInstance();
        activity.tipDialog.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_dashboard");
                activity.tipDialog.hide();
            }
        });

        activity.tipDialog.show(activity.getString(R.string.monster_dialog_title_map), 
        		activity.getString(R.string.monster_dialog_map_message));
	}

}
