/*
 * Copies one animator's float value into a slot of a Meteor view's i array and requests a redraw.
 * Each listener owns one index, so several animators can drive separate slots of one view.
 */
package app.meteor;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

public class MeteorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Meteor meteor;
    public final int index;

    public MeteorUpdateListener(final Meteor meteor, final int animatorIndex) {
        this.meteor = meteor;
        this.index = animatorIndex;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        this.meteor.i[this.index] = (Float) animation.getAnimatedValue();
        this.meteor.postInvalidate();
    }
}
