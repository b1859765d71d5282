package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.map.ui.MapAndStatsFragmentTest;
import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsAndDrawerInviteSettingsFeedbackAndRunTest() throws Exception {
        MainActivity main = MapAndStatsFragmentTest.start(MainActivity.class).get();
        assertEquals(3, main.tabLayout.getTabCount());
        main.selectTab(2);
        assertEquals(2, main.viewPager.getCurrentItem());

        Menu drawer = main.navigationView.getMenu();
        drawer.performIdentifierAction(R.id.nav_invite_friend, 0);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.invite_friend_message), send.getStringExtra(Intent.EXTRA_TEXT));
        drawer.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_message_monster, 0);
        assertEquals(MessageMonsterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        drawer.performIdentifierAction(R.id.nav_run_speedtest, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(View.GONE, main.speedTestFragment.startTestButton.getVisibility());
    }

    /** Each tab's window is drawn into a bitmap, as a device draws every frame. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachTabDraws() throws Exception {
        MainActivity main = MapAndStatsFragmentTest.start(MainActivity.class).get();
        View root = main.getWindow().getDecorView();
        for (int tab = 0; tab < 3; tab++) {
            main.selectTab(tab);
            MapAndStatsFragmentTest.settle();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void connectivityBroadcastsSetTheConnectionState() throws Exception {
        MainActivity main = MapAndStatsFragmentTest.start(MainActivity.class).get();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.ConnectionState.CONNECTED, main.connectionState);

        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.ConnectionState.DISCONNECTED, main.connectionState);
    }
}
