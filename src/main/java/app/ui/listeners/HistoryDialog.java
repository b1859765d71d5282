package app.ui.listeners;

import android.view.View;

import ui.listeners.OnDoneListener;
import app.map.support.AppPreferences;
import app.monster.SimpleMonsterDialog;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class HistoryDialog implements OnDoneListener {

	public final MainActivity activity;
	
	public HistoryDialog(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void onDone() {
		// The dialog is held on the activity field, and the click handler hides whatever the field
		// holds at click time.
		activity.tipDialog = SimpleMonsterDialog.getInstance();
        activity.tipDialog.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Only this button records the tip as seen. Dismissing it otherwise leaves the
            	// preference unset.
            	AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_history");
                activity.tipDialog.hide();
            }
        });

        activity.tipDialog.show(activity.getString(R.string.monster_dialog_historytab_title), 
        		activity.getString(R.string.monster_dialog_historytab_message));
	}

}
