/*
 * Builds and shows the pro tip on MainActivity.tipDialog, shared with the dashboard and history
 * tips. Its "got it" button stores the pro preference and hides whatever tipDialog holds at tap
 * time.
 */
package app.ui.listeners;

import android.view.View;

import ui.listeners.OnDoneListener;
import app.map.support.AppPreferences;
import app.monster.SimpleMonsterDialog;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class ProDialog implements OnDoneListener {

	public final MainActivity activity;
	
	public ProDialog(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void onDone() {
		// Overwrites any earlier tip dialog reference held by the activity.
		activity.tipDialog = SimpleMonsterDialog.getInstance();
        activity.tipDialog.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_pro");
            	activity.tipDialog.hide();
            }
        });

        activity.tipDialog.show(activity.getString(R.string.monster_dialog_pro_title), 
        		activity.getString(R.string.monster_dialog_pro_message));
	}

}
