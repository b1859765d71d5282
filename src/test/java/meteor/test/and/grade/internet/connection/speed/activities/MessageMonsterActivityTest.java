package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.map.support.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class MessageMonsterActivityTest {

    static ActivityController<MessageMonsterActivity> open(Intent intent, boolean mailApp) {
        if (mailApp) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "mail.app";
            info.activityInfo.name = "mail.app.Compose";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), info);
        }
        return Robolectric.buildActivity(MessageMonsterActivity.class, intent).setup();
    }

    static Intent send(MessageMonsterActivity activity, String text) {
        activity.feedbackText.setText(text);
        activity.sendButton.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ratingModeMailsTheRatingWithTheText() {
        MessageMonsterActivity activity = open(new Intent().putExtra("RATING_VALUE", 3), true).get();
        assertEquals(View.VISIBLE, activity.starsLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.optionsGroup.getVisibility());
        activity.ratingStars[1].performClick();
        Intent mail = send(activity, "Slow upload");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - rating"));
        assertEquals("Rating value: 2\nSlow upload", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false));
    }

    @Test
    public void feedbackModeSubjectFollowsTheCategory() {
        ActivityController<MessageMonsterActivity> controller = open(new Intent().putExtra("REQUEST_MORE_APPS", "REQUEST_MORE_APPS"), true);
        MessageMonsterActivity activity = controller.get();
        assertEquals(View.GONE, activity.starsLayout.getVisibility());
        assertTrue(send(activity, "More apps").getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - idea for feature"));
        int[] ids = {R.id.rbBug, R.id.rbImprove};
        String[] subjects = {" - bug", " - improvement"};
        for (int i = 0; i < ids.length; i++) {
            controller.pause().resume();
            activity.optionsGroup.check(ids[i]);
            Intent mail = send(activity, "Text");
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(subjects[i]));
            assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void emptyTextIsRefusedAndNoMailAppIsTold() {
        MessageMonsterActivity activity = open(new Intent(), false).get();
        assertNull(send(activity, ""));
        assertEquals(activity.getString(R.string.please_write_something), activity.feedbackText.getError().toString());
        assertNull(send(activity, "Hello"));
        assertEquals(activity.getString(R.string.no_email_app_installed), ShadowToast.getTextOfLatestToast());
    }
}
