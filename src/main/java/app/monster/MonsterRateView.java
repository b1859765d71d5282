/*
 * Builds the star-rating row shown inside the monster dialog and acts on the chosen rating. The
 * constructor inflates the layout, paints five empty stars, gives each star a click listener
 * carrying its value, and binds to the shared SimpleMonsterDialog instance. submitRating reads the
 * rating field and either turns that dialog into a store prompt whose yes button calls openMarket,
 * or hides the dialog and passes the rating to MessageMonsterActivity.
 */
package app.monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.map.support.AppPreferences;
import app.util.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

/**
 * View to rate the monster
 * Action:
 * If user rates 5 then:
 * 1. Thanks you and ask if he wants to go to google play
 * 2. Ok will open google play, No will close the monster
 * Else
 * Open MessageMonsterActivity with the rating
 */
public class MonsterRateView {

  public LinearLayout starsLayout;
  public View view;

  public Context context;
  public TextView googlePlayText;
  public SimpleMonsterDialog dialog;

  public MonsterRateView(Context context) {
    this.context = context;

    // Inflates through the application's inflater service with a null parent, so the view is
    // unattached until a caller adds it somewhere.
    LayoutInflater factory = (LayoutInflater) Application.instance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    view = factory.inflate(R.layout.monster_extension_rate, null);

    starsLayout = (LinearLayout) view.findViewById(R.id.layoutStars);
    // The array order follows the star ids 1 to 5, and the listener loop below relies on that
    // order.
    stars = new ImageButton[5];
    stars[0] = ((ImageButton) view.findViewById(R.id.ratingStar1));
    stars[1] = ((ImageButton) view.findViewById(R.id.ratingStar2));
    stars[2] = ((ImageButton) view.findViewById(R.id.ratingStar3));
    stars[3] = ((ImageButton) view.findViewById(R.id.ratingStar4));
    stars[4] = ((ImageButton) view.findViewById(R.id.ratingStar5));

    for (int i = 0; i < stars.length; i++) {
      stars[i].setImageResource(R.drawable.star_empty);
      // i + 1 gives the listeners the values 1 to 5, so the fifth star matches the 5 that
      // submitRating checks.
      stars[i].setOnClickListener(new StarClickListener(this, i + 1));
    }

    googlePlayText = (TextView) view.findViewById(R.id.tvGotoGooglePlay);
    // The shared singleton, so the title and buttons changed in submitRating belong to the dialog
    // already on screen.
    dialog = SimpleMonsterDialog.getInstance();
  }

  /**
   * Stays 0 until assigned; any value other than 5, including 0, takes the MessageMonsterActivity
   * path.
   */
  public int rating = 0;

  public ImageButton[] stars;

  public void submitRating() {
    AnalyticsTracker.INSTANCE.sendEvent("MonsterRateView", "Monster dialog rate value", "Rate", rating);
    if (rating == 5) {
      // The Google Play text starts fading in only from the stars' end callback, so it appears
      // after the 200 ms star fade has finished.
      starsLayout.animate().setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);

          googlePlayText.animate().alpha(1f)
                  .setDuration(200).start();
        }
      }).alpha(0f).setDuration(200).start();

      dialog.setTitle(context.getString(R.string.thanks));
      // The dialog stays open with a new title and buttons; yes hides it before leaving for the
      // store.
      dialog.setPrimaryButton(context.getString(R.string.yes), new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.hide();
          AnalyticsTracker.INSTANCE.sendEvent("MonsterRateView", "Monster dialog rate 5 stars", "Go to google play", rating);
          openMarket(context);
        }
      });
      dialog.setSecondaryButton(context.getString(R.string.not_now), new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AnalyticsTracker.INSTANCE.sendEvent("MonsterRateView", "Monster dialog rate 5 stars", "Not now", rating);
          dialog.hide();
        }
      });
    } else {
      // Hides the dialog before starting the activity, which receives the rating as the int extra
      // RATING_VALUE.
      dialog.hide();
      Intent i = new Intent(context, MessageMonsterActivity.class);
      i.putExtra("RATING_VALUE", rating);
      context.startActivity(i);
    }
  }

  public final void openMarket(Context context) {
    // The market scheme with this app's package name asks the device's store app to open this
    // app's page.
    final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      context.startActivity(intent);
      // Reached only when startActivity did not throw, so the rated flag is stored only if a store
      // app was found; commit writes it synchronously.
      AnalyticsTracker.INSTANCE.sendEvent("MonsterRateView", "Monster dialog, rate", "User has rated", rating);
      AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).commit();
    } catch (final ActivityNotFoundException e) {
      Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
    }
  }

}
