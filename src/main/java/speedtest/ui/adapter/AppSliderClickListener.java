package speedtest.ui.adapter;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import b.i.a.f_2;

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
     * Captured when the row is bound, so it is the adapter position at bind time, not at click
     * time.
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

        // Clicks are ignored while the adapter has no item listener set.
        if(adapter.itemClickListener != null) {

            HistoryItemClickCallback callback = (HistoryItemClickCallback) adapter.addClickListener;

            View icon = holder.iconView;
            View name = holder.nameView;

            // Only the most recent stored speed test result is compared with the one the fragment
            // is showing.
            SpeedTestResult latest = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(callback.fragment.i()).speedTestDao()).getLastResult();

            // Only the latest speed test result can be shown in detail.
            if (SpeedtestFragment.lastPing != latest.id) {
                // When the fragment shows an older result, a message is shown instead of opening
                // the detail screen.
                Snackbar.make(callback.fragment.getView(), R.string.no_speed_test_results_in_history, 0).h();
            } else {
                Intent intent = new Intent(callback.fragment.i(), AppPerformanceActivity.class);
                // The detail screen receives the slider position as "extra_item_nr".
                intent.putExtra("extra_item_nr", position);

                // Analytics is logged only for positions inside this range whose item is an
                // AppInfo; the screen opens either way.
                if (position > 0 && position < callback.items.size()) {
                    Object item = callback.items.get(position);
                    if (item instanceof AppInfo) {
                        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked to view performance",
                                ((AppInfo) item).name, position);
                    }
                }

                if (Build.VERSION.SDK_INT >= 21) {
                    // Names include the position, so icons and names from different rows never
                    // share a transition name, e.g. "Icon_3" and "Name_3".
                    icon.setTransitionName("Icon_" + position);
                    name.setTransitionName("Name_" + position);
                    b.f.j.b_2 iconPair = b.f.j.b_2.a(icon, icon.getTransitionName());
                    b.f.j.b_2 namePair = b.f.j.b_2.a(name, name.getTransitionName());
                    f_2 activity = callback.fragment.e();
                    b.f.j.b_2[] sharedElements = {iconPair, namePair};

                    // Build the scene transition options for the shared icon and name.
                    b.f.d.b_2 options;
                    if (Build.VERSION.SDK_INT >= 21) {
                        Pair[] pairs = new Pair[sharedElements.length];
                        for (int i = 0; i < sharedElements.length; i++) {
                            // Each shared element is copied into an android.util.Pair for the
                            // scene transition call.
                            pairs[i] = Pair.create(sharedElements[i].a_5, sharedElements[i].b);
                        }
                        options = new b.f.d.b_2.a_2(ActivityOptions.makeSceneTransitionAnimation(activity, pairs));
                    } else {
                        options = new b.f.d.b_2();
                    }
                    callback.fragment.a(intent, options.a());
                } else {
                    // Below API 21 the screen is started without shared element options.
                    callback.fragment.a(intent);
                }
            }
        }
    }
}
