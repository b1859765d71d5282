package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meteor.test.and.grade.internet.connection.speed.fragments.PerformanceCardFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsMeteoricExperienceActivityTest {

    @Test
    public void titleTapTurnsTheGradingProgrammeOnForThePerformanceCards() {
        SettingsMeteoricExperienceActivity screen =
                Robolectric.buildActivity(SettingsMeteoricExperienceActivity.class).setup().get();
        assertFalse(screen.meteoricExperienceSwitch.isChecked());
        screen.rateExperienceTitle.performClick();
        PerformanceCardFragment card = new PerformanceCardFragment();
        card.gradeButton = new Button(screen);
        card.refresh();
        assertEquals(View.VISIBLE, card.gradeButton.getVisibility());
    }
}
