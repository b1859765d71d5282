package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralActivityTest {

    private static SettingsGeneralActivity open() {
        return Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
    }

    @Test
    public void swipeSwitchesFromTheDrawerReachTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.viewPager.isSwipeEnabled());
        main.selectDrawerItem(main.navigationView.getMenu().findItem(R.id.nav_settings));
        Intent toHub = shadowOf(main).getNextStartedActivity();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, toHub).setup().get();
        hub.findViewById(R.id.cardSettingsGeneral).performClick();
        SettingsGeneralActivity general = Robolectric.buildActivity(SettingsGeneralActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        general.swipeTabsTitle.performClick();
        general.swipeMenuTitle.performClick();
        shadowOf(main).receiveResult(toHub, Activity.RESULT_CANCELED, null);
        assertTrue(main.viewPager.isSwipeEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void colourBlindThemeAppliesWhileTheModeIsOn() {
        SettingsGeneralActivity general = open();
        general.colorBlindSwitch.performClick();
        general.findViewById(R.id.rbGreenBlind).performClick();
        general = open();
        assertEquals(general.getColor(R.color.poor_green_blind), general.locationStatusText.getCurrentTextColor());
        general.colorBlindSwitch.performClick();
        general = open();
        assertEquals(general.getColor(R.color.poor), general.locationStatusText.getCurrentTextColor());
    }

    @Test
    public void permissionButtonOpensTheAppSettingsAndTheRowFollowsOnReturn() {
        SettingsGeneralActivity general = open();
        assertEquals(general.getString(R.string.location_access_is_off), general.locationStatusText.getText().toString());
        shadowOf(general.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        general.locationPermissionButton.performClick();
        ShadowActivity.IntentForResult sent = shadowOf(general).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sent.intent.getAction());
        assertEquals("package:" + general.getPackageName(), sent.intent.getData().toString());
        shadowOf(general).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals(general.getString(R.string.location_access_is_on), general.locationStatusText.getText().toString());
        assertEquals(general.getString(R.string.settings_deny_permission), general.locationPermissionButton.getText().toString());
    }
}
