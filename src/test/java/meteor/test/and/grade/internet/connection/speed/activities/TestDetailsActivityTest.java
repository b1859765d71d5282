package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import app.map.ui.HistoryFragmentTest;
import app.map.ui.MapAndStatsFragmentTest;
import app.model.SpeedTestResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

@RunWith(RobolectricTestRunner.class)
public class TestDetailsActivityTest {

    SpeedTestResult stored;

    @Before
    public void storeATest() {
        SpeedTestDatabase.instance = null;
        stored = new SpeedTestResult();
        stored.time = System.currentTimeMillis() - 60000;
        stored.name = "Mobile";
        stored.downloadSpeed = 20000;
        stored.uploadSpeed = 4000;
        stored.latitude = 50.08;
        stored.longitude = 14.42;
        stored.externalIp = "198.51.100.7";
        stored.id = (int) HistoryFragmentTest.dao().insertionAdapter.insertAndReturnId(stored);
    }

    @Test
    public void showsTheTestOnGaugesAndMapAndRenamesItFromTheMenuAndDone() throws Exception {
        TestDetailsActivity details = open();
        assertEquals("Mobile", details.nameText.getText().toString());
        assertEquals(20f, details.downloadCircle.mRawValue, 0);
        assertEquals("Mbps", details.downloadCircle.getUnit());
        assertEquals("25.00 MB 5.00 MB 50.08 14.42 198.51.100.7", details.downloadDataUsedText.getText() + " "
                + details.uploadDataUsedText.getText() + " " + details.latitudeText.getText() + " "
                + details.longitudeText.getText() + " " + details.externalIpText.getText());
        GoogleMap map = details.mapManager.map;
        assertEquals(50.08, map.markers.get(0).position.latitude, 1e-4);
        assertFalse(map.uiSettings.scrollGestures || map.uiSettings.zoomGestures);

        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_test_name));
        assertEquals(View.VISIBLE, details.nameEdit.getVisibility());
        details.nameEdit.setText("Home");
        details.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        MapAndStatsFragmentTest.settle();
        assertEquals(View.GONE, details.nameEdit.getVisibility());
        assertEquals("Home", details.nameText.getText().toString());
        assertEquals("Home", HistoryFragmentTest.dao().getById(stored.id).name);
        Marker marker = details.mapManager.markers.get(stored.id);
        assertEquals("Home", ((SpeedTestResult) marker.tag).name);
    }

    @Test
    public void shareSendsTheRenderedResultAsAnImageThroughTheFileProvider() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "Main";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), youtube);
        ComponentName target = new ComponentName("org.example.share", "org.example.share.Share");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(target);
        packages.addIntentFilterForActivity(target, filter);

        TestDetailsActivity details = open();
        assertEquals(1, details.appRow.getChildCount());
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_test_result));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(details.getPackageName(), image.getAuthority());
        Bitmap bitmap = BitmapFactory.decodeStream(details.getContentResolver().openInputStream(image));
        View share = details.findViewById(R.id.layout_share);
        assertEquals(share.getWidth() + "x" + share.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    TestDetailsActivity open() throws InterruptedException {
        Intent intent = new Intent().putExtra("SPEEDTEST_ID", stored.id);
        TestDetailsActivity details = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup().get();
        MapAndStatsFragmentTest.settle();
        return details;
    }
}
