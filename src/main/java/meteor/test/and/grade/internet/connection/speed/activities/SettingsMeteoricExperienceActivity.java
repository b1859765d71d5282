/*
 * Shows one settings screen with a switch for the grading-programme flag. The switch starts from
 * the stored boolean key pref_is_meteoric_experience_on, treated as false when absent, and each
 * toggle is passed to AppPreferences.setMeteoricExperienceOn. Tapping the title toggles the
 * switch, and the toolbar's up arrow closes the screen.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.helpers.CommonHelpers;

import app.ui.listeners.MonsterOverlayActivity;
import app.map.support.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

public class SettingsMeteoricExperienceActivity extends MonsterOverlayActivity {

    public Toolbar toolbar;
    public Switch meteoricExperienceSwitch;
    public TextView rateExperienceTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView(R.layout.activity_settings_meteoric_experience);

        toolbar = findViewById(R.id.toolbarMeteoricExperience);
        toolbar.setTitle(getString(R.string.meteor_grading_programme));
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            CommonHelpers.logError(SettingsMeteoricExperienceActivity.class.getSimpleName(), e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The up arrow just finishes this activity, returning to the screen that opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        meteoricExperienceSwitch = (Switch) findViewById(R.id.swMeteoricExperience);
        // The initial state is set before the listener is attached, so loading it does not call
        // setMeteoricExperienceOn.
        meteoricExperienceSwitch.setChecked(AppPreferences.getInstance().getPreferences().getBoolean("pref_is_meteoric_experience_on", false));
        meteoricExperienceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setMeteoricExperienceOn(isChecked);
            }
        });

        rateExperienceTitle = (TextView) findViewById(R.id.tvRateExperienceTitle);
        // Tapping the title toggles the switch, which fires the listener above and so stores the
        // new value the same way a direct tap does.
        rateExperienceTitle.setClickable(true);
        rateExperienceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meteoricExperienceSwitch.toggle();
            }
        });
    }
}
