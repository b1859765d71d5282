/*
 * Collects user feedback, optionally with a star rating, and hands it to an email app through a
 * mailto SENDTO intent. onCreate reads the launching intent: a RATING_VALUE extra switches to
 * rating mode with stars, and otherwise the general form with topic radio buttons is shown. Both
 * the keyboard Done action and the send button go through sendFeedback, which uses the sending
 * flag so only one email launch is pending at a time. The flag is cleared again in onPostResume,
 * or right away when no email app is found. onActivityResult shows a thank-you message once the
 * email request returns.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import app.map.support.AppPreferences;
import app.ui.listeners.MessageRateClickListener;
import app.ui.listeners.MonsterOverlayActivity;
import app.util.AnalyticsTracker;
import app.core.helpers.CommonHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;

public class MessageMonsterActivity extends MonsterOverlayActivity {
  private static final String TAG = "MessageMonsterActivity";
  /**
   * Intent extra key: its presence alone turns on rating mode, and its int value is the number of
   * stars to fill.
   */
  private static final String RATING_VALUE = "RATING_VALUE";
  /**
   * Intent extra key whose presence preselects the idea option in the general form.
   */
  private static final String REQUEST_MORE_APPS = "REQUEST_MORE_APPS";

  public Toolbar toolbar;
  public TextView titleText;
  public LinearLayout starsLayout;
  public ImageButton[] ratingStars;
  public EditText feedbackText;
  public RadioGroup optionsGroup;
  public ImageButton sendButton;
  public ProgressBar progressBar;
  /**
   * Set with getAndSet in sendFeedback so repeated taps are ignored while an email launch is
   * pending; set back to false in onPostResume and on the no-email-app path.
   */
  public AtomicBoolean sending = new AtomicBoolean(false);
  /**
   * True only when the launching intent carried RATING_VALUE; it decides both the email subject
   * and whether the rating is added to the body.
   */
  public boolean isRating = false;
  public int ratingValue = 0;

  /**
   * Request code matched in onActivityResult to tell the email launch apart from other results.
   */
  private static final int START_EMAIL_ACTIVITY = 100;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The result code is not checked, so the thanks message shows whether or not an email was
    // actually sent.
    if (requestCode == START_EMAIL_ACTIVITY) {
      RelativeLayout currentView = (RelativeLayout)findViewById(R.id.activity_message_monster);
      String thanksMessage = getString(R.string.thanks_for_feedback);

      // Snackbar needs a view to attach to, so a Toast is used when the root layout cannot be
      // found.
      if (currentView != null) {
        Snackbar.make(currentView, thanksMessage, Snackbar.LENGTH_LONG).show();
      } else {
        Toast.makeText(this, thanksMessage, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_monster);

    toolbar = (Toolbar) findViewById(R.id.toolbarMessageMonsterActivity);
    toolbar.setTitle(R.string.message_monster);

    setSupportActionBar(toolbar);
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    catch (NullPointerException e) {
      // A null action bar is logged here instead of ending onCreate.
      CommonHelpers.logError(TAG, e);
    }
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    titleText = (TextView)findViewById(R.id.titleMessageMonster);
    feedbackText = (EditText)findViewById(R.id.etFeedback);
    sendButton = (ImageButton)findViewById(R.id.btSendFeedback);
    progressBar = (ProgressBar) findViewById(R.id.pbActivityIndicator);
    optionsGroup = (RadioGroup)findViewById(R.id.rgFeedbackOptions);
    starsLayout = (LinearLayout)findViewById(R.id.layoutStars);

    final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollViewMessageMonster);
    // All three callbacks scroll to the bottom, so the end of the form stays in view as the text
    // changes.
    feedbackText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        scrollToBottom(scrollView);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        scrollToBottom(scrollView);
      }

      @Override
      public void afterTextChanged(Editable editable) {
        scrollToBottom(scrollView);
      }
    });

    feedbackText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action sends; any other action returns false so the default editor
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          sendFeedback(MessageMonsterActivity.this);
          handled = true;
        }
        return handled;
      }
    });

    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendFeedback(MessageMonsterActivity.this);
      }
    });

    // Gaining focus counts as a click, so moving focus onto the button sends the feedback.
    sendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
          v.performClick();
        }
      }
    });

    Intent receivedIntent = getIntent();
    if(receivedIntent.hasExtra(RATING_VALUE)) {
      isRating = true;
      starsLayout.setVisibility(View.VISIBLE);
      titleText.setText(getResources().getString(R.string.message_monster_header_vote));
      // Defaults to 0 stars if the extra has no int; for example 3 fills stars 0 to 2 and leaves
      // stars 3 and 4 empty.
      ratingValue = receivedIntent.getIntExtra(RATING_VALUE, 0);
      optionsGroup.setVisibility(View.INVISIBLE);
      feedbackText.setHint(getResources().getString(R.string.message_monster_hint_vote));

      ratingStars = new ImageButton[5];
      ratingStars[0] = (ImageButton)findViewById(R.id.ratingStar1);
      ratingStars[1] = (ImageButton)findViewById(R.id.ratingStar2);
      ratingStars[2] = (ImageButton)findViewById(R.id.ratingStar3);
      ratingStars[3] = (ImageButton)findViewById(R.id.ratingStar4);
      ratingStars[4] = (ImageButton)findViewById(R.id.ratingStar5);
      for (int i = 0; i < ratingStars.length; i++) {
        ratingStars[i].setImageResource(i < ratingValue ? R.drawable.star_fill : R.drawable.star_empty);
        // Each listener gets the 1-based star number, so the third star passes 3.
        ratingStars[i].setOnClickListener(new MessageRateClickListener(this, i+1));
      }
      // Returning here skips the general-mode title and radio setup below.
      return;
    }

    starsLayout.setVisibility(View.GONE);
    titleText.setText(getResources().getString(R.string.message_monster_header));

    if(receivedIntent.hasExtra(REQUEST_MORE_APPS)) {
      RadioButton appsIdeaRadioButton = (RadioButton)findViewById(R.id.rbIdea);
      appsIdeaRadioButton.setChecked(true);
    }
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    CommonHelpers.logMessage(TAG, "onPostResume()");
    // Runs on every resume, including the return from the email app, so sending is enabled again
    // and the spinner is hidden.
    sending.set(false);
    progressBar.setVisibility(View.GONE);
  }

  public final void scrollToBottom(ScrollView scrollView) {
    // Scrolls to a y offset equal to the view's own bottom coordinate.
    scrollView.scrollTo(0, scrollView.getBottom());
  }

  /**
   * Static and given the activity explicitly, so the editor and click listeners can share it; it
   * checks the text, claims the sending flag, builds the subject and body, and then starts the
   * email app.
   */
  public static void sendFeedback(MessageMonsterActivity activity) {
    String message = activity.feedbackText.getText().toString();
    // An empty message puts focus on the field with an error and returns before the sending flag
    // is touched, so the user can try again.
    if (message == null || message.isEmpty()) {
      activity.feedbackText.requestFocus();
      activity.feedbackText.setError(activity.getResources().getString(R.string.please_write_something));
      return;
    }
    // getAndSet returns the previous value: true means a send is already in progress, so this call
    // does nothing.
    if (activity.sending.getAndSet(true)) {
      return;
    }
    activity.progressBar.setVisibility(View.VISIBLE);
    String title;
    if (activity.isRating) {
      AnalyticsTracker.INSTANCE.sendEvent(TAG, "Monster dialog, rate", "User has rated", activity.ratingValue);
      AppPreferences.getInstance().setMonsterDialogRated();
      title = "Meteor - rating";
      // For example, rating 4 with the text "Nice" gives the body "Rating value: 4" followed by a
      // newline and "Nice".
      message = "Rating value: " + activity.ratingValue + "\n" + message;
    }
    else {
      // The subject follows the checked radio button; with none checked the id is -1 and the
      // default subject is used.
      switch(activity.optionsGroup.getCheckedRadioButtonId()) {
        case R.id.rbBug:
          title = "Meteor - bug";
          break;
        case R.id.rbImprove:
          title = "Meteor - improvement";
          break;
        case R.id.rbIdea:
          title = "Meteor - idea for feature";
          break;
        default:
          title = "Meteor - feedback";
          break;
      }
    }

    if (message == null || message.isEmpty()) {
      return;
    }

    Intent sendMail = new Intent();
    sendMail.setAction(Intent.ACTION_SENDTO);
    sendMail.setData(Uri.parse("mailto:"));
    sendMail.putExtra(Intent.EXTRA_SUBJECT, title);
    sendMail.putExtra(Intent.EXTRA_TEXT, message);
    sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
    // A null result means no installed app handles mailto, so the progress state is undone and the
    // user can retry.
    if (sendMail.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivityForResult(sendMail, START_EMAIL_ACTIVITY);
    } else {
      Toast.makeText(activity, activity.getString(R.string.no_email_app_installed), Toast.LENGTH_LONG).show();
      activity.progressBar.setVisibility(View.GONE);
      activity.sending.set(false);
    }
  }
}
