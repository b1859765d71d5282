/*
 * Lets the user grade their experience with one app: pick an activity and how long ago it
 * happened, choose one of four mutually exclusive rating toggles, optionally add a comment, then
 * send the report over a bound survey service. onCreate binds the service connection and onDestroy
 * unbinds it. onCreateView inflates the layout, then bindViews wires the toggles and send button
 * and bindSpinners fills both spinners, and both read the experience field. Every toggle or
 * spinner change calls updateSendEnabled, which keeps the send button disabled until a rating is
 * checked and both spinners are past position 0. Sending fades the form into a thanks panel
 * whether or not the service could be reached.
 */
package app.map.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import app.core.helpers.CommonHelpers;
import app.ipc.SurveyInterface;
import app.model.AppInfo;
import service.binding.SurveyServiceConnection;
import app.util.ResourceIdCache;
import app.util.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.R;

public class ExperienceFragment extends Fragment {

    public LinearLayout iconSection;
    public Spinner activitySpinner, timeSpinner;
    /**
     * The app being graded: its name is sent with the report, its title fills the header, and its
     * logo and activity list fill the form. It must be non-null before onCreateView runs, or setup
     * stops at the header and the error is logged.
     */
    public AppInfo experience;
    public LinearLayout thanksLayout;
    public ScrollView experienceLayout;
    public EditText commentInput;
    /**
     * Connection to the survey service. The send handler asks it for the service on every click
     * and skips the submission when it returns null.
     */
    public SurveyServiceConnection reportBinder;
    public ToggleButton awesomeToggle, veryGoodToggle, okToggle, poorToggle;
    public Button sendButton;

    // spinner label -> activity key sent with the report
    public Map<String, String> activityKeys = new HashMap<>();

    /**
     * Enables the send button only when the activity spinner and the time spinner are both past
     * position 0 and at least one rating toggle is checked. Otherwise the button is disabled and
     * dimmed to half opacity. For the activity spinner, position 0 is the select-activity prompt
     * added by bindSpinners. It reads the spinners and toggles directly, so it must not run before
     * bindViews and bindSpinners have assigned them.
     */
    public final void updateSendEnabled() {

        if (activitySpinner.getSelectedItemPosition() == 0 ||
            timeSpinner.getSelectedItemPosition() == 0 ||
                (!awesomeToggle.isChecked() &&
                        !veryGoodToggle.isChecked() &&
                        !okToggle.isChecked() &&
                        !poorToggle.isChecked())) {

            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
        } else {

            sendButton.setEnabled(true);
            sendButton.setAlpha(1.0f);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The connection made here is unbound in onDestroy() before super is called.
        reportBinder = new SurveyServiceConnection();
        reportBinder.bind(getContext());
    }

    /**
     * Finds the four rating toggles and the send button and attaches their listeners. iconSection,
     * thanksLayout and experienceLayout must already be assigned, because the listeners use them.
     * It also assigns commentInput again, after the listeners are set.
     */
    public final void bindViews(View view) {

        awesomeToggle = (ToggleButton) view.findViewById(R.id.tbAwesome);
        veryGoodToggle = (ToggleButton) view.findViewById(R.id.tbVeryGood);
        okToggle = (ToggleButton) view.findViewById(R.id.tbOk);
        poorToggle = (ToggleButton) view.findViewById(R.id.tbPoor);
        sendButton = (Button) view.findViewById(R.id.btSend);

        // Each of the four toggle listeners follows the same pattern. Checking a toggle tints its
        // background and text with its theme colours, unchecks the other three, then colours
        // iconSection. Unchecking it restores the white selector background and puts the card
        // background back on iconSection.
        awesomeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // mutate() gives this toggle its own drawable state, so the colour filter does
                    // not spread to other views that share the same background drawable.
                    awesomeToggle.getBackground().mutate()
                            .setColorFilter(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_awesome), PorterDuff.Mode.SRC_ATOP);
                    awesomeToggle.setTextColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_awesome_text));
                    // Unchecking the others fires their listeners with isChecked false, and each
                    // of those resets iconSection to the card background. That is why iconSection
                    // is coloured only after these three calls, so this toggle's colour is the one
                    // that stays.
                    veryGoodToggle.setChecked(false);
                    okToggle.setChecked(false);
                    poorToggle.setChecked(false);
                    iconSection.setBackgroundColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_awesome));

                } else {

                    // Clearing the colour and setting the selector resource again replaces the
                    // tinted drawable, so the colour filter applied on check is dropped.
                    awesomeToggle.setBackgroundColor(0);
                    awesomeToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                    awesomeToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                    iconSection.setBackgroundColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.settings_card_background));
                }

                // Runs on both check and uncheck, so unchecking the only checked toggle disables
                // send again.
                updateSendEnabled();
            }


        });

        veryGoodToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    veryGoodToggle.getBackground().mutate()
                            .setColorFilter(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_very_good), PorterDuff.Mode.SRC_ATOP);
                    veryGoodToggle.setTextColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_very_good_text));
                    awesomeToggle.setChecked(false);
                    okToggle.setChecked(false);
                    poorToggle.setChecked(false);
                    iconSection.setBackgroundColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_very_good));
                } else {

                    veryGoodToggle.setBackgroundColor(0);
                    veryGoodToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                    veryGoodToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                    iconSection.setBackgroundColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.settings_card_background));
                }

                updateSendEnabled();
            }
        });

        okToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    okToggle.getBackground().mutate()
                            .setColorFilter(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_ok), PorterDuff.Mode.SRC_ATOP);
                    okToggle.setTextColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_ok_text));
                    awesomeToggle.setChecked(false);
                    veryGoodToggle.setChecked(false);
                    poorToggle.setChecked(false);
                    iconSection.setBackgroundColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_ok));
                } else {

                    okToggle.setBackgroundColor(0);
                    // Unlike the other three toggles, this one returns to a different colour
                    // resource rather than white when unchecked.
                    okToggle.setTextColor(getContext().getResources().getColor(R.color.circular_text_view_color2));
                    okToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                    iconSection.setBackgroundColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.settings_card_background));
                }

                updateSendEnabled();
            }
        });

        poorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    poorToggle.getBackground().mutate()
                            .setColorFilter(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_poor), PorterDuff.Mode.SRC_ATOP);
                    poorToggle.setTextColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_poor_text));
                    awesomeToggle.setChecked(false);
                    veryGoodToggle.setChecked(false);
                    okToggle.setChecked(false);
                    iconSection.setBackgroundColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.speed_poor));
                } else {

                    poorToggle.setBackgroundColor(0);
                    poorToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                    poorToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                    iconSection.setBackgroundColor(ThemeColors.INSTANCE.resolveThemeAttribute(getContext(), R.attr.settings_card_background));
                }

                updateSendEnabled();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String appName = experience.name;
                String selectedActivity = activitySpinner.getSelectedItem().toString().trim();

                // Spinner labels are mapped back to activity keys, so a localized label sends the
                // raw key from the activity list. A label missing from the map is sent as it is.
                if (activityKeys.containsKey(selectedActivity)) {

                    selectedActivity = activityKeys.get(selectedActivity);
                }

                String emotion = "";

                // The emotion sent is the tag of the checked toggle. The toggles are mutually
                // exclusive, so at most one matches, and the empty default remains only if none is
                // checked.
                if (awesomeToggle.isChecked()) {

                    emotion = awesomeToggle.getTag().toString();
                } else if (veryGoodToggle.isChecked()) {

                    emotion = veryGoodToggle.getTag().toString();
                } else if (okToggle.isChecked()) {

                    emotion = okToggle.getTag().toString();
                } else if (poorToggle.isChecked()) {

                    emotion = poorToggle.getTag().toString();
                }

                int timeAgo = 0;

                // For an ArrayAdapter the item id equals the position, so id 2 gives 10*60 = 600.
                // An id outside 0 to 4 leaves timeAgo at 0.
                switch ((int) timeSpinner.getSelectedItemId()) {

                    case 0:
                        timeAgo = 60;
                        break;
                    case 1:
                        timeAgo = 5*60;
                        break;
                    case 2:
                        timeAgo = 10*60;
                        break;
                    case 3:
                        timeAgo = 15*60;
                        break;
                    case 4:
                        timeAgo = 20*60;
                        break;
                }

                String comment = "";

                // findViewById returns null when the layout has no such field, and in that case an
                // empty comment is sent.
                if (commentInput != null) {

                    comment = commentInput.getText().toString();
                }

                try {

                    // The service reference is fetched at click time. If the connection has not
                    // delivered it yet, the report is dropped without a message, but the thanks
                    // panel still appears.
                    SurveyInterface iface = (SurveyInterface) reportBinder.getService();

                    if (iface != null) {

                        iface.submitSurvey(appName, selectedActivity, emotion, comment, timeAgo);
                    }
                } catch (RemoteException e) {

                    // A RemoteException from the service call is only logged, and the thanks panel
                    // is shown regardless.
                    CommonHelpers.logMessage("GradeAppExperienceFragm", "Enable to send Experience report:" + e.getMessage());
                }

                // Setting the panel to zero alpha before making it visible lets it fade in over
                // the same 350 ms that the form fades out, with no flash at full opacity.
                thanksLayout.setAlpha(0.f);
                thanksLayout.setVisibility(View.VISIBLE);

                experienceLayout.animate().alpha(0.f).setDuration(350).start();
                thanksLayout.animate().alpha(1.f).setDuration(350).start();
            }
        });

        commentInput = (EditText) view.findViewById(R.id.etCustomComment);
    }

    @Override
    public void onDestroy() {

        reportBinder.unbind(getContext());
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views found here are the ones the listeners in bindViews rely on, so they are
        // assigned before bindViews runs. bindSpinners must come before updateSendEnabled, which
        // reads both spinners.
        View view = inflater.inflate(R.layout.fragment_app_experience, container, false);

        try {

            // The header string is a format pattern filled with the app title. A pattern that does
            // not match throws UnknownFormatConversionException, which is caught below.
            String message = String.format(Locale.US, getString(R.string.grade_experience_header), experience.title);
            TextView tvExplanation = (TextView) view.findViewById(R.id.tvExplanation);
            tvExplanation.setText(message);

            experienceLayout = (ScrollView) view.findViewById(R.id.layoutExperience);
            iconSection = (LinearLayout) view.findViewById(R.id.layoutIconSection);
            thanksLayout = (LinearLayout) view.findViewById(R.id.layoutThanks);
            commentInput = (EditText) view.findViewById(R.id.etCustomComment);

            bindViews(view);

            final int logoResource = experience.getLogoResource(getContext());

            final ImageView imageView = (ImageView) view.findViewById(R.id.ivAppLogo);
            imageView.setImageResource(logoResource);

            bindSpinners(view);
            updateSendEnabled();

        } catch (NullPointerException | UnknownFormatConversionException e) {

            // A null experience, a missing view or a bad header pattern stops the remaining setup.
            // The error is logged and the partly wired view is still returned.
            CommonHelpers.logError("GradeAppExperienceFragm", e);
        }

        return view;
    }

    /**
     * Fills the activity spinner with a prompt followed by one label per activity and records each
     * label and its key in activityKeys. It then fills the time spinner from a string array and
     * makes both spinners recheck the send button on every selection change.
     */
    public final void bindSpinners(View view) {

        activitySpinner = (Spinner) view.findViewById(R.id.spinnerActivities);

        // One extra slot holds the prompt at index 0, so three activities give a four-entry array.
        // The prompt maps to SELECT_ACTIVITY.
        final String[] activities = new String[experience.activities.size() + 1];
        activities[0] = getString(R.string.grade_experience_select_activity);
        activityKeys.put(activities[0], "SELECT_ACTIVITY");

        for (int i = 0; i < experience.activities.size(); i++) {

            String activityKey = experience.activities.get(i).name;

            //prefer a string resource named after the key, else show the key itself
            int resId = ResourceIdCache.getResourceId(activityKey.toLowerCase(), String.class, getContext());
            // A result below 1 means no string resource matched the lowercased key, so the raw key
            // is shown instead.
            if (resId < 1) {

                activities[i + 1] = experience.activities.get(i).name;
            } else {

                activities[i + 1] = getString(resId);
            }

            // If two activities resolve to the same label, they share one map entry and the later
            // key replaces the earlier one.
            activityKeys.put(activities[i + 1], activityKey);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, activities);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(spinnerArrayAdapter);

        timeSpinner = (Spinner) view.findViewById(R.id.spinnerTimeAgo);
        // The send handler turns the chosen position into a time value with its switch, so
        // position N in this array yields case N there.
        String[] list = getResources().getStringArray(R.array.time_ago_experience);
        spinnerArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, list);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(spinnerArrayAdapter);

        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position, final long id) {

                updateSendEnabled();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

                updateSendEnabled();
            }
        });

        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position, final long id) {

                updateSendEnabled();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

                updateSendEnabled();
            }
        });
    }
}
