/*
 * Handles the dialog's Got it button: it logs the tap, marks pref_monster_dialog_data_usage true
 * only while the checkbox is ticked, and hides the fragment's monsterDialog, leaving the
 * preference untouched when unticked.
 */
package app.map.ui;

import android.view.View;
import android.widget.CheckBox;

import app.map.support.AppPreferences;
import app.util.AnalyticsTracker;

public class MonsterDialogGotItListener implements View.OnClickListener {

    public final SpeedtestFragment fragment;
    public final CheckBox checkBox;

    public MonsterDialogGotItListener(SpeedtestFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Monster dialog data usage", "Got it", -1L);
        if (checkBox.isChecked()) {
            AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_data_usage");
        }
        fragment.monsterDialog.hide();
    }
}
