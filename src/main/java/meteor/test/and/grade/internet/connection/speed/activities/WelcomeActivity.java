/*
 * Decides on launch whether to show the welcome screen or move on, using FirstLaunchController
 * over the stored preferences. Results come back through the SettingsView methods here:
 * setFirstRun opens MainActivity and complete opens AgreementActivity, each closing this screen.
 * The button records that the terms were accepted, applies pending updates and then asks the
 * controller again.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.ui.listeners.MonsterOverlayActivity;
import app.preferences.SettingsView;
import app.preferences.FirstLaunchController;
import app.preferences.Preferences;
import app.map.support.AppPreferences;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;

public class WelcomeActivity extends MonsterOverlayActivity implements SettingsView {

    public FirstLaunchController welcomePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window is built.
        this.setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_welcome);
        this.welcomePresenter = new FirstLaunchController(this, AppPreferences.getInstance(), AnalyticsTracker.INSTANCE);

        Button mBtWelcome = (Button) this.findViewById(R.id.btLetsGo);

        mBtWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstLaunchController presenter = WelcomeActivity.this.welcomePresenter;
                presenter.network.sendEvent("WelcomeActivity", "Clicked button to accept terms", "", -1L);
                // commit() writes synchronously, so the flag is stored before applyUpdate and
                // shouldShowWelcome run.
                presenter.preferences.settings.getPreferences().edit().putBoolean("pref_update_hack_done", true).commit();
                presenter.preferences.applyUpdate();
                // After acceptance the welcome state is applied with true if it should still show;
                // otherwise the controller finishes.
                if (presenter.shouldShowWelcome()) {
                    presenter.applyState(true);
                } else {
                    presenter.finish();
                }
            }
        });

        FirstLaunchController presenter = this.welcomePresenter;
        if (presenter.shouldShowWelcome()) {
            presenter.applyState(false);
        } else {
            Preferences model = presenter.preferences;
            // Finishes early only for an upgrade where the user has neither agreed to data
            // collection nor seen the agreement screen; every other case applies updates and then
            // runs the first-launch check, in that order.
            if (!model.settings.hasUserAgreedToCollectData() && model.settings.isUpgrade()
                    && !model.settings.hasSeenAgreementActivity()) {
                presenter.finish();
            } else {
                presenter.preferences.applyUpdate();
                presenter.preferences.checkFirstLaunch();
            }
        }
    }

    @Override
    public void setFirstRun(boolean isFirstRun) {
        // Opens MainActivity whatever the flag's value and closes this screen.
        Intent mainIntent = new Intent(this, MainActivity.class);
        AppUtils.startActivityMaybeAnimated(this, mainIntent, true);
        this.finish();
    }

    @Override
    public void complete() {
        Intent agreementIntent = new Intent(this, AgreementActivity.class);
        AppUtils.startActivityMaybeAnimated(this, agreementIntent, true);
        this.finish();
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity.
        Context context = this.getApplicationContext();
        return context;
    }

}
