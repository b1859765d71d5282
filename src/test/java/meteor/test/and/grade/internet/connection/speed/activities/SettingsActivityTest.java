package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.map.support.AppPreferences;
import app.sdk.RaltaTiaSdk;
import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    @Test
    public void cardsOpenTheirScreensAndLinesShowVersionAndDeviceIdTime() {
        int[] cards = {R.id.cardSettingsGeneral, R.id.cardSettingsDataCollection, R.id.cardSettingsMeteoricExperience};
        Class<?>[] screens = {SettingsGeneralActivity.class, SettingsDataCollectionActivity.class,
                SettingsMeteoricExperienceActivity.class};
        Intent[] started = new Intent[3];
        for (int i = 0; i < 3; i++) {
            hub.findViewById(cards[i]).performClick();
            started[i] = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        assertEquals("SETTINGS", started[1].getStringExtra("EXTRAS_ORIGIN"));
        assertEquals("1.0 (1)", ((TextView) hub.findViewById(R.id.tvMeteorVersion)).getText().toString());
        String deviceIdTime = ((TextView) hub.findViewById(R.id.tvDeviceIdTime)).getText().toString();
        assertFalse(deviceIdTime.isEmpty());
        assertEquals(RaltaTiaSdk.getDeviceIdTime(hub), deviceIdTime);
    }

    @Test
    public void mascotTitleTapTurnsTheMascotOffAndOn() {
        hub.findViewById(R.id.tvMonsterVisibility).performClick();
        assertFalse(hub.monsterSwitch.isChecked());
        assertFalse(AppPreferences.getInstance().isMonsterEnabled());
        hub.findViewById(R.id.tvMonsterVisibility).performClick();
        assertTrue(AppPreferences.getInstance().isMonsterEnabled());
    }

    @Test
    public void holidaySwitchOffStoresTheModeAndClearsTheSnow() {
        hub.showOverlay();
        hub.findViewById(android.R.id.content).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(hub.overlay.flakes.isEmpty());
        hub.holidaysSwitch.toggle();
        assertFalse(AppPreferences.getInstance().isHolidaysMode());
        assertTrue(hub.overlay.flakes.isEmpty());
    }
}
