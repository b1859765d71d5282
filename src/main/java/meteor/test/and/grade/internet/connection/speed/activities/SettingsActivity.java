/*
 * Builds the settings hub screen. Three cards each open a settings sub-screen with a slide-in
 * animation, and the screen shows the app version and a device id. The monster switch shows or
 * hides the overlay monster through MonsterView and records the change in analytics. The holidays
 * switch and its label are wired up but hidden; when toggled, the switch writes the preference and
 * refreshes the overlay. Tapping the text label next to a switch toggles it, which fires the same
 * change listener.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.monster.MonsterView;
import app.map.support.AppPreferences;
import app.ui.listeners.MonsterOverlayActivity;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.sdk.RaltaTiaSdk;
import app.core.helpers.CommonHelpers;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

public class SettingsActivity extends MonsterOverlayActivity {
  /**
   * Its initial state is read from AppPreferences before the listener is attached, so setting it
   * up does not fire setMonsterVisible.
   */
  public Switch monsterSwitch;
  /**
   * Hidden in onCreate but still initialised and listening; its state is kept in the
   * pref_holidays_mode preference.
   */
  public Switch holidaysSwitch;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSettingsActivity);
    toolbar.setTitle(R.string.your_settings);

    setSupportActionBar(toolbar);
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    catch (NullPointerException e) {
      CommonHelpers.logError(SettingsActivity.class.getSimpleName(), e);
    }
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }

    });

    CardView general = (CardView) findViewById(R.id.cardSettingsGeneral);
    general.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent generalIntent = new Intent(SettingsActivity.this, SettingsGeneralActivity.class);
        // The new screen slides in from the right while this one slides out to the left; the same
        // pair is used for all three cards.
        ActivityOptions options =
            ActivityOptions.makeCustomAnimation(SettingsActivity.this, R.anim.anim_slide_from_right,
                R.anim.anim_slide_to_left);
        startActivity(generalIntent, options.toBundle());
      }
    });

    CardView dataCollectionProgramme = (CardView) findViewById(R.id.cardSettingsDataCollection);
    dataCollectionProgramme.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent dataCollectionIntent = new Intent(SettingsActivity.this, SettingsDataCollectionActivity.class);
        // The data collection screen re-initialises the SDK in onPause only when EXTRAS_ORIGIN is
        // "SETTINGS", so opening it from here enables that step.
        dataCollectionIntent.putExtra("EXTRAS_ORIGIN", "SETTINGS");
        ActivityOptions options =
            ActivityOptions.makeCustomAnimation(SettingsActivity.this, R.anim.anim_slide_from_right,
                R.anim.anim_slide_to_left);
        startActivity(dataCollectionIntent, options.toBundle());
      }
    });

    CardView meteoricExperience = (CardView) findViewById(R.id.cardSettingsMeteoricExperience);
    meteoricExperience.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent meteoricExperienceIntent =
            new Intent(SettingsActivity.this, SettingsMeteoricExperienceActivity.class);
        ActivityOptions options =
            ActivityOptions.makeCustomAnimation(SettingsActivity.this, R.anim.anim_slide_from_right,
                R.anim.anim_slide_to_left);
        startActivity(meteoricExperienceIntent, options.toBundle());
      }
    });

    TextView version = (TextView) findViewById(R.id.tvMeteorVersion);
    version.setText(AppUtils.getAppVersion(this));

    TextView deviceId = (TextView) findViewById(R.id.tvDeviceIdTime);
    // The device id text is fetched with the application context.
    deviceId.setText(RaltaTiaSdk.getDeviceIdTime(getApplicationContext()));

    monsterSwitch = (Switch) findViewById(R.id.switchMonster);
    monsterSwitch.setChecked(AppPreferences.getInstance().isMonsterEnabled());
    monsterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setMonsterVisible(isChecked);
      }
    });
    TextView monsterVisibility = (TextView) findViewById(R.id.tvMonsterVisibility);
    monsterVisibility.setClickable(true);
    monsterVisibility.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // toggle fires the switch's change listener, so the label acts exactly like tapping the
        // switch.
        monsterSwitch.toggle();
      }
    });

    holidaysSwitch = (Switch) findViewById(R.id.switchHolidaysMode);
    // Both the switch and its label are set to GONE, so the holiday option is not reachable from
    // the screen.
    holidaysSwitch.setVisibility(View.GONE);
    // Defaults to true when the preference has never been written.
    holidaysSwitch.setChecked(AppPreferences.getInstance().getPreferences().getBoolean(
        "pref_holidays_mode", true));
    holidaysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setHolidayMode(isChecked);
      }
    });
    TextView holidayMode = (TextView) findViewById(R.id.tvHolidayMode);
    holidayMode.setVisibility(View.GONE);
    holidayMode.setClickable(true);
    holidayMode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        holidaysSwitch.toggle();
      }
    });
  }

  /**
   * Logs an on or off event, writes the preference with a synchronous commit, and then calls
   * refreshOverlay, so the overlay is refreshed only after the new value is stored.
   */
  public final void setHolidayMode(boolean enabled) {
    if(enabled) {
      AnalyticsTracker.INSTANCE.sendEvent("Holiday mode", "Holidays on", "", -1L);
    }
    else {
      AnalyticsTracker.INSTANCE.sendEvent("Holiday mode", "Holidays off", "", -1L);
    }
    SharedPreferences.Editor editor = AppPreferences.getInstance().getPreferences().edit();
    editor.putBoolean("pref_holidays_mode", enabled);
    editor.commit();
    refreshOverlay();
  }

  /**
   * Turning on goes through MonsterView.enableAndShow; turning off hides the monster first and
   * then writes false to the monster-enabled preference.
   */
  public final void setMonsterVisible(boolean isVisible) {
    if (isVisible) {
      AnalyticsTracker.INSTANCE.sendEvent("Monster visibility", "Turned monster on", "", -1L);
      MonsterView.getInstance().enableAndShow();
    }
    else {
      AnalyticsTracker.INSTANCE.sendEvent("Monster visibility", "Turned monster off", "using the switch", -1L);
      MonsterView.getInstance().hideMonster();
      AppPreferences.getInstance().setMonsterEnabled(false);
    }
  }

}
