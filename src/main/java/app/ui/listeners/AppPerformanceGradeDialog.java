/*
 * Builds and shows the invitation to join the grading programme on the app performance screen,
 * with a "don't show again" checkbox added as an extra view. Joining turns the grading experience
 * on, hides the dialog, clears showGradeDialog, refreshes the cards and asks the activity to show
 * its grade experience dialog. Declining turns the experience off and hides the dialog.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import ui.listeners.OnDoneListener;
import app.map.support.AppPreferences;
import app.monster.SimpleMonsterDialog;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public class AppPerformanceGradeDialog implements OnDoneListener {

	public final AppPerformanceActivity activity;
	
	public AppPerformanceGradeDialog(AppPerformanceActivity appPerformanceActivity) {
		activity = appPerformanceActivity;
	}


	@Override
	public void onDone() {
		activity.gradeExperienceDialog = SimpleMonsterDialog.getInstance();

        // Inflated through the application's layout inflater with no parent, then handed to
        // showWithExtension below.
        View extensionView = ((LayoutInflater) Application.instance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.monster_extension_dont_show_again_checkbox, null);
        // Declared final so both click handlers can read the box's state at the moment of the tap.
        final CheckBox checkBox = (CheckBox) extensionView.findViewById(R.id.cbDontShowAgain);

        activity.gradeExperienceDialog.setPrimaryButton(activity.getString(R.string.meteor_grading_programme_dialog_join),
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.getInstance().setMeteoricExperienceOn(true);
                activity.gradeExperienceDialog.hide();
                activity.showGradeDialog = false;
                // Cards are refreshed before the follow-up dialog, after showGradeDialog is
                // already false.
                AppPerformanceActivity.refreshCards(activity);
                activity.showGradeExperienceDialog();
            }
        });

        activity.gradeExperienceDialog.setSecondaryButton(activity.getString(R.string.meteor_grading_programme_dialog_not_interested),
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ticked box stores the don't-show preference and clears showGradeDialog. An
                // unticked box leaves the flag as it was and refreshes the cards instead.
                if (checkBox.isChecked()) {
                    AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_grade_experience");
                    activity.showGradeDialog = false;
                } else {
                    AppPerformanceActivity.refreshCards(activity);
                }
                AppPreferences.getInstance().setMeteoricExperienceOn(false);
                activity.gradeExperienceDialog.hide();
            }
        });
        
        activity.gradeExperienceDialog.showWithExtension(
        		activity.getString(R.string.grade_experience_dialog_title),
	            activity.getString(R.string.meteor_grading_programme_dialog_explanation),
	            extensionView
        );  
	}
}
