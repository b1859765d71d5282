/*
 * Click handler that passes its fragment to the static SpeedtestFragment.resetToStartStateFor,
 * which SpeedtestListener also calls after an error.
 */
package app.map.ui;

import android.view.View;

public class ResultClickListener implements View.OnClickListener {

    public final SpeedtestFragment fragment;

    public ResultClickListener(SpeedtestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SpeedtestFragment.resetToStartStateFor(fragment);
    }
}
