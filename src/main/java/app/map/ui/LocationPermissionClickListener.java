/*
 * Handler for the settings button on the no-permission card. MapAndStatsFragment.onResume attaches
 * it when neither coarse nor fine location permission is granted.
 */
package app.map.ui;

import android.view.View;

import app.util.AppUtils;

/**
 * On tap, passes the fragment's activity to AppUtils.openAppSettings.
 */
public class LocationPermissionClickListener implements View.OnClickListener {
    public final MapAndStatsFragment fragment;

    public LocationPermissionClickListener(MapAndStatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openAppSettings(fragment.getActivity());
    }
}
