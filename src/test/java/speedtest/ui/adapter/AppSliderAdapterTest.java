package speedtest.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.map.ui.SpeedtestFragment;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivityTest;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppSliderAdapterTest {

    @Test
    public void resultCardTilesOpenAppPerformanceAndChooser() throws Exception {
        AppPerformanceActivityTest.store(20000, 5000, 30);
        SpeedtestFragment.lastPing = 1; // the card shows the newest stored result
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SpeedtestFragment tab = main.speedTestFragment;
        tab.appRecyclerView.getChildAt(1).findViewById(R.id.background).performClick();
        Intent performance = shadowOf(main).getNextStartedActivity();
        assertEquals(AppPerformanceActivity.class.getName(), performance.getComponent().getClassName());
        assertEquals(1, performance.getIntExtra("extra_item_nr", -1));

        tab.appRecyclerView.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        View plus = tab.appRecyclerView.findViewHolderForAdapterPosition(3).itemView;
        plus.findViewById(R.id.background).performClick();
        assertEquals(AppChooserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
