/*
 * Click handler that hides the shared SimpleMonsterDialog instance obtained from getInstance on
 * every tap.
 */
package app.map.ui;

import android.view.View;

import app.monster.SimpleMonsterDialog;

public class ServiceClickListener implements View.OnClickListener {

    public ServiceClickListener(SpeedtestFragment fragment) {
    }

    @Override
    public void onClick(View v) {
        SimpleMonsterDialog.getInstance().hide();
    }

}
