/*
 * Builds and shows the app chooser tip dialog. It stores a SimpleMonsterDialog on the activity and
 * wires a "got it" button that records the tip as seen in preferences and hides the dialog. It
 * then shows the tip's title and message.
 */
package app.ui.listeners;

import android.view.View;

import ui.listeners.OnDoneListener;
import app.map.support.AppPreferences;
import app.monster.SimpleMonsterDialog;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserTipDialog implements OnDoneListener {
	
	public final AppChooserActivity activity;
	
	public AppChooserTipDialog(AppChooserActivity appChooserActivity){
		this.activity = appChooserActivity;
	}

	@Override
	public void onDone() {
		activity.appStore = SimpleMonsterDialog.getInstance();
		// The click handler reads activity.appStore at tap time, so it hides whichever dialog is
		// stored there at that moment.
		activity.appStore.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_app_chooser");
                activity.appStore.hide();
            }
        });
		
		activity.appStore.show(activity.getString(R.string.monster_dialog_appchooser_title), 
				activity.getString(R.string.monster_dialog_appchooser_message));
	}
	
}
