package app.map.ui;

import android.content.Intent;
import android.view.View;

import app.util.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AddMoreTextClickListener implements View.OnClickListener {

    public final SpeedtestFragment fragment;

    public AddMoreTextClickListener(SpeedtestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tap is logged before an intent for AppChooserActivity and request code 0 are passed
        // to fragment.startActivityForResult.
        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked add more text button", "", -1L);
        fragment.startActivityForResult(new Intent(fragment.getContext(), AppChooserActivity.class), 0);
    }
}
