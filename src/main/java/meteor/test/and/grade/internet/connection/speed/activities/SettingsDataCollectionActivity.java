/*
 * Lets the user turn background data collection on or off and choose its frequency with a
 * TimeSlider. onCreate stores the enabled flag and frequency as they were on entry, and onPause
 * compares the current preferences with them to decide whether the SDK must be re-initialised,
 * which only happens when the screen was opened from Settings. The switch writes the preference
 * and enables the slider; turning it on shows a non-cancelable agreement dialog, and turning it
 * off sets the run speed to 0 and sends frequency 0 to a bound sync service. The slider writes the
 * new frequency and refreshes the contribution texts and icons. The service connection is kept in
 * a field, unbound before a new one is made, and unbound in onDestroy.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ui.listeners.CountListener;
import app.map.support.AppPreferences;
import service.binding.ServiceListener;
import service.binding.SynchronousServiceConnection;
import app.core.main.base.shared.common.module.ui.LinkClickListener;
import app.ui.listeners.MonsterOverlayActivity;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.ipc.SynchronousInterface;
import app.core.helpers.CommonHelpers;
import app.core.helpers.DeviceInfo;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;

public class SettingsDataCollectionActivity extends MonsterOverlayActivity {

  private static final String TAG = "SettingsDataCollectionA";
  public Switch dataCollectionSwitch;
  public LinearLayout dataCollectionLayout;
  public TextView contributionLevelText;
  public TextView contributionExplanationText;
  public TextView dataCollectionTypeText;
  public TextView backgroundTestsText;
  public ImageView dataCollectionIcon;
  public ImageView backgroundTestIcon;
  public AppPreferences settings;
  public TextView dataContributionTitle;
  public Toolbar toolbar;
  /**
   * Stored once in onCreate and never updated, so each onPause compares against the state on
   * entry.
   */
  public boolean wasDataCollectionEnabled;
  public AppPreferences.DataCollectionFrequency initialFrequency;
  /**
   * getStringExtra returns null when the extra is missing, which is why onPause null-checks
   * origin.
   */
  public String origin = "";
  /**
   * Only assigned by setRemoteFrequency; it stays null unless data collection was switched off
   * here.
   */
  public SynchronousServiceConnection serviceConnection;
  public TimeSlider timeSlider;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings_data_collection);

    Intent receivedIntent = getIntent();
    if (receivedIntent != null) {
      origin = receivedIntent.getStringExtra("EXTRAS_ORIGIN");
    }

    toolbar = (Toolbar) findViewById(R.id.toolbarDataCollectionSettingsActivity);
    toolbar.setTitle(getString(R.string.data_collection_programme));

    setSupportActionBar(toolbar);
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    catch (NullPointerException e) {
      CommonHelpers.logError(TAG, e);
    }
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    settings = AppPreferences.getInstance();
    wasDataCollectionEnabled = settings.isDataCollectionEnabled();
    initialFrequency = settings.getDataCollectionFrequency();

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }

    });

    contributionLevelText = (TextView) findViewById(R.id.tvContributionLevel);
    contributionExplanationText = (TextView) findViewById(R.id.tvContributionExplanation);
    dataCollectionTypeText = (TextView) findViewById(R.id.tvDataCollectionType);
    backgroundTestsText = (TextView) findViewById(R.id.tvBackgroundTestState);
    dataCollectionIcon = (ImageView) findViewById(R.id.ivDataCollectionType);
    backgroundTestIcon = (ImageView) findViewById(R.id.ivBackgroundTestStatus);

    dataCollectionLayout = (LinearLayout) findViewById(R.id.layoutDataCollection);

    timeSlider = (TimeSlider) findViewById(R.id.sliderDataCollection);
    timeSlider.setEnabled(wasDataCollectionEnabled);
    // The stored frequency is applied once, after the first layout pass, and the listener removes
    // itself so later layouts do not reset a value the user has changed.
    timeSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        timeSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        timeSlider.setValue(initialFrequency.value);
      }
    });
    timeSlider.setOnTimeSliderValueChange(new CountListener() {
      @Override
      public void onCountChanged(int value) {
        // Despite its name, this holds the frequency for the value just chosen; the stored int is
        // that frequency's value, not the raw slider value.
        AppPreferences.DataCollectionFrequency oldFrequency = AppPreferences.DataCollectionFrequency.fromValue(value);
        // A synchronous commit, so updateContributionLevel reads the new frequency right after.
        settings.getPreferences()
                .edit()
                .putInt("pref_data_collection_frequency", AppPreferences.DataCollectionFrequency.fromValue(value).value)
                .commit();
        AnalyticsTracker.INSTANCE.sendEvent(TAG, "Data Collection Frequency Changed", oldFrequency.name(), oldFrequency.value);
        updateContributionLevel();
      }
    });

    dataCollectionSwitch = (Switch) findViewById(R.id.swDataCollection);
    // The state is set before the listener is attached, so restoring it does not show the
    // agreement dialog or call the service.
    dataCollectionSwitch.setChecked(settings.isDataCollectionEnabled());
    dataCollectionLayout.setVisibility(settings.isDataCollectionEnabled() ? View.VISIBLE : View.GONE);

    dataCollectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setDataCollectionEnabled(isChecked);
        timeSlider.setEnabled(isChecked);

        if (isChecked) {
          showAgreement();
        } else {
          // Switching off sets the local run speed to 0 and schedules the remote sync with
          // frequency 0.
          DeviceInfo.InstanceHolder.instance.setRunSpeed(0);
          setRemoteFrequency(0);
        }
        // The event value is the stored frequency, which is left unchanged when the switch turns
        // off.
        AnalyticsTracker.INSTANCE.sendEvent(TAG, "Data Collection", isChecked ? "Enable" : "Disable", settings.getDataCollectionFrequency().value);
        dataCollectionLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
      }
    });

    dataContributionTitle = (TextView) findViewById(R.id.tvDataContributionTitle);
    dataContributionTitle.setClickable(true);
    dataContributionTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dataCollectionSwitch.toggle();
      }
    });

    updateContributionLevel();
  }

  @Override
  public void onDestroy() {
    // Releases the binding made by setRemoteFrequency, if there is one.
    if (serviceConnection != null) {
      serviceConnection.unbind(this);
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    boolean enableDataCollection = settings.isDataCollectionEnabled();
    AppPreferences.DataCollectionFrequency newFrequency = settings.getDataCollectionFrequency();

    // False when launched without an origin extra or from anywhere other than Settings.
    boolean originIsSettings = origin != null && origin.equals("SETTINGS");
    boolean toggled = wasDataCollectionEnabled != enableDataCollection;
    boolean changed = initialFrequency != newFrequency;

    // Re-initialises when the switch state differs from entry, or when the frequency changed while
    // collection is on; for example, staying on with normal changed to high calls initSdkWithKey
    // and then initSdkWithMode(high), and turning off calls initSdk alone.
    if (originIsSettings && (toggled || (changed && enableDataCollection))) {
      if (enableDataCollection) {
        AppUtils.initSdkWithKey(getApplicationContext(), true);
        AppUtils.initSdkWithMode(getApplicationContext(), newFrequency);
      } else {
        AppUtils.initSdk(getApplicationContext());
      }
    }
  }

  /**
   * Maps the stored frequency's ordinal to the level label, explanation, two icons and two texts;
   * an ordinal outside 0 to 2 leaves the views as they are.
   */
  public final void updateContributionLevel() {
    // Frequency ordinals: 0 = low, 1 = normal, 2 = high contribution
    switch (settings.getDataCollectionFrequency().ordinal()) {
      case 1:
        contributionLevelText.setText(R.string.data_contribution_normal);
        contributionExplanationText.setText(R.string.data_contribution_normal_explanation);
        dataCollectionIcon.setImageResource(R.drawable.ic_ticked);
        dataCollectionTypeText.setText(R.string.data_contribution_normal_frequency);
        backgroundTestIcon.setImageResource(R.drawable.ic_ticked);
        backgroundTestsText.setText(R.string.data_contribution_normal_background_tests);
        break;

      case 2:
        contributionLevelText.setText(R.string.data_contribution_high);
        contributionExplanationText.setText(R.string.data_contribution_high_explanation);
        dataCollectionIcon.setImageResource(R.drawable.ic_ticked_yellow);
        dataCollectionTypeText.setText(R.string.data_contribution_high_frequency);
        backgroundTestIcon.setImageResource(R.drawable.ic_ticked);
        backgroundTestsText.setText(R.string.data_contribution_high_background_tests);
        break;

      case 0:
        contributionLevelText.setText(R.string.data_contribution_low);
        contributionExplanationText.setText(R.string.data_contribution_low_explanation);
        dataCollectionIcon.setImageResource(R.drawable.ic_unticked);
        dataCollectionTypeText.setText(R.string.data_contribution_low_frequency);
        backgroundTestIcon.setImageResource(R.drawable.ic_unticked);
        backgroundTestsText.setText(R.string.data_contribution_low_background_tests);
        break;
    }
  }

  public final void showAgreement() {
    // The margin_bottom dimension is added to the layout's own bottom padding.
    int paddingSides = (int) getResources().getDimension(R.dimen.margin_bottom);
    View agreement = LayoutInflater.from(this).inflate(R.layout.activity_agreement, null);
    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.setView(agreement);
    agreement.setPadding(agreement.getPaddingLeft(), agreement.getPaddingTop(),
            agreement.getPaddingRight(), agreement.getPaddingBottom() + paddingSides);

    TextView descriptionAgreement = (TextView) agreement
            .findViewById(R.id.descriptionAgreement);
    descriptionAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    LinkClickListener linkClickListener = new LinkClickListener(SettingsDataCollectionActivity.this);
    // Removes the internal:settings link wrapper but keeps its text; the HTML is then converted,
    // and the remaining links go through replaceLinks with the LinkClickListener.
    descriptionAgreement.setText(
            AppUtils.replaceLinks(AppUtils.fromHtmlCompat(getString(R.string.descriptionAgreement)
                    .replace("<a href=internal:settings>", "")
                    .replace("</a>.<br/>", ".<br/>")), linkClickListener));

    // Not cancelable, so back presses and outside taps do not close it; only the Agree button
    // dismisses it, and collection is already enabled by then.
    dialog.setCancelable(false);
    agreement.findViewById(R.id.buttonAgree).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Unbinds any earlier connection first, so only one binding is held at a time, and then creates
   * a new one that sends the frequency once connected.
   */
  public final void setRemoteFrequency(final int frequency) {

    if (serviceConnection != null) {
      serviceConnection.unbind(this);
    }
    serviceConnection = new SynchronousServiceConnection(
            new ServiceListener<SynchronousInterface>() {
              public void onConnected(SynchronousInterface synchronousInterface) {
                CommonHelpers.logMessage(TAG, "SynchronousServiceConnection - onConnected() called");
                try {
                  // A RemoteException is only logged, and the sync is not retried.
                  synchronousInterface.scheduleSync(frequency);
                } catch (RemoteException e) {
                  CommonHelpers.logError(TAG, e);
                }

              }

              public void onDisconnected() {
                CommonHelpers.logMessage(TAG, "SynchronousServiceConnection - onDisconnected() called");
              }
            });

    // scheduleSync runs from onConnected rather than from this call.
    serviceConnection.bind(this);
  }
}
