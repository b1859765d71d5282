/*
 * One listener is built per star, each with its own rating. A tap that changes the activity's
 * rating stores it, sends an analytics event with the new value and redraws every star.
 */
package app.ui.listeners;

import android.view.View;

import app.util.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

/**
 * Click listener for rating stars. Sets the rating to this star's value
 */
public class MessageRateClickListener implements View.OnClickListener {

	public final MessageMonsterActivity activity;
	public final int rating;
	
	public MessageRateClickListener(MessageMonsterActivity activity, int rating){
		this.activity = activity;
		this.rating = rating;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the star already selected does nothing, so no repeat event is sent.
		if (activity.ratingValue != rating) {
			activity.ratingValue = rating;
			AnalyticsTracker.INSTANCE.sendEvent("MessageMonsterActivity",
					"Monster message rate value changed", "Rate", activity.ratingValue);
			
			for (int i = 0; i < activity.ratingStars.length; i++) {
	            // Stars at indexes below the rating are filled. With rating 3 and five stars,
	            // indexes 0 to 2 fill and 3 to 4 empty, so ratings count from 1.
	            activity.ratingStars[i].setImageResource(i < rating ? R.drawable.star_fill : R.drawable.star_empty);
	        }
		}
	}

}
