/*
 * Responds to the dialog's check-usage button by logging the tap, recording
 * pref_monster_dialog_data_usage when the checkbox is ticked, hiding the fragment's monsterDialog
 * and then opening data usage settings via AppUtils.
 */
package app.map.ui;

import android.view.View;
import android.widget.CheckBox;

import app.map.support.AppPreferences;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

public class MonsterDialogCheckUsageListener implements View.OnClickListener {

    public final SpeedtestFragment fragment;
    public final CheckBox checkBox;

    public MonsterDialogCheckUsageListener(SpeedtestFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Monster dialog data usage", "Check usage", -1L);
        // An unticked box leaves the stored preference as it was.
        if (checkBox.isChecked()) {
            AppPreferences.getInstance().markPreferenceTrue("pref_monster_dialog_data_usage");
        }
        fragment.monsterDialog.hide();
        AppUtils.openDataUsageSettings(fragment.getContext());
    }
}
