/*
 * Builds a settings screen whose switches and radio buttons take their first state from the
 * AppPreferences singleton and write each change straight back to it. Two buttons open the system
 * app-details page so the user can grant or revoke location and phone-state permissions there.
 * onCreate wires the views in a fixed order: toolbar, then the two swipe switches with their
 * clickable titles, then the colour-blind switch that shows or hides the mode radio group, then
 * that group, then the permission rows. Coming back from the settings page lands in
 * onActivityResult, which calls refreshPermissionStatus to redraw the status texts, their colours
 * and the button labels from the current grants.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import app.core.helpers.CommonHelpers;

import app.ui.listeners.MonsterOverlayActivity;
import app.map.support.AppPreferences;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ThemeColors;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

/**
 * Views are looked up once in onCreate and kept in fields so the listeners and
 * refreshPermissionStatus can reach them later.
 */
public class SettingsGeneralActivity extends MonsterOverlayActivity {

    public Toolbar toolbar;
    public LinearLayout colorBlindRadioGroupLayout;
    public RadioGroup colorModesGroup;

    public Switch swipeTabsSwitch;
    public TextView swipeTabsTitle;
    public Switch swipeMenuSwitch;
    public TextView swipeMenuTitle;
    public Switch colorBlindSwitch;
    public TextView locationStatusText;
    public TextView phoneStatusText;
    public Button locationPermissionButton;
    public Button phoneStatePermissionButton;
    /**
     * Set to this in onCreate; openAppSettings reads the package name through it, so it must be
     * set before any permission button can be clicked.
     */
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so any theme it applies is already in
        // place when the layout is inflated.
        AppUtils.applyTheme(this);

        super.onCreate(savedInstanceState );
        setContentView(R.layout.activity_settings_general);

        activity = this;


        toolbar = findViewById(R.id.toolbarSettingsActivity);
        toolbar.setTitle(getString(R.string.general_settings));
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            CommonHelpers.logError(SettingsGeneralActivity.class.getSimpleName(), e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow simply finishes this activity, returning to whatever screen
        // started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        swipeTabsSwitch = (Switch) findViewById(R.id.swSwipeBetweenTabs);
        // The stored value is applied before the listener is attached, so filling in the initial
        // state does not fire a write back to preferences.
        swipeTabsSwitch.setChecked(AppPreferences.getInstance().isSwipeTabsEnabled());
        swipeTabsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() stores the flag synchronously, so a screen opened right after this one
                // reads the new value.
                AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_swipe_tabs", isChecked).commit();
            }
        });

        swipeTabsTitle = (TextView) findViewById(R.id.tvSwipeBetweenTabsTitle);
        // Tapping the label toggles the switch, and the switch's own listener then persists the
        // change, so both paths store the value the same way.
        swipeTabsTitle.setClickable(true);
        swipeTabsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeTabsSwitch.toggle();
            }
        });





        swipeMenuSwitch = (Switch) findViewById(R.id.swSwipeToOpenMenu);
        swipeMenuSwitch.setChecked(AppPreferences.getInstance().isSwipeMenuEnabled());
        swipeMenuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_swipe_menu", isChecked).commit();
            }
        });

        swipeMenuTitle = (TextView) findViewById(R.id.tvSwipeToOpenMenuTitle);
        swipeMenuTitle.setClickable(true);
        swipeMenuTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenuSwitch.toggle();
            }
        });




        // The radio group of colour-blind modes is shown only while the colour-blind flag is on; a
        // missing key counts as off, so the group starts hidden.
        colorBlindRadioGroupLayout = (LinearLayout) findViewById(R.id.layoutColorBlindRadioGroup);
        if(AppPreferences.getInstance().getPreferences().getBoolean("pref_is_color_blind_mode_on", false)) {
            colorBlindRadioGroupLayout.setVisibility(View.VISIBLE);
        } else {
            colorBlindRadioGroupLayout.setVisibility(View.GONE);
        }

        colorBlindSwitch = (Switch) findViewById(R.id.swColourBlindMode);
        // This uses the same key and default as the visibility check above, so the switch and the
        // group start in agreement.
        colorBlindSwitch.setChecked(AppPreferences.getInstance().getPreferences().getBoolean("pref_is_color_blind_mode_on", false));
        colorBlindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Visibility is updated before the flag is stored, keeping the group in step with
                // the switch on every toggle.
                if(isChecked) {
                    colorBlindRadioGroupLayout.setVisibility(View.VISIBLE);
                } else {
                    colorBlindRadioGroupLayout.setVisibility(View.GONE);
                }

                AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_is_color_blind_mode_on", isChecked).commit();
            }
        });




        colorModesGroup = (RadioGroup) findViewById(R.id.radioGroupColorModes);
        // This preselects the radio button that matches the stored theme. Any theme other than the
        // four colour-blind ones leaves no button checked.
        switch(AppPreferences.getInstance().getSelectedTheme()) {
            case COLOR_BLIND_RED:
                colorModesGroup.check(R.id.rbRedBlind);
                break;
            case COLOR_BLIND_GREEN:
                colorModesGroup.check(R.id.rbGreenBlind);
                break;
            case COLOR_BLIND_BLUE:
                colorModesGroup.check(R.id.rbBlueBlind);
                break;
            case COLOR_BLIND_MONOCHROME:
                colorModesGroup.check(R.id.rbMonoBlind);
                break;
            default:
                // do nothing;
                break;
        }

        // The listener is attached only after the preselection, so check() above does not call
        // selectColorBlindMode and rewrite the theme it just read.
        colorModesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectColorBlindMode(checkedId);
            }
        });


        locationStatusText = (TextView) findViewById(R.id.tvLocationStatus);
        phoneStatusText = (TextView) findViewById(R.id.tvPhoneStateStatus);
        locationPermissionButton = (Button) findViewById(R.id.btChangeLocationPermission);
        phoneStatePermissionButton = (Button) findViewById(R.id.btChangePhoneStatePermission);

        locationPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grant state here only chooses the analytics label, "Deny permission" when
                // currently granted and "Allow permission" otherwise. Both branches then open the
                // same settings page.
                if(ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Location permission is granted, so we need to open settings page to disable it
                    AnalyticsTracker.INSTANCE.sendEvent(SettingsGeneralActivity.class.getSimpleName(), "Location permission", "Deny permission", -1L);
                } else {
                    AnalyticsTracker.INSTANCE.sendEvent(SettingsGeneralActivity.class.getSimpleName(), "Location permission", "Allow permission", -1L);
                }

                // Open the app settings page to change the permission
                launchAppSettings(SettingsGeneralActivity.this);
            }
        });

        phoneStatePermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the location button, but it checks READ_PHONE_STATE and labels
                // the event as the phone permission.
                if(ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Read phone permission is granted, so we need to open settings page to disable it
                    AnalyticsTracker.INSTANCE.sendEvent(SettingsGeneralActivity.class.getSimpleName(), "Read Phone permission", "Deny permission", -1L);
                } else {
                    AnalyticsTracker.INSTANCE.sendEvent(SettingsGeneralActivity.class.getSimpleName(), "Read Phone permission", "Allow permission", -1L);
                }

                // Open the app settings page to change the permission
                launchAppSettings(SettingsGeneralActivity.this);
            }
        });


        // Runtime permissions exist from Android 6.0 (API 23, M) onward. On older versions the
        // whole permission section is hidden and its status texts are never filled in.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            refreshPermissionStatus();
        } else {
            ((LinearLayout) findViewById(R.id.layoutPermissions)).setVisibility(View.GONE);
        }
    }

    /**
     * Maps the checked radio id to a ColorTheme and stores it through setSelectedTheme. Any other
     * id, including the -1 that RadioGroup reports when its selection is cleared, leaves the
     * stored theme unchanged.
     */
    public final void selectColorBlindMode(int checkedId) {
        switch (checkedId) {
            case R.id.rbRedBlind:
                // Red color blind mode
                AppPreferences.getInstance().setSelectedTheme(AppPreferences.ColorTheme.COLOR_BLIND_RED);
                break;
            case R.id.rbGreenBlind:
                // Green color blind mode
                AppPreferences.getInstance().setSelectedTheme(AppPreferences.ColorTheme.COLOR_BLIND_GREEN);
                break;
            case R.id.rbBlueBlind:
                // Blue color blind mode
                AppPreferences.getInstance().setSelectedTheme(AppPreferences.ColorTheme.COLOR_BLIND_BLUE);
                break;
            case R.id.rbMonoBlind:
                // Monochrome color blind mode
                AppPreferences.getInstance().setSelectedTheme(AppPreferences.ColorTheme.COLOR_BLIND_MONOCHROME);
                break;
            default:
                // do nothing;
                break;
        }
    }


    public final void openAppSettings() {
        // The app-details settings action takes a "package:" URI naming this app, so the system
        // opens this app's own page, where permissions can be toggled.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        // Request code 100 is what onActivityResult matches to refresh the permission rows once
        // the user comes back.
        startActivityForResult(intent, 100);
    }

    /**
     * A static entry point the anonymous button listeners call with the outer activity instance;
     * it just forwards to openAppSettings on that instance.
     */
    public static void launchAppSettings(SettingsGeneralActivity settingsActivity) {
        settingsActivity.openAppSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The user may have changed grants on the settings page, so they are re-read on return.
        // Request codes 100 and 200 both trigger the same refresh, and other codes are ignored.
        if(requestCode == 100) refreshPermissionStatus();
        if(requestCode == 200) refreshPermissionStatus();
    }

    /**
     * Each permission is handled on its own. The status text shows on or off, its colour is
     * resolved from the granted or denied theme attribute, and the button label offers the
     * opposite action, for example "deny" while the permission is granted.
     */
    public final void refreshPermissionStatus() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Permission is enabled
            locationStatusText.setText(R.string.location_access_is_on);
            locationStatusText.setTextColor(ThemeColors.INSTANCE.resolveThemeAttribute(this, R.attr.settings_text_permission_granted));
            locationPermissionButton.setText(R.string.settings_deny_permission);
        } else {
            locationStatusText.setText(R.string.location_access_is_off);
            locationStatusText.setTextColor(ThemeColors.INSTANCE.resolveThemeAttribute(this, R.attr.settings_text_permission_denied));
            locationPermissionButton.setText(R.string.settings_allow_permission);
        }

        // The phone-state row follows the same three steps as the location row, so one permission
        // can show granted while the other shows denied.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Permission is enabled
            phoneStatusText.setText(R.string.phone_status_reading_is_on);
            phoneStatusText.setTextColor(ThemeColors.INSTANCE.resolveThemeAttribute(this, R.attr.settings_text_permission_granted));
            phoneStatePermissionButton.setText(R.string.settings_deny_permission);
        } else {
            phoneStatusText.setText(R.string.phone_status_reading_is_off);
            phoneStatusText.setTextColor(ThemeColors.INSTANCE.resolveThemeAttribute(this, R.attr.settings_text_permission_denied));
            phoneStatePermissionButton.setText(R.string.settings_allow_permission);
        }
    }




}
