package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.raltatia.datacollection.internal.SynchronousService;

import app.core.helpers.DeviceInfo;
import app.map.support.AppPreferences;
import app.sdk.Host;
import app.sdk.PassedKeyCheck;
import meteor.test.and.grade.internet.connection.speed.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsDataCollectionActivityTest {

    private StubServer server;
    private Context app;

    @Before
    public void passedKeyCheckAndSyncServiceBinder() throws Exception {
        server = StubServer.start(0);
        app = PassedKeyCheck.store(server.url());
        Host.bind(SynchronousService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ActivityController<SettingsDataCollectionActivity> open() {
        return Robolectric.buildActivity(SettingsDataCollectionActivity.class,
                new Intent().putExtra("EXTRAS_ORIGIN", "SETTINGS")).setup();
    }

    private int pendingSdkMode() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.getPendingJob(1).getTransientExtras().getInt("extras_sdk_method");
    }

    @Test
    public void switchOnShowsTheAgreementWithoutTheSettingsLink() {
        open().get().dataContributionTitle.performClick();
        assertTrue(AppPreferences.getInstance().isDataCollectionEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        CharSequence text = ((TextView) dialog.findViewById(R.id.descriptionAgreement)).getText();
        assertEquals(2, ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length);
        dialog.findViewById(R.id.buttonAgree).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchOffStopsCollectionThroughTheSyncService() {
        AppPreferences.getInstance().setDataCollectionEnabled(true);
        ActivityController<SettingsDataCollectionActivity> screen = open();
        screen.get().dataContributionTitle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pendingSdkMode());
        assertEquals(0, DeviceInfo.InstanceHolder.instance.getRunSpeed());
        screen.pause().stop().destroy();
    }

    @Test
    public void leavingStartsTheSdkInTheFrequencyChosenOnTheSlider() {
        AppPreferences.getInstance().setDataCollectionEnabled(true);
        ActivityController<SettingsDataCollectionActivity> screen = open();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().timeSlider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(AppPreferences.DataCollectionFrequency.HIGH, AppPreferences.getInstance().getDataCollectionFrequency());
        assertEquals(screen.get().getString(R.string.data_contribution_high), screen.get().contributionLevelText.getText().toString());
        screen.pause();
        assertEquals(4, pendingSdkMode());
    }
}
