package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.measurement.ReportDatabase;
import app.sdk.Host;
import app.sdk.PassedKeyCheck;
import com.raltatia.datacollection.internal.SurveyService;
import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExperienceFragmentTest {

    @Test
    public void sendsSurveyThroughSurveyServiceIntoReports() throws Exception {
        StubServer server = StubServer.start(0);
        android.content.Context app = PassedKeyCheck.store(server.url());
        Host.bind(SurveyService.class);
        Intent intent = new Intent(app, GradeAppExperienceActivity.class).putExtra("extra_item_nr", 1);
        GradeAppExperienceActivity screen = Robolectric.buildActivity(GradeAppExperienceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExperienceFragment page = (ExperienceFragment) screen.pager.getAdapter().instantiateItem(screen.pager, 1);
        page.activitySpinner.setSelection(2);
        page.timeSpinner.setSelection(2); // 10 minutes ago
        page.okToggle.setChecked(true);
        page.commentInput.setText(" slow feed ");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.sendButton.isEnabled());
        page.sendButton.performClick();
        assertEquals(View.VISIBLE, page.thanksLayout.getVisibility());
        assertEquals("Facebook WATCH_VIDEO OK slow feed 600", storedSurvey());
        server.stop();
    }

    /** The report is stored on the measurement's timer thread. */
    static String storedSurvey() throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            try (Cursor c = ReportDatabase.getInstance().getDatabase().rawQuery("select RP_APPQOE_PACKAGE, RP_APPQOE_ACTIVITY,"
                    + " RP_APPQOE_EXPERIENCE, RP_APPQOE_COMMENT, RP_APPQOE_LAST_USED from reports", null)) {
                if (c.moveToFirst()) {
                    return c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4);
                }
            }
        }
        return null;
    }
}
