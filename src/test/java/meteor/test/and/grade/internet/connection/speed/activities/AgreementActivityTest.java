package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.job.JobScheduler;
import android.text.Spanned;
import android.widget.TextView;

import app.map.support.AppPreferences;
import app.sdk.PassedKeyCheck;
import app.util.ClickableLinkSpan;

import meteor.test.and.grade.internet.connection.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    private void click(AgreementActivity activity, String prefix) {
        TextView text = activity.findViewById(R.id.descriptionAgreement);
        Spanned spanned = (Spanned) text.getText();
        for (ClickableLinkSpan span : spanned.getSpans(0, spanned.length(), ClickableLinkSpan.class)) {
            if (span.text.startsWith(prefix)) {
                span.onClick(text);
            }
        }
    }

    @Test
    public void agreeStoresTheAnswerStartsCollectionAndOpensMain() {
        PassedKeyCheck.store("");
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        assertTrue(AppPreferences.getInstance().hasSeenAgreementActivity());
        assertFalse(AppPreferences.getInstance().isDataCollectionEnabled());
        activity.findViewById(R.id.buttonAgree).performClick();
        assertTrue(AppPreferences.getInstance().hasUserAgreedToCollectData());
        assertTrue(AppPreferences.getInstance().isDataCollectionEnabled());
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(2, scheduler.getPendingJob(1).getTransientExtras().getInt("extras_sdk_method"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void internalLinkOpensDataCollectionSettings() {
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        click(activity, "internal:");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsDataCollectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AGREEMENT", next.getStringExtra("EXTRAS_ORIGIN"));
        assertTrue(AppPreferences.getInstance().isDataCollectionEnabled());
    }

    @Test
    public void otherLinksOpenInTheBrowser() {
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        click(activity, "https://example.com/terms");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/terms", next.getDataString());
    }
}
