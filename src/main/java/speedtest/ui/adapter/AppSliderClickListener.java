/*
 * Opens the app performance screen when an app tile is tapped, but only if the newest stored speed
 * test is the one SpeedtestFragment last recorded. It treats the adapter's addClickListener as a
 * HistoryItemClickCallback to reach the hosting fragment and its item list. It then reads the last
 * saved result from the database, logs an analytics event and starts AppPerformanceActivity. Where
 * the API allows, the tile's icon and name animate across as shared elements.
 */
package speedtest.ui.adapter;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import app.cache.SpeedTestDaoImpl;
import app.map.ui.SpeedtestFragment;
import app.map.ui.SpeedtestFragment.HistoryItemClickCallback;
import app.model.SpeedTestResult;
import app.model.AppInfo;
import app.util.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * OnClickListener for clicks on app items in the slider list.
 */
public class AppSliderClickListener implements View.OnClickListener {

    /**
     * Adapter position captured at bind time; it is sent as extra_item_nr and used to build the
     * transition names.
     */
    public final int position;
    public final AppSliderAdapter.AppViewHolder holder;
    public final AppSliderAdapter adapter;

    public AppSliderClickListener(AppSliderAdapter adapter, AppSliderAdapter.AppViewHolder holder, int position) {

        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // Navigation runs only while itemClickListener is set, although that listener itself is
        // not called here.
        if(adapter.itemClickListener != null) {

            HistoryItemClickCallback callback = (HistoryItemClickCallback) adapter.addClickListener;

            View icon = holder.iconView;
            View name = holder.nameView;

            // The database read runs synchronously inside onClick, to compare the newest stored
            // result with SpeedtestFragment.lastPing.
            SpeedTestResult latest = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(callback.fragment.getContext()).speedTestDao()).getLastResult();

            // Only the latest speed test result can be shown in detail.
            if (SpeedtestFragment.lastPing != latest.id) {
                Snackbar.make(callback.fragment.getView(), R.string.no_speed_test_results_in_history, 0).show();
            } else {
                Intent intent = new Intent(callback.fragment.getContext(), AppPerformanceActivity.class);
                intent.putExtra("extra_item_nr", position);

                // The bounds check guards only the analytics lookup; the activity is started
                // whether or not the position is in range.
                if (position >= 0 && position < callback.items.size()) {
                    Object item = callback.items.get(position);
                    if (item instanceof AppInfo) {
                        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked to view performance",
                                ((AppInfo) item).name, position);
                    }
                }

                // Scene transitions and setTransitionName need API 21, so older devices start the
                // activity without the shared-element animation.
                if (Build.VERSION.SDK_INT >= 21) {
                    // Names include the position, for example Icon_3 and Name_3, so the views of
                    // each tile are distinct; the target activity needs matching names for the
                    // animation to connect.
                    icon.setTransitionName("Icon_" + position);
                    name.setTransitionName("Name_" + position);
                    Pair<View, String> iconPair = Pair.create(icon, icon.getTransitionName());
                    Pair<View, String> namePair = Pair.create(name, name.getTransitionName());
                    FragmentActivity activity = callback.fragment.getActivity();

                    // Build the scene transition options for the shared icon and name.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, iconPair, namePair);
                    callback.fragment.startActivity(intent, options.toBundle());
                } else {
                    callback.fragment.startActivity(intent);
                }
            }
        }
    }
}
