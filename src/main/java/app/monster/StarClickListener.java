/*
 * Handles a tap on one star: it stores that star's value as the rating, reports it when the
 * context is an OnProgressListener, and redraws the row, while a repeated value changes nothing.
 */
package app.monster;

import android.view.View;

import ui.listeners.OnProgressListener;

import meteor.test.and.grade.internet.connection.speed.R;

public class StarClickListener implements View.OnClickListener {

	public final int starValue;
	public final MonsterRateView ratingView;

	public StarClickListener(MonsterRateView ratingView, int starValue) {
		this.ratingView = ratingView;
		this.starValue = starValue;
	}

	@Override
	public void onClick(View view) {
		if (ratingView.rating != starValue) {
			ratingView.rating = starValue;
			if (ratingView.context instanceof OnProgressListener) {
				((OnProgressListener) ratingView.context).onProgress(ratingView.rating);
			}
			// Indices below starValue are filled, so a value of 3 fills stars 0 to 2.
			for (int i = 0; i < ratingView.stars.length; i++) {
				ratingView.stars[i].setImageResource(i < starValue ? R.drawable.star_fill : R.drawable.star_empty);
			}
		}
	}
}
