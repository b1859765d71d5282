/*
 * Click handler that logs a start message under the SpeedtestFragment tag and then calls
 * beginSpeedTest on its fragment.
 */
package app.map.ui;

import android.view.View;

import app.core.helpers.CommonHelpers;

public class StartTestClickListener implements View.OnClickListener {

    public final SpeedtestFragment fragment;

    public StartTestClickListener(SpeedtestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CommonHelpers.logMessage("SpeedtestFragment", "Start speedtest");
        fragment.beginSpeedTest();
    }
}
