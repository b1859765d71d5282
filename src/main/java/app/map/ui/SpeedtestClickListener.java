/*
 * Click handler that starts a speed test by calling beginSpeedTest on the fragment it was built
 * with.
 */
package app.map.ui;

import android.view.View;

public class SpeedtestClickListener implements View.OnClickListener {

    public final SpeedtestFragment fragment;

    public SpeedtestClickListener(SpeedtestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.beginSpeedTest();
    }
}
