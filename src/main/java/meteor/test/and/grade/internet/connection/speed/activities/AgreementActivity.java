/*
 * Shows the data collection agreement with clickable links in its text, and records the user's
 * answer in preferences. Opening the screen marks the agreement as seen, turns collection off and
 * starts the SDK without a mode. Tapping agree stores consent, may re-enable collection and
 * restarts the SDK to match, then refresh() moves to MainActivity. All of this goes through the
 * ConnectivityPresenter built in onCreate, which takes this activity as its view.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.map.support.AppPreferences;
import app.presenter.ConnectivityPresenter;
import app.presenter.Presenter;
import app.presenter.PresenterView;
import app.ui.listeners.AgreementListener;
import app.ui.listeners.MonsterOverlayActivity;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;

public class AgreementActivity
        extends MonsterOverlayActivity
        implements PresenterView {

    public Presenter presenter;

    @Override
    public Context getContext() {
        // Application context, used by the SDK init calls made through presenter.view.
        return getApplicationContext();
    }

    @Override
    public void dismiss() {
        //go to settings
        Intent intent = new Intent(this, SettingsDataCollectionActivity.class);
        intent.putExtra("EXTRAS_ORIGIN", "AGREEMENT");
        // The activity is not finished here, so it stays below the settings screen.
        AppUtils.startActivityMaybeAnimated(this, intent, true);

    }

    @Override
    public void refresh() {
        AppUtils.startActivityMaybeAnimated(this, new Intent(this, MainActivity.class), true);
        // Finishing removes the agreement from the back stack once the main screen is started.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        presenter = new ConnectivityPresenter(this, AppPreferences.getInstance(), AnalyticsTracker.INSTANCE);

        Button agreeButton = (Button) findViewById(R.id.buttonAgree);

        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConnectivityPresenter agreementPresenter = (ConnectivityPresenter) AgreementActivity.this.presenter;
                agreementPresenter.network.sendEvent("AgreementActivity", "Agreed", "", -1L);
                agreementPresenter.checker.connection.getPreferences().edit().putBoolean("pref_has_user_agreed_to_collect_data", true).commit();
                // Picks one analytics event. If checked is false, collection is turned on by
                // agreeing; otherwise the presenter's isConnected() tells whether settings left it
                // off or on.
                if (!agreementPresenter.checked) {
                    agreementPresenter.network.sendEvent("AgreementActivity", "Data collection enabled with agreement", "", -1L);
                } else if (!agreementPresenter.isConnected()) {
                    agreementPresenter.network.sendEvent("AgreementActivity", "Data collection disabled from settings", "", -1L);
                } else {
                    agreementPresenter.network.sendEvent("AgreementActivity", "Data collection kept enabled from settings", "", -1L);
                }
                // Only an unchecked state forces collection on; when checked, the value chosen in
                // settings stays.
                if (!agreementPresenter.checked) {
                    agreementPresenter.checker.connection.setDataCollectionEnabled(true);
                }
                // Restarts the SDK to match the state just written: with a frequency mode when the
                // presenter reports connected, plain otherwise.
                AppUtils.initSdkWithKey(agreementPresenter.view.getContext(), agreementPresenter.checker.isConnected());
                if (agreementPresenter.isConnected()) {
                    AppUtils.initSdkWithMode(agreementPresenter.view.getContext(), agreementPresenter.checker.connection.getDataCollectionFrequency());
                } else {
                    AppUtils.initSdk(agreementPresenter.view.getContext());
                }
                agreementPresenter.view.refresh();
            }

        });

        ConnectivityPresenter agreementPresenter = (ConnectivityPresenter) this.presenter;
        agreementPresenter.network.sendEvent("AgreementActivity", "Agreement shown", "", -1L);
        // commit() writes the seen flag synchronously, before collection is switched off and the
        // SDK is restarted without a mode below.
        agreementPresenter.checker.connection.getPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true).commit();
        agreementPresenter.checker.connection.setDataCollectionEnabled(false);
        AppUtils.initSdk(agreementPresenter.view.getContext());

        TextView agreementText = (TextView) findViewById(R.id.descriptionAgreement);

        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        AgreementListener agreementListener = new AgreementListener(this);
        agreementText.setText(AppUtils.replaceLinks(AppUtils.fromHtmlCompat(getResources().getString(R.string.descriptionAgreement)), agreementListener));
    }

    @Override
    public void showMessage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
